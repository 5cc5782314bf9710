/*
 * Provides the section header view for the card-linked offers gallery table. Once inflation
 * finishes, it hands its title and summary text views to the template base class, which fills
 * them. Callers get its layout resource from a static method.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCCardLinkedOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate
{
	
	public NCCardLinkedOffersGalleryOldSchoolSectionHeader(Context context) {
		super(context);
	}

	public NCCardLinkedOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCCardLinkedOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Static, so a caller can pick the layout to inflate before any header instance exists.
	 */
	public static int getLayoutResource() {
		return R.layout.nc_cardlinked_offers_gallery_oldschool_section_header;
	}
	
    // --------------------------------------------------------------------------------------------
    // region Template lifecycle methods
    // --------------------------------------------------------------------------------------------
	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation completes, so lookups happen here rather than in the
		// constructors, after the base class has finished its own setup.
		super.onFinishInflate();
		bindViews();
	}
	// endregion Template lifecycle methods

    // --------------------------------------------------------------------------------------------
    // region View management
    // --------------------------------------------------------------------------------------------
	/**
	 * Binds UI members to view instance member variables
	 */
	private void bindViews() {
		// Header title & summary
		setSectionTitleTextView((TextView) findViewById(R.id.header_section_title));
		// The summary view is passed to the base class as the section attribute view.
		setSectionAttributeTextView((TextView) findViewById(R.id.header_section_summary));
	}
	// endregion View management
}
