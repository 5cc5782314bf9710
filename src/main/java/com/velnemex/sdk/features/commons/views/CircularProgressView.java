/*
 * Shows a pie-shaped progress indicator that fills a wedge from 0 to 360 degrees over a set
 * duration. startProgression builds a fresh ValueAnimator whose updates store the angle, redraw
 * the view and notify the ProgressListener: once when the sweep reaches 350 degrees, and again
 * when it reaches 360. onDraw fills the arc inside the rectangle set by onSizeChanged. The colour
 * comes from the cpv_color attribute, with black as the default, and must be read before init
 * builds the paint.
 */
package com.velnemex.sdk.features.commons.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnemex.sdk.R;

public class CircularProgressView extends View {

    /**
     * Current sweep in degrees, from 0 to 360. The animator writes it and onDraw reads it.
     */
    public float               mAngle;
    /**
     * Stays null until the first onSizeChanged, and onDraw passes it straight to drawArc.
     */
    public RectF               mBaseRect;
    public Paint               mProgressPaint;
    public int                 mColor;
    public int                 mAnimationDuration;
    public ValueAnimator       mAnimator;
    /**
     * Makes the finish-soon callback fire at most once per run. startProgression clears it.
     */
    public boolean             mHasAlreadySentFinishSoonMessage;
    public ProgressListener mProgressListener;

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgressFinishesSoon();
        void onProgressFinished();
    }

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        init();
    }

    /**
     * Must run after initAttributes because the paint takes mColor. With the one-argument
     * constructor mColor keeps its default 0, which is fully transparent.
     */
    private void init() {
        // Defaults to 500 ms. A new value from setAnimationDuration takes effect at the next
        // startProgression, because the duration is applied only when the animator is created.
        mAnimationDuration = 500;
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(mColor);
        mProgressPaint.setStyle(Paint.Style.FILL);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressView, 0, 0);
        try {
            mColor = attributes.getColor(R.styleable.CircularProgressView_cpv_color, Color.BLACK);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wedge starts at 0 degrees (the 3 o'clock position) and sweeps clockwise.
        // useCenter=true joins it to the centre, so it fills as a pie.
        canvas.drawArc(mBaseRect, 0, mAngle, true, mProgressPaint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mBaseRect = new RectF(0, 0, width, height);
    }

    public void setAnimationDuration(int animationDuration) {
        mAnimationDuration = animationDuration;
    }

    public void startProgression() {
        // Cancelling the previous animator first keeps two runs from writing mAngle at the same
        // time.
        stopProgression();
        mAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) mAnimator.getAnimatedValue();
            invalidate();
            // Fires on the first frame in the last 10 of the 360 degrees. The flag is set only
            // when a listener is present, so a listener attached mid-run can still receive the
            // callback.
            if (mAngle >= 350.0f && !mHasAlreadySentFinishSoonMessage) {
                if (mProgressListener != null) {
                    mProgressListener.onProgressFinishesSoon();
                    mHasAlreadySentFinishSoonMessage = true;
                }
            }
            // Reached only when the animator delivers its final value. A run cancelled by
            // stopProgression stops short of it.
            if (mAngle >= 360.0f) {
                if (mProgressListener != null) {
                    mProgressListener.onProgressFinished();
                }
            }
        });
        // Cleared just before starting, so each new run can send its finish-soon notice again.
        mHasAlreadySentFinishSoonMessage = false;
        mAnimator.start();
    }

    public void stopProgression() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
