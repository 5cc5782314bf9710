/*
 * Draws its text rotated a quarter turn counter-clockwise. onMeasure sizes the view from the
 * text's bounds with width and height swapped and stores the paint and bounds that onDraw then
 * uses, so onDraw depends on a measure pass having run first.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    public TextPaint textPaint;
    public int color;
    public Rect bounds = new Rect();

    public VerticalTextView(Context context) {
        super(context);
        // Captured once; onDraw always paints with this value, so later text colour changes do not
        // reach the drawing.
        color = getCurrentTextColor();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getCurrentTextColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        textPaint.setColor(color);
        canvas.rotate(-90f, bounds.width(), 0);
        canvas.drawText(getText().toString(), 0, -bounds.width() + bounds.height(), textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
        // The measure specs are ignored: width is the text height plus the descent, height is the
        // text width.
        setMeasuredDimension((int) (textPaint.descent() + bounds.height()), bounds.width());
    }
}
