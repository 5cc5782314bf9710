package com.obletix.mobile.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
 * A TextView that adapts its maximum shown number of lines and text size
 * according to the size in pixels of the view and settings for text size
 * and number of lines.
 */
@Deprecated
public class LUHeightAdaptiveMultiLineTextView extends TextView {

    /**
     * With two steps of half a dp each, the size never drops more than 1 dp below the original. At
     * density 2.0 that means at most 2 px.
     */
    private static final int STAGES = 2;

    private final float mOriginalTextSize;
    private final int mThreshold;
    private final float mIncrement;

    private boolean mDisableSpecialProcessingOnSetText = false;
    private final Rect mScratchRect = new Rect();
    private CharSequence mOriginalText;

    public LUHeightAdaptiveMultiLineTextView(Context context) {
        super(context);
        mOriginalTextSize = getContext().getResources().
                getDimension(R.dimen.lu_height_adaptive_multiline_textview_text_size_small);
                mThreshold = getContext().getResources().
                getDimensionPixelSize(
                        R.dimen.lu_height_adaptive_multiline_textview_text_cutoff_threshold);
        // The context must be an Activity, or this cast throws ClassCastException.
        mIncrement = getDisplayDensity((Activity) getContext()) / 2.0f; // half-dp increments
    }

    public LUHeightAdaptiveMultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOriginalTextSize = getContext().getResources().
                getDimension(R.dimen.lu_height_adaptive_multiline_textview_text_size_small);
        mThreshold = getContext().getResources().
                getDimensionPixelSize(
                        R.dimen.lu_height_adaptive_multiline_textview_text_cutoff_threshold);
        mIncrement = getDisplayDensity((Activity) getContext()) / 2.0f; // half-dp increments
    }

    public LUHeightAdaptiveMultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOriginalTextSize = getContext().getResources().
                getDimension(R.dimen.lu_height_adaptive_multiline_textview_text_size_small);
        mThreshold = getContext().getResources().
                getDimensionPixelSize(
                        R.dimen.lu_height_adaptive_multiline_textview_text_cutoff_threshold);
        mIncrement = getDisplayDensity((Activity) getContext()) / 2.0f; // half-dp increments
    }

    private static float getDisplayDensity(Activity view) {
        DisplayMetrics metrics = new DisplayMetrics();
        view.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Adds the view's top offset, so the line bottom is in the parent's coordinates when it is
     * compared with mThreshold.
     */
    private int getLineBottom(int line)
    {
        getLineBounds(line, mScratchRect);
        return mScratchRect.bottom + getTop();
    }

    // Forget the stored original text
    public void invalidateOriginalText()
    {
        mOriginalText = null;
    }

    private void AdaptTextToViewSize()
    {
        // Adjust the text to the current width
        int currentWidth = this.getWidth();

        // quit early if width is not specified or text is empty
        if (currentWidth != 0 && !TextUtils.isEmpty(mOriginalText))
        {
            int widthSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            // Set to max text size
            float currentSize = mOriginalTextSize;
            // The flag stops onTextChanged from treating this internal setText as new original
            // text, which would otherwise re-enter adaptation.
            mDisableSpecialProcessingOnSetText = true;
            this.setText(mOriginalText);
            mDisableSpecialProcessingOnSetText = false;
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);

            // Stage 1: check if max text size fits with no truncation
            this.measure(widthSpec, heightSpec);

            // determine where the last line ends relative to mThreshold
            int currentLineCount = this.getLineCount();
            int numLines = currentLineCount;
            int availableSpace = getLineBottom(numLines - 1);

            // Stage 2: try decreasing font size to see if text will fit w/o truncation
            // If availableSpace (condition) is true to start with, skip the loop
            for (int stageCounter = 0;
                    stageCounter < STAGES && availableSpace >= mThreshold;
                    stageCounter++) {

                currentSize -= mIncrement;
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);

                this.measure(widthSpec, heightSpec);

                currentLineCount = this.getLineCount();
                numLines = currentLineCount;

                // determine where the last line ends relative to mThreshold
                availableSpace = getLineBottom(numLines - 1);
            }

            // Stage 3: Truncate text and add ellipses if necessary
            // If availableSpace (condition) is false to start with, skip the loop
            if (availableSpace >= mThreshold) {
                // Finds the first line whose bottom reaches mThreshold and keeps only the lines
                // above it.
                for (int lineCounter = 0; lineCounter < numLines; lineCounter++) {

                    if (getLineBottom(lineCounter) >= mThreshold) {
                        setLines(lineCounter);
                        measure(widthSpec, heightSpec);

                        Layout layout = getLayout();
                        // Get the last character to display
                        int iEnd = layout.getLineEnd(lineCounter - 1);

                        // Add ellipses at end of the text
                        CharSequence slicedSeq = mOriginalText.subSequence(0, iEnd);

                        // Drop trailing whitespace and make room for the ellipsis
                        final int ELLIPSIS_LENGTH = 3;
                        // With three or fewer non-whitespace-trailing characters, this returns
                        // with the line count already limited but the text left untruncated.
                        int trimmedLength = TextUtils.getTrimmedLength(slicedSeq);
                        if (trimmedLength <= ELLIPSIS_LENGTH) {
                            return;
                        }
                        // Example: a trimmed length of 20 keeps 17 characters and adds "...",
                        // giving 20 characters in total.
                        slicedSeq = slicedSeq.subSequence(0, trimmedLength - ELLIPSIS_LENGTH);

                        String newText = slicedSeq.toString() + "...";
                        mDisableSpecialProcessingOnSetText = true;
                        super.setText(newText);
                        mDisableSpecialProcessingOnSetText = false;

                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Only text set from outside this class is stored as the original and triggers adaptation.
        if (!mDisableSpecialProcessingOnSetText) {

            // Set it here, when not invoked from inside this class
            mOriginalText = text;
            AdaptTextToViewSize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AdaptTextToViewSize();
    }
}
