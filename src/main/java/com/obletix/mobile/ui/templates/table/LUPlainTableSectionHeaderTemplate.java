/*
 * Section header that shows its title and attribute strings in two TextViews handed in through
 * setters rather than found by the class itself. Each text setter first stores the value through
 * the superclass, then copies it into its TextView if that view has been set. If the view is
 * missing, the setter calls LFLog.assertFail and the value is only stored. onRecycleView sends
 * null through both setters, so both TextViews should be assigned before a header is recycled or
 * given text.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.mobile.foundation.LFLog;

public abstract class LUPlainTableSectionHeaderTemplate extends LUTableSectionHeaderTemplate {


	// ================================================================================================
	// ================================================================================================
	// Member Variables
	// ================================================================================================
	// ================================================================================================

	private TextView mSectionTitleTextView;
	/**
	 * Neither TextView is created here; both stay null until their setters below are called.
	 */
	private TextView mSectionAttributeTextView;


	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUPlainTableSectionHeaderTemplate(Context context) {
        super(context);
    }


    public LUPlainTableSectionHeaderTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }


    public LUPlainTableSectionHeaderTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

	@Override
	public void onRecycleView() {
		super.onRecycleView();

		// Passing null through the overridden setters clears the superclass fields again and
		// blanks the shown text; if either TextView is unset, this step reaches assertFail.
		setSectionTitle(null);
		setSectionAttribute(null);
	}

	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================


	public TextView getSectionTitleTextView() {
		return mSectionTitleTextView;
	}


	/**
	 * Swapping in a new TextView does not copy the current title into it; the title appears only
	 * after the next setSectionTitle call.
	 */
	public void setSectionTitleTextView(TextView sectionTitleTextView) {
		mSectionTitleTextView = sectionTitleTextView;
	}


	public TextView getSectionAttributeTextView() {
		return mSectionAttributeTextView;
	}


	public void setSectionAttributeTextView(TextView sectionAttributeTextView) {
		mSectionAttributeTextView = sectionAttributeTextView;
	}


	@Override
	public void setSectionTitle(String sectionTitle) {
		super.setSectionTitle(sectionTitle);

		// A missing view is reported through LFLog.assertFail; the title was already stored by the
		// superclass call above, so getSectionTitle returns it either way.
		if (mSectionTitleTextView == null) {
			LFLog.assertFail("LUFramework",
					"Section title TextView must be set before setting the title.");
		} else {
			mSectionTitleTextView.setText(sectionTitle);
		}
	}


	@Override
	public void setSectionAttribute(String sectionAttribute) {
		super.setSectionAttribute(sectionAttribute);

		// Same rule as for the title: the attribute is stored first, and a missing view is
		// reported through assertFail instead of receiving the text.
		if (mSectionAttributeTextView == null) {
			LFLog.assertFail("LUFramework",
					"Section attribute TextView must be set before setting the attribute.");
		} else {
			mSectionAttributeTextView.setText(sectionAttribute);
		}
	}

}
