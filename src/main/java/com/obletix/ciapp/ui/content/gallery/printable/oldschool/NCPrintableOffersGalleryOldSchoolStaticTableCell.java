/*
 * A table cell view for the printable offers gallery that renders one of two UI states, clipped or
 * not clipped, through the template's view slots. When inflation finishes, onFinishInflate runs
 * bindViews, which looks up the child views from getLayoutResource's layout and registers them
 * with the template. setUIState depends on that binding, so it must only be called after
 * inflation, or mActionText is still null. Each state sets a background drawable, a text color for
 * the two action views, and a label string for the action text.
 */
package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCPrintableOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    /**
     * Assigned only in bindViews, where it is also registered as the secondary activation button.
     */
    private TextView mActionText;

    public NCPrintableOffersGalleryOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    public NCPrintableOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NCPrintableOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Gives the layout whose view ids bindViews looks up, so an inflater can build this cell
     * without an instance.
     */
    public static int getLayoutResource() {
        return R.layout.nc_printable_offers_gallery_oldschool_static_table_cell;
    }

    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	@Override
	public void setUIState(LUTableCellTemplate.UIState state) {
		super.setUIState(state);

		int backgroundImageResId;
        int primaryTextColor;
        int displayTextResId;

		// UI_STATE_0 gets the checked background, white action text and the "clipped" label, while
		// UI_STATE_1 gets the unchecked background, the style guide legend color and the "clip"
		// label.
		switch (state) {
		case UI_STATE_0:
            backgroundImageResId = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_checked;
            primaryTextColor = Color.WHITE;
            displayTextResId = R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clipped;
			break;

		case UI_STATE_1:
            backgroundImageResId = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_unchecked;
            primaryTextColor = NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor();
            displayTextResId = R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip;
			break;

		default:
			// Any other state logs an assertion and returns before anything is applied, so the
			// views keep whatever super.setUIState left.
			LFLog.assertFail("LUFramework", "Invalid cell ui state: " + state.toString());
			return;
		}

		setBackgroundImage(backgroundImageResId);
		// The title always uses the legend color, whatever the state. Only the activation button
		// and the action label follow primaryTextColor.
		getPrimaryTextView().setTextColor(NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor());
		((TextView) getPrimaryActivationButton()).setTextColor(primaryTextColor);
		mActionText.setText(displayTextResId);
        mActionText.setTextColor(primaryTextColor);
	}

	private void bindViews() {
		setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
		setPrimaryTextView((TextView) findViewById(R.id.pod_title));
		setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
		setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));
		setBackgroundImageView(findViewById(R.id.pod_background));
		setPrimaryActivationButton(findViewById(R.id.button_details));
		mActionText = (TextView) findViewById(R.id.pod_action_label);
		// The same view is stored in mActionText so setUIState can change its text and color
		// directly.
		setSecondaryActivationButton(mActionText);
	}
}
