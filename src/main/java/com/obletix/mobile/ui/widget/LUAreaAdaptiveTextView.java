package com.obletix.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obletix.mobile.ui.R;

/**
 * WARNING: This widget has a severe performance penalty that can cause performance
 * problems on old devices or if more than several of these widgets are on the screen
 * simultaneously. As it is this widget is only useful for situations where you know
 * for sure both the style and contents of the text will, in no situation ever,
 * change.
 *
 * A TextView that adapts its text size based on area.
 * The text size is first fitted to the width, then shrunk further if it does
 * not fit the height.
 */
@Deprecated
public class LUAreaAdaptiveTextView extends TextView {

    /**
     * DELTA stops the bisection once the bounds are less than half a pixel apart.
     * DIFFERENCE_MARGIN accepts a fit that is up to 1 px short of the target.
     */
    private static final float DELTA = 0.5f;
    private static final float DIFFERENCE_MARGIN = 1f;

    /**
     * These dimensions are read once, in pixels. The margins are subtracted from the view's width
     * and height before fitting.
     */
    private final float mInitialTextSize;
    private final float mWidthMargin;
    private final float mHeightMargin;

    @SuppressWarnings("deprecation")
    public LUAreaAdaptiveTextView(Context context) {
        super(context);
        mInitialTextSize = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_initial_text_size);
        mWidthMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_width_margin);
        mHeightMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_height_margin);
    }

    @SuppressWarnings("deprecation")
    public LUAreaAdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitialTextSize = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_initial_text_size);
        mWidthMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_width_margin);
        mHeightMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_height_margin);
    }

    @SuppressWarnings("deprecation")
    public LUAreaAdaptiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInitialTextSize = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_initial_text_size);
        mWidthMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_width_margin);
        mHeightMargin = getContext().getResources().
                getDimension(R.dimen.lu_area_adaptive_text_view_value_text_height_margin);
    }

    private float getTextHeight() {
        return getLineHeight() + getPaddingBottom() + getPaddingTop();
    }

    private float getTextWidth(String text) {
        float basicWidth = getPaint().measureText(text);
        return basicWidth + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Adapt size so the whole text fits both in width and height.
     */
    protected void adaptTextSizeToViewWidth()
    {
        String text = getText().toString();
        float viewWidth = getWidth() - mWidthMargin;

        // Empty string is same width no matter what size font you use
        if (!TextUtils.isEmpty(text) && viewWidth > 0 && viewWidth > getPaddingLeft() + getPaddingRight())
        {
            // Start size
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mInitialTextSize);
            float originalSize = mInitialTextSize;
            float originalWidth = getTextWidth(text);
            float minTextSize = 0;
            float maxTextSize = 0;
            float textSize;
            float currentWidth;

            // Ensure max text size is larger than required width
            maxTextSize = originalSize;
            float trialWidth = originalWidth;
            // Doubles the size until the text is at least as wide as the target. Example: start 20
            // px at width 100 with target 300 gives 40 (200 wide), then 80 (400 wide), so the max
            // is 80.
            while (trialWidth < viewWidth)
            {
                maxTextSize *= 2;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                trialWidth = getTextWidth(text);
            }

            // Ensure min text size is smaller than required width
            minTextSize = originalSize;
            trialWidth = originalWidth;
            // Halves the size until the text is no wider than the target. This loop runs only when
            // the starting size was too wide.
            while (trialWidth > viewWidth)
            {
                minTextSize /= 2;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                trialWidth = getTextWidth(text);
            }

            // Perform binary search until the text fits within DIFFERENCE_MARGIN
            // of the required width, or the size range is below DELTA
            while (true)
            {
                // Bisects between a size that fits and one that is at least the target width.
                textSize = (minTextSize + maxTextSize) / 2f;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                currentWidth = getTextWidth(text);
                float difference = viewWidth - currentWidth;
                // It stops only on a size that fits. A midpoint that overflows always lowers the
                // upper bound, even when the range is already below DELTA.
                if (difference >= 0 && (
                        difference <= DIFFERENCE_MARGIN ||
                                maxTextSize - minTextSize < DELTA)) {
                    break;
                }

                if (difference < 0)
                {
                    maxTextSize = textSize;
                }
                else
                {
                    minTextSize = textSize;
                }
            }

            // Also check height, and if it does not fit, treat first fit by height
            maxTextSize = getTextSize();
            float currentHeight = getTextHeight();
            float viewHeight = getHeight() - mHeightMargin;
            if (currentHeight > viewHeight && viewHeight > getPaddingTop() + getPaddingBottom())
            {
                // Current size is too large, find a smaller size that fits
                minTextSize = maxTextSize;
                float trialHeight = currentHeight;
                while (trialHeight > viewHeight)
                {
                    minTextSize /= 2;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                    trialHeight = getTextHeight();
                }

                // Perform binary search until the text fits within DIFFERENCE_MARGIN
                // of the required height, or the size range is below DELTA
                while (true)
                {
                    textSize = (minTextSize + maxTextSize) / 2f;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    currentHeight = getTextHeight();
                    float difference = viewHeight - currentHeight;
                    if (difference >= 0 && (
                            difference <= DIFFERENCE_MARGIN ||
                                    maxTextSize - minTextSize < DELTA)) {
                        break;
                    }

                    if (difference < 0) {
                        maxTextSize = textSize;
                    } else {
                        minTextSize = textSize;
                    }
                }
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Refits on every text or size change. Each pass calls setTextSize many times, which is
        // the cost the class comment warns about.
        adaptTextSizeToViewWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adaptTextSizeToViewWidth();
    }
}
