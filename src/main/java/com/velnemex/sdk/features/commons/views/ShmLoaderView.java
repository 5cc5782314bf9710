/*
 * Serves as the base class for loader overlays: subclasses implement progress updates and
 * start/stop, and this class attaches the view to a parent and detaches it. addInView moves the
 * view into the target group in a hidden state, so callers must make it visible themselves.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class ShmLoaderView extends RelativeLayout {

    public abstract void onProgressUpdate(int percent);
    public abstract void start();
    public abstract void stop();

    public ShmLoaderView(Context context) {
        super(context);
    }

    public ShmLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShmLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addInView(ViewGroup viewGroup) {
        // The view is hidden every time, even when it is already in that parent.
        setVisibility(View.GONE);
        // Skipping a parent it already belongs to avoids adding the same child twice.
        if (getParent() != viewGroup) {
            // The view is detached from any other parent first, because a view can have only one
            // parent and addView would throw IllegalStateException otherwise.
            removeFromParent();
            viewGroup.addView(this);
        }
    }

    public void removeFromParent() {
        if (getParent() != null) {
            // The cast assumes the parent is a ViewGroup.
            ViewGroup viewGroup = (ViewGroup)getParent();
            viewGroup.removeView(this);
        }
    }
}
