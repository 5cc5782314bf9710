/*
 * Makes spanned text bold by switching on fake bold on the paint, for measuring as well as
 * drawing, instead of changing the typeface.
 */
package com.velnemex.sdk.features.commons.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Bold span that forces fake bold text on the paint.
 */
public class BoldSpan extends StyleSpan {

    public BoldSpan() {
        super(Typeface.BOLD);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        apply(drawState);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Measure and draw states get the same change, so measured widths match the drawn text.
     */
    private void apply(TextPaint textPaint) {
        textPaint.setFakeBoldText(true);
    }
}
