/*
 * Draws a round capture button as two concentric filled circles on an image button that has no
 * background: an outer disc in the stroke colour, and a smaller inner disc with a drop shadow.
 * init sets up the paints, the colours and the accessibility text once. onSizeChanged recomputes
 * the centre, the radii and the shadow from the view size. onDraw paints the outer disc first so
 * that the inner disc and its shadow sit on top of it.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.velnemex.sdk.R;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

public class CameraCaptureButton extends AppCompatImageButton {

    public Paint       mPaintInnerCircle;
    public Paint       mPaintOuterCircle;
    public float       mInnerRadius;
    public float       mOuterRadius;
    public Point       mCenterPoint;

    public CameraCaptureButton(Context context) {
        super(context);
        init(context);
    }

    public CameraCaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraCaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        int innerCircleColor                            = ContextCompat.getColor(context, R.color.shm_camera_capture_button);
        int outerCircleColor                            = context.getColor(R.color.shm_camera_capture_button_stroke_shadow_circle);
        mPaintInnerCircle                               = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintInnerCircle.setDither(true);
        mPaintInnerCircle.setColor(innerCircleColor);
        mPaintOuterCircle                               = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterCircle.setDither(true);
        mPaintOuterCircle.setColor(outerCircleColor);
        mCenterPoint                                    = new Point(0,0);
        // Removing the background leaves the circles drawn in onDraw as the only visible shape of
        // the button.
        setBackground(null);
        setContentDescription(context.getString(R.string.shm_proof_capture_toolbar_capture_button));
        // Software rendering is used so that the shadow layer set on the inner paint is rendered
        // for a plain circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the inner disc is drawn over the outer one. Before the first
        // onSizeChanged both radii are 0, so nothing appears.
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mOuterRadius, mPaintOuterCircle);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius, mPaintInnerCircle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 121x100 view gives centre (60,50) by integer division, an outer radius of 50,
        // an inner radius of 35, a shadow blur of 7.5 and a downward shadow offset of about 3.33.
        mCenterPoint.set( w / 2, h / 2 );
        mOuterRadius    = (Math.min(w, h)) / 2.0f;
        mInnerRadius    = mOuterRadius * 0.70f;
        // The shadow belongs to the inner paint only, and it scales with the outer radius, so it
        // must be recomputed whenever the size changes.
        mPaintInnerCircle.setShadowLayer(mOuterRadius * 0.15f, 0.0f, mOuterRadius / 15.0f, 0x39000000);
    }
}
