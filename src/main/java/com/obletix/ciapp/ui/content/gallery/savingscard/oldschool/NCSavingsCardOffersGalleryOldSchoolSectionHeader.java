/*
 * Section header for the old school gallery table that, once inflated, hands its title and summary
 * text views to the plain section header template.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

/** Section header for the old school offer gallery table */
public class NCSavingsCardOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

	/**
	 * Names the layout that must contain the two ids bindViews looks up; being static, it is
	 * reached through this class's name rather than by overriding.
	 */
	public static int getLayoutResource() {
		return R.layout.nc_savingscard_offers_gallery_oldschool_section_header;
	}

	public NCSavingsCardOffersGalleryOldSchoolSectionHeader(Context context) {
		super(context);
	}

	public NCSavingsCardOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCSavingsCardOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// LUTableView
	// overrides----------------------------------------------------

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation finishes, so the lookups wait until here.
		bindViews();
	}

	// private
	// methods------------------------------------------------------------------

	private void bindViews() {
		setSectionTitleTextView((TextView) findViewById(R.id.header_section_title));
		// The header_section_summary view fills the template's attribute slot.
		setSectionAttributeTextView((TextView) findViewById(R.id.header_section_summary));
	}
}
