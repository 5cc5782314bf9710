/*
 * Shows a full-size loader overlay: it fills its parent with black at alpha 204 of 255 (80%
 * opaque) and centres an indeterminate platform ProgressBar. The progress, start and stop hooks
 * required by ShmLoaderView do nothing here. Showing and hiding therefore depend only on
 * visibility and on attaching the view through addInView.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class DefaultLoaderView extends ShmLoaderView {
    public DefaultLoaderView(Context context) {
        super(context);
        init();
    }

    public DefaultLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // These are RelativeLayout params inherited through ShmLoaderView. Once set, they are what
        // addInView's addView(this) uses to fill the parent.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        setLayoutParams(layoutParams);
        // 204 of 255 is 80% alpha applied to opaque black.
        setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), android.R.color.black),204));
        LayoutParams progressBarLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // CENTER_IN_PARENT keeps the wrap-content spinner in the middle of the overlay at any
        // size.
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar progressBar = new ProgressBar(getContext());
        addView(progressBar, progressBarLayoutParams);
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
