/*
 * Shows a progress indicator built from an inflated layout that holds a spinning ProgressBar and a
 * description TextView. initialize inflates that layout into this view, looks up both children and
 * displays the description the superclass already holds. setDescription then stores new text in
 * the superclass and copies it into the TextView. Both paths end in updateTextVisibility, which
 * hides the label whenever the text is null or empty. setDescription uses mDescriptionTextView
 * directly, so initialize must have run first.
 */
package com.obletix.mobile.ui.templates.progress.spinner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.templates.progress.LUProgressViewTemplate;

public class LUSpinnerProgressViewTemplate extends LUProgressViewTemplate {


	// ================================================================================================
	// ================================================================================================
	// Member Variables
	// ================================================================================================
	// ================================================================================================

    protected ProgressBar mProgressBar;

    /**
     * Assigned only in initialize; setDescription and updateTextVisibility use it without a null
     * check.
     */
    protected TextView mDescriptionTextView;


	// ================================================================================================
	// ================================================================================================
	// Constructor & Initialization
	// ================================================================================================
	// ================================================================================================

    public LUSpinnerProgressViewTemplate(Context context) {
        super(context);
    }
    

    public LUSpinnerProgressViewTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }


    public LUSpinnerProgressViewTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }


    @Override
    protected void initialize(Context context) {
        // Runs the superclass setup before anything is inflated; getDescription below reads the
        // description that the superclass holds.
        super.initialize(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children to it, which is why
        // the findViewById calls on this view can find them.
        inflater.inflate(R.layout.lu_spinner_progress_view_template, this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mDescriptionTextView = (TextView) findViewById(R.id.description);
        // Brings the TextView in line with whatever description the superclass currently returns,
        // which may be null; the visibility update then hides the label in that case.
        String description = getDescription();
        mDescriptionTextView.setText(description);
        updateTextVisibility(description);
    }


	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================

    @Override
    public void setDescription(String description) {
        // Storing the text in the superclass first keeps getDescription in step with what is
        // displayed.
        super.setDescription(description);
        mDescriptionTextView.setText(description);

        updateTextVisibility(description);
    }


	// ================================================================================================
	// ================================================================================================
	// Private / Protected Methods
	// ================================================================================================
	// ================================================================================================

    private void updateTextVisibility(String description) {
        // TextUtils.isEmpty treats null and "" alike, so both give GONE, which takes the label out
        // of the layout instead of leaving a blank gap under the spinner.
        mDescriptionTextView.setVisibility(TextUtils.isEmpty(description)
                ? View.GONE
                : View.VISIBLE);
    }

}
