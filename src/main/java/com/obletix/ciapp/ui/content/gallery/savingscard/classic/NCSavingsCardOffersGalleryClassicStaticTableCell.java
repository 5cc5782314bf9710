/*
 * Table cell for the classic offer gallery that binds its child views to the template slots once
 * the layout is inflated, then switches its patch and badge images to match the cell's UI state.
 * getLayoutResource names the layout the cell is built from. onFinishInflate wires the views by
 * id, and setUIState picks a base patch and badge drawable pair for each state.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/** Static Table View Cell */
public class NCSavingsCardOffersGalleryClassicStaticTableCell extends LUStaticTableCellTemplate {

	// public
	// interface----------------------------------------------------------------

	public static int getLayoutResource() {
		// The layout must provide every id that bindViews looks up.
		return R.layout.nc_savingscard_offers_gallery_classic_static_table_cell;
	}

	public NCSavingsCardOffersGalleryClassicStaticTableCell(Context context) {
		super(context);
	}

	public NCSavingsCardOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCSavingsCardOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// LUStaticTableCellTemplate
	// overrides---------------------------------------------

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding waits until inflation finishes because the child views do not exist before then.
		bindViews();
	}

	@Override
	public void setUIState(LUTableCellTemplate.UIState uiState) {
		super.setUIState(uiState);

		final int backgroundImage;
		final int secondaryBackgroundImage;

		// Each known state sets the patch and the badge together. Any other state is logged as a
		// failure and returns before either image changes, so the cell keeps its previous images
		// even though the parent has already taken the new state.
		switch (uiState) {
			case UI_STATE_0:
				backgroundImage = R.drawable.nc_savingscard_offers_gallery_classic_static_table_cell_added_to_card_base_patch;
				secondaryBackgroundImage = R.drawable.nc_savingscard_offers_gallery_classic_static_table_cell_added_to_card_badge;
				break;

			case UI_STATE_1:
				backgroundImage = R.drawable.nc_savingscard_offers_gallery_classic_static_table_cell_add_to_card_base_patch;
				secondaryBackgroundImage = R.drawable.nc_savingscard_offers_gallery_classic_static_table_cell_add_to_card_badge;
				break;

			default:
				LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
				return;
		}

		setBackgroundImage(backgroundImage);
		setSecondaryBackgroundImage(secondaryBackgroundImage);
	}

	// private
	// methods------------------------------------------------------------------

	private void bindViews() {
		// Maps layout ids to template slots: image, title, subtitle, the pod_l1 detail line, the
		// value text, the patch and badge images, and the details button as the primary activation
		// control.
		setPrimaryImageView((ImageView) findViewById(R.id.pod_image));
		setPrimaryTextView((TextView) findViewById(R.id.pod_title));
		setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
		setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));
		setAttributeTextView((TextView) findViewById(R.id.pod_value));
		setBackgroundImageView(findViewById(R.id.pod_patch));
		setSecondaryBackgroundImageView((ImageView) findViewById(R.id.pod_badge));
		setPrimaryActivationButton(findViewById(R.id.button_details));
	}
}
