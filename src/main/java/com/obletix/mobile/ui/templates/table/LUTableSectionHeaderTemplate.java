/*
 * Base for section-header rows. It stores a section title, an attribute string and the listener
 * the table hands in, with setters that only store values. Subclasses such as
 * LUPlainTableSectionHeaderTemplate override the setters to also display the text, calling these
 * versions first. onRecycleView clears both strings but leaves the listener in place.
 */
package com.obletix.mobile.ui.templates.table;

import android.content.Context;
import android.util.AttributeSet;

public abstract class LUTableSectionHeaderTemplate extends LUTableViewItem {


	// ================================================================================================
	// ================================================================================================
	// Member Variables
	// ================================================================================================
	// ================================================================================================

	private LUTableSectionHeaderTemplate.Listener mListener;
	private String mSectionTitle;
	private String mSectionAttribute;
	

	// ================================================================================================
	// ================================================================================================
	// Constructors
	// ================================================================================================
	// ================================================================================================

    public LUTableSectionHeaderTemplate(Context context) {
        super(context);
    }


    public LUTableSectionHeaderTemplate(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }


    public LUTableSectionHeaderTemplate(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }


	// ================================================================================================
	// ================================================================================================
	// Public Methods
	// ================================================================================================
	// ================================================================================================
	
	@Override
	public void onRecycleView() {
		// The listener is not cleared, so a recycled header keeps the one it was given.
		mSectionTitle = null;
		mSectionAttribute = null;
	}
	
	
	public String getSectionTitle() {
		return mSectionTitle;
	}


	/**
	 * Plain storage; null from onRecycleView or a caller is kept as null, and subclasses display
	 * the value.
	 */
	public void setSectionTitle(String sectionTitle) {
		mSectionTitle = sectionTitle;
	}


	public String getSectionAttribute() {
		return mSectionAttribute;
	}


	public void setSectionAttribute(String sectionAttribute) {
		mSectionAttribute = sectionAttribute;
	}


	@Override
	public void setListener(LUTableViewItem.Listener listener) {
		// The cast throws ClassCastException unless the argument implements this class's own
		// Listener rather than the cell Listener; this class offers no getter for the stored
		// listener.
		mListener = (Listener) listener;
	}


	// ================================================================================================
	// ================================================================================================
	// Interfaces
	// ================================================================================================
	// ================================================================================================

	public interface Listener extends LUTableViewItem.Listener {
	
		/**
		 * Shares its name with the cell Listener's method but takes a section header, so one
		 * object can implement both interfaces and receive both calls as overloads.
		 */
		public void onPrimaryActivation(LUTableSectionHeaderTemplate sectionHeaderTemplate);
	
	}

}
