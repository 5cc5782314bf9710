/*
 * Scales a bitmap to the target width while keeping its aspect ratio, then keeps a strip from its
 * top edge whose height is either the fixed crop height or the target height.
 */
package com.velnemex.sdk.features.commons.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Scale the image to the target width, then keep only the top pixels of the crop height
 */
public class TopCropTransformation extends BitmapTransformation {

    /* ***************************************************************
     *
     * ATTRIBUTES
     *
     **************************************************************** */

    public int mCropHeight;

    /* ***************************************************************
     *
     * CONSTRUCTOR
     *
     **************************************************************** */

    public TopCropTransformation() {
        // A crop height of 0 means the target height is used when the transform runs.
        this(0);
    }

    public TopCropTransformation(int cropHeight) {
        mCropHeight = cropHeight;
    }

    /* ***************************************************************
     *
     * WORK
     *
     **************************************************************** */

    @Override
    public String key() {
        return TopCropTransformation.class.getSimpleName();
    }

    @Override
    public Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = outWidth;
        float ratio = (float) toTransform.getHeight() / (float) toTransform.getWidth();
        // Height follows the source's aspect ratio, truncated to an int; a 1000x2000 source at
        // width 300 scales to 300x600.
        int height = (int) (ratio * width);

        Bitmap scaledbmp = Bitmap.createScaledBitmap(toTransform, width, height, false);

        // Continuing the example: with no crop height and outHeight 400 the result is the top
        // 300x400; with outHeight 800 the 300x600 scaled image is returned as is.
        int cropedHeight = mCropHeight > 0 ? mCropHeight : outHeight;
        if (cropedHeight > scaledbmp.getHeight()) {
            return scaledbmp;
        } else {
            return Bitmap.createBitmap(scaledbmp, 0, 0, outWidth, cropedHeight);
        }
    }
}
