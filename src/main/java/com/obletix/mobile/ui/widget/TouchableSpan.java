package com.obletix.mobile.ui.widget;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;

/**
 * CharacterStyle does no touch handling, so onTouch and onCancel run only if the hosting view
 * dispatches them.
 */
public abstract class TouchableSpan extends CharacterStyle {
    /**
     * Override this method to handle touch events within this span.
     * @param widget The view being touched.
     * @param event The motion event.
     */
    abstract public void onTouch(View widget, MotionEvent event);

    /**
     * Override this method to handle cancellation of touch events within this span.
     * @param widget The view being touched.
     * @param event The motion event.
     */
    abstract public void onCancel(View widget, MotionEvent event);

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws the span as a link, using the link color set on the paint and an underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}
