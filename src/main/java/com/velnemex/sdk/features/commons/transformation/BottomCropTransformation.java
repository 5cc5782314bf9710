package com.velnemex.sdk.features.commons.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Scale the image to the target width, then keep only the bottom pixels of the target height
 */
public class BottomCropTransformation extends BitmapTransformation {

    @Override
    public String key() {
        return BottomCropTransformation.class.getSimpleName();
    }

    @Override
    public Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = outWidth;
        float ratio = (float) toTransform.getHeight() / (float) toTransform.getWidth();
        int height = (int) (ratio * width);

        Bitmap scaledbmp = Bitmap.createScaledBitmap(toTransform, width, height, false);

        // An image shorter than the target height once scaled is kept whole.
        if (outHeight > scaledbmp.getHeight()) {
            return scaledbmp;
        }
        return Bitmap.createBitmap(scaledbmp, 0, scaledbmp.getHeight() - outHeight, scaledbmp.getWidth(), outHeight);
    }
}
