/*
 * Card-linked variant of the old school gallery cell that uses its own layout and supplies its
 * parent's getBackgroundImage hook with an unchecked drawable for UI_STATE_0 and a checked
 * drawable for UI_STATE_1.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.content.Context;
import android.util.AttributeSet;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/** Static table cell for card-linked offers in the old school offer gallery */
public class NCSavingsCardOffersGalleryCardLinkedOldSchoolStaticTableCell extends
		NCSavingsCardOffersGalleryOldSchoolStaticTableCell {

	// public
	// interface----------------------------------------------------------------

	public static int getLayoutResource() {
		// Static, so it hides the parent's method instead of overriding it; only a call made
		// through this class's name returns this layout.
		return R.layout.nc_savingscard_offers_gallery_cardlinked_oldschool_static_table_cell;
	}

	public NCSavingsCardOffersGalleryCardLinkedOldSchoolStaticTableCell(Context context) {
		super(context);
	}

	public NCSavingsCardOffersGalleryCardLinkedOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCSavingsCardOffersGalleryCardLinkedOldSchoolStaticTableCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getBackgroundImage(LUTableCellTemplate.UIState uiState) {
		final int result;
		// Any state other than the two known ones logs an assertion failure and returns -1 in
		// place of a drawable id.
		switch (uiState) {
			case UI_STATE_0: {
				result = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_unchecked;
				break;
			}

			case UI_STATE_1: {
				result = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_checked;
				break;
			}

			default: {
				LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
				result = -1;
				break;
			}
		}
		return result;
	}
}
