/*
 * Shows one store image, loaded by URL from the shared image cache, with a progress bar while the
 * image is pending. setTopStoreImageURL first tries the cache directly. On a miss it shows the
 * spinner and registers a pair of listeners for the cache's ready and not-found events. Each
 * listener acts only on events whose URL matches mImageUrl, then hides the spinner and unregisters
 * both. Detaching drops the listeners, and reattaching requests the URL again if the spinner was
 * still showing. onFinishInflate binds the child views, so it must run before any setter.
 */
package com.obletix.ciapp.ui.navigate.eggo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;

import java.util.Map;

public class NCNavigationEggoTopStoresView extends FrameLayout {
    private ImageView mTopStoreImageView;
    private ProgressBar mTopStoreImageProgress;
    /**
     * URL the view currently wants; every event is compared with it, so a late event for an
     * earlier URL is ignored.
     */
    private String mImageUrl;
    /**
     * Non-null only while a cache miss is waiting for an event; onAttachedToWindow reads null here
     * together with a visible spinner as an interrupted load.
     */
    private TopStoreImageLoadedListener mImageLoadListener;
    private TopStoreImageLoadFailedListener mImageLoadFailedListener;
    /**
     * On a not-found event for the current URL, blanks the image, hides the spinner and stops
     * listening; events for other URLs leave everything as it is.
     */
    private class TopStoreImageLoadFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> event) {
            final String url = (String) event.get("LMImageCacheManagerImageURL");
            if (TextUtils.equals(url, mImageUrl)) {
                mTopStoreImageView.setImageBitmap(null);
                setLoading(false);
                unregisterImageLoadingListeners();
            }
        }
    }
    /**
     * On a ready event for the current URL, shows the bitmap carried in the event and stops
     * listening.
     */
    private class TopStoreImageLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> event) {
            final String url = (String) event.get("LMImageCacheManagerImageURL");
            if (TextUtils.equals(url, mImageUrl)) {
                mTopStoreImageView.setImageBitmap((Bitmap) event.get("LMImageCacheManagerImageObject"));
                setLoading(false);
                unregisterImageLoadingListeners();
            }
        }
    }
    public NCNavigationEggoTopStoresView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }
    public NCNavigationEggoTopStoresView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public NCNavigationEggoTopStoresView(final Context context) {
        super(context);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters and listeners use these views without null checks, so both ids must exist in
        // the inflated layout.
        mTopStoreImageView = (ImageView) findViewById(R.id.store_image);
        mTopStoreImageProgress = (ProgressBar) findViewById(R.id.store_image_progress);
        if (mTopStoreImageView == null) {
            LFLog.assertFail("LUFramework", "Top Store ImageView not found in layout");
        }
        if (mTopStoreImageProgress == null) {
            LFLog.assertFail("LUFramework", "Top Store ProgressBar not found in layout");
        }
    }
    /**
     * Example: a cached URL is shown at once; an uncached URL blanks the image, shows the spinner
     * and waits for events; null blanks the image with no spinner.
     */
    public void setTopStoreImageURL(final String imageUrl) {
        boolean needsSet = false;
        mImageUrl = imageUrl;
        // Drops any listeners left from the previous URL first, so only one pair is ever
        // registered and old events cannot overwrite the new request.
        unregisterImageLoadingListeners();
        if (imageUrl != null) {
            final LMImageCacheManager imageCacheManager = getImageCacheManager();
            final Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);
            // A null bitmap is a cache miss; the waiting state is set up below rather than here.
            if (bitmap != null) {
                mTopStoreImageView.setImageBitmap(bitmap);
                setLoading(false);
            } else {
                needsSet = true;
            }
        } else {
            mTopStoreImageView.setImageBitmap(null);
            setLoading(false);
        }
        if (needsSet) {
            mTopStoreImageView.setImageBitmap(null);
            setLoading(true);
            registerImageLoadingListeners();
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load that was still pending at detach is resumed for the current URL.
        if (mImageUrl != null && mImageLoadListener == null
                && mTopStoreImageProgress.getVisibility() == View.VISIBLE) {
            setTopStoreImageURL(mImageUrl);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so no event reaches a detached view; the nulled listener
        // fields plus a visible spinner let onAttachedToWindow resume the load.
        unregisterImageLoadingListeners();
        super.onDetachedFromWindow();
    }
    /**
     * Shows a drawable directly and cancels any pending URL wait; mImageUrl keeps its value, but
     * the hidden spinner stops onAttachedToWindow from reloading it.
     */
    public void setTopStoreImage(final Drawable primaryImage) {
        unregisterImageLoadingListeners();
        mTopStoreImageView.setImageDrawable(primaryImage);
        setLoading(false);
    }

    private LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }
    private LMImageCacheManager getImageCacheManager() {
        return LMManagerFactory.getInstance().getImageCacheManager();
    }
    /**
     * Exactly one of the image and the spinner is visible after each call.
     */
    private void setLoading(final boolean isLoading) {
        if (isLoading) {
            mTopStoreImageView.setVisibility(View.GONE);
            mTopStoreImageProgress.setVisibility(View.VISIBLE);
        } else {
            mTopStoreImageProgress.setVisibility(View.GONE);
            mTopStoreImageView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates fresh listener instances each time; callers unregister first so no earlier pair
     * stays registered.
     */
    private void registerImageLoadingListeners() {
        final LMEventManager em = getEventManager();
        mImageLoadListener = new TopStoreImageLoadedListener();
        mImageLoadFailedListener = new TopStoreImageLoadFailedListener();
        em.register("LMImageCacheManagerImageReady", mImageLoadListener);
        em.register("LMImageCacheManagerImageNotFound", mImageLoadFailedListener);
    }
    /**
     * Can be called when nothing is registered; the null checks make it a no-op then.
     */
    private void unregisterImageLoadingListeners() {
        final LMEventManager em = getEventManager();
        if (mImageLoadListener != null) {
            em.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        if (mImageLoadFailedListener != null) {
            em.unregister("LMImageCacheManagerImageNotFound", mImageLoadFailedListener);
            mImageLoadFailedListener = null;
        }
    }
}
