/*
 * Glide bitmap transformation that cuts a repeated mask shape out of an image's bottom edge. A
 * triangle drawable is tiled along the bottom of a fresh pooled bitmap, then the source is drawn
 * over it with SRC_OUT, so source pixels remain only where no mask was painted. The mask size
 * given to the constructor serves as each tile's width and height and is part of the cache key.
 */
package com.velnemex.sdk.features.commons.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.velnemex.sdk.R;

import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BottomToothedTransformation extends BitmapTransformation {

    /* ***************************************************************
     *
     * ATTRIBUTES
     *
     **************************************************************** */

    public static Paint paint;
    public int mMaskSize;

    /* ***************************************************************
     *
     * STATIC INITIALISATION
     *
     **************************************************************** */

    static {
        paint = new Paint();
        // SRC_OUT keeps drawn source pixels only where the destination is transparent, so areas
        // covered by the mask come out empty. The paint is static and shared by every instance.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /* ***************************************************************
     *
     * CONSTRUCTOR
     *
     **************************************************************** */

    public BottomToothedTransformation(int maskSize) {
        mMaskSize = maskSize;
    }

    /* ***************************************************************
     *
     * WORK
     *
     **************************************************************** */

    @Override
    public String key() {
        // Including the mask size keeps results for different sizes apart in Glide's cache.
        return "BottomToothedTransformation(mask size=" + mMaskSize;
    }

    @Override
    public Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // Sized like the source, not like outWidth and outHeight; ARGB_8888 gives the alpha
        // channel the cut-out needs.
        Bitmap maskedBitmap = pool.get(
                toTransform.getWidth(),
                toTransform.getHeight(),
                Bitmap.Config.ARGB_8888);
        maskedBitmap.setHasAlpha(true);

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.mask_triangle);
        // If the drawable cannot be loaded, the pooled bitmap is returned without the source drawn
        // on it.
        if (drawable != null) {
            drawable.setBounds(0, 0, mMaskSize, mMaskSize);
            int maxWidth = outWidth;

            // Top of the mask strip: a 400px-tall bitmap with mask size 20 places the tiles at y =
            // 380.
            int maskPosition = maskedBitmap.getHeight() - mMaskSize;
            Canvas canvas = new Canvas(maskedBitmap);
            canvas.save();
            canvas.translate(0, maskPosition);
            // Tiles step by the mask size until x reaches outWidth; with outWidth 100 and size 30,
            // tiles start at 0, 30, 60 and 90, the last one overhanging.
            for (int x = 0; x < maxWidth; x += mMaskSize) {
                drawable.draw(canvas);
                canvas.translate(mMaskSize, 0);
            }
            // Restores the untranslated canvas so the source is drawn at the origin.
            canvas.restore();
            canvas.drawBitmap(toTransform, 0f, 0f, paint);
        }

        return maskedBitmap;
    }
}
