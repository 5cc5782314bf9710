/*
 * Draws a receipt contour as a closed outline, scaled to the view's width. drawContour stores a
 * copy of the contour and requests a redraw. onDraw scales that copy by the view width over the
 * picture width, rebuilds the path from its points and draws it with the current paint. clean
 * empties both the contour and the path. A contour with fewer than two points leaves the previous
 * path on screen.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.velnemex.sdk.core.model.receipt.ReceiptContour;

import java.util.List;

public class ContourView extends View {

    public ReceiptContour	mContour;
    public Path			mPath;
    public Paint			mPaint;

    public ContourView(Context context) {
        super(context);
        init();
    }

    public ContourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPath	= new Path();
        mPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void clean() {
        mContour = null;
        mPath.reset();
        invalidate();
    }

    public void drawContour(ReceiptContour newContour) {
        // The contour is cloned because onDraw scales it in place, which leaves the caller's
        // object untouched.
        mContour = newContour.clone();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContour != null && mContour.getContour().size() > 1) {
            // The factor maps picture coordinates to view pixels. Example: a 1000-pixel-wide
            // picture in a 500-pixel-wide view gives 0.5.
            mContour.scale((float)getWidth() / mContour.getPictureWidth());
            List<Point> contour = mContour.getContour();
            mPath.reset();
            // Starting at point 0 and then looping from index 0 adds a zero-length first segment.
            // close() then joins the last point back to the first.
            mPath.moveTo(contour.get(0).x, contour.get(0).y);
            for (int i = 0; i < contour.size(); i++) {
                mPath.lineTo(contour.get(i).x, contour.get(i).y);
            }
            mPath.close();
        }
        // The path is drawn even when it is empty, using the paint from init or the one given to
        // setPaint.
        canvas.drawPath(mPath, mPaint);
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }
}
