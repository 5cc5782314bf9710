/*
 * Glide calls the four-argument transform, which supplies the application context to the
 * subclass's Context-taking transform. key() feeds the disk cache key, equals and hashCode.
 */
package com.velnemex.sdk.features.commons.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.velnemex.sdk.SharedApplication;

import java.security.MessageDigest;

/**
 * Base of the SDK's Glide transformations: each one names itself with key(), which is also its
 * cache key.
 */
public abstract class BitmapTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    public abstract String key();

    public abstract Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transform(SharedApplication.getInstance().getApplicationContext(), pool, toTransform, outWidth, outHeight);
    }

    /**
     * key() is encoded with Glide's CHARSET, so transformations with equal keys share disk cache
     * entries.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the concrete class: two subclasses that return the same key() count as
        // the same transformation, so key() must differ whenever the output does.
        return o instanceof BitmapTransformation && ((BitmapTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
