package com.obletix.mobile.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * WARNING: This widget has a severe performance penalty that can cause performance
 * problems on old devices or if more than several of these widgets are on the screen
 * simultaneously. As it is this widget is only useful for situations where you know
 * for sure both the style and contents of the text will, in no situation ever,
 * change.
 */
@Deprecated
public class LULengthAdaptiveTextView extends TextView {

    /**
     * The loop allows up to seven one-dp steps, because i runs from 0 to 6 inclusive. At density
     * 2.0 that is at most 14 px of shrinking.
     */
    private static final int FALLBACK_STAGES = 6;
    private float mMaxTextSize;
    private final float mDensity;
    private boolean mAdaptiveWidthEnabled = true;

    public LULengthAdaptiveTextView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mDensity = getDisplayDensity((Activity) getContext());
        mMaxTextSize = getTextSize();
    }

    public LULengthAdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getDisplayDensity((Activity) getContext());
        mMaxTextSize = getTextSize();
    }

    public LULengthAdaptiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getDisplayDensity((Activity) getContext());
        mMaxTextSize = getTextSize();
    }

    private static float getDisplayDensity(Activity view) {
        DisplayMetrics metrics = new DisplayMetrics();
        view.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // When inflated from XML, this takes the size again after inflation completes.
        mMaxTextSize = getTextSize();
        // Starts without ellipsizing. End ellipsis is applied only when even the smallest step is
        // too wide.
        setEllipsize(null);
    }

    private float getTextWidth(String text) {
        float basicWidth = getPaint().measureText(text);
        return basicWidth + getPaddingLeft() + getPaddingRight();
    }

    private void adaptTextSizeToViewWidth() {
        if (mAdaptiveWidthEnabled) {
            CharSequence s = getText();
            String text = (s != null) ? s.toString() : "";
            float viewWidth = getWidth();

            // Empty string is same width no matter what size font you use
            if (!TextUtils.isEmpty(text) && viewWidth > 0) {
                // Start at max text size and keep shrinking until text width fits
                // The top padding compensates for the shrinking line height
                float currentTextSize = mMaxTextSize;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                // Clears padding so the width measures the text alone and earlier compensation
                // does not accumulate. This also drops any padding set in the layout.
                setPadding(0, 0, 0, 0);
                float currentWidth = getTextWidth(text);
                int originalLineHeight = getLineHeight();
                int i = 0;

                while (currentWidth > viewWidth && i <= FALLBACK_STAGES) {
                    currentTextSize = currentTextSize - mDensity;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                    currentWidth = getTextWidth(text);
                    int currentLineHeight = getLineHeight();
                    // Example: an original line height of 40 that is now 36 gives a top padding of
                    // 2, which keeps the shrunken text near its original vertical position.
                    setPadding(0, (originalLineHeight - currentLineHeight) / 2, 0, 0);
                    i++;
                }

                // Worst case is still too wide
                if (currentWidth > viewWidth) {
                    setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adaptTextSizeToViewWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adaptTextSizeToViewWidth();
    }

    public boolean getAdaptiveWidthEnabled() {
        return mAdaptiveWidthEnabled;
    }

    public void setAdaptiveWidthEnabled(boolean enable) {
        if (enable != mAdaptiveWidthEnabled) {
            mAdaptiveWidthEnabled = enable;
            if (mAdaptiveWidthEnabled) {
                adaptTextSizeToViewWidth();
            } else {
                // Disabling restores the inflated size. The padding set during adaptation is left
                // unchanged.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
            }
        }
    }
}
