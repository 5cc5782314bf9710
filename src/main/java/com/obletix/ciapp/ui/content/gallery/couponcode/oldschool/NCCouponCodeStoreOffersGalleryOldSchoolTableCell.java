/*
 * A static table cell for coupon offers that wires its subviews after inflation and relabels its
 * action area whenever its UI state changes. bindViews registers the image, title, subtitle,
 * attribute text and activation views with the base cell. setUIState then picks a type label, an
 * action label, a color and an icon for each of three states.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCCouponCodeStoreOffersGalleryOldSchoolTableCell extends LUStaticTableCellTemplate {

    /**
     * Set in bindViews after inflation, and used by every setUIState call after that.
     */
    private TextView mActionText;

    public NCCouponCodeStoreOffersGalleryOldSchoolTableCell(Context context) {
        super(context);
    }

    public NCCouponCodeStoreOffersGalleryOldSchoolTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeStoreOffersGalleryOldSchoolTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout this cell is inflated from.
     */
    public static int getLayoutResource() {
        return R.layout.nc_couponcode_store_offers_gallery_oldschool_table_cell;
    }

    /*
     * Overrides
     */

    @Override
    protected void onFinishInflate() {

        // Child views exist only after inflation, so bindViews must run here before setUIState can
        // use mActionText.
        super.onFinishInflate();

        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {

        // The base state is set first, even for an invalid state that returns below without
        // relabelling.
        super.setUIState(uiState);

        final int actionColor;
        final int actionLabel;
        final int actionIcon;
        final int typeLabel;

        // All three states share the inactive color and the plus icon and differ only in their
        // labels. UI_STATE_0 means tap to save, UI_STATE_1 means get code, and UI_STATE_2 means
        // use offer.
        switch (uiState) {
            case UI_STATE_0:
                actionColor = R.color.nc_couponcode_offers_gallery_pod_action_color_inactive;
                actionIcon = R.drawable.nc_pod_plus_icon;
                actionLabel = R.string.nc_couponcode_store_offers_gallery_oldschool_table_cell_tap_to_save;
                typeLabel = R.string.nc_couponcode_type_tap_to_save;
                break;
            case UI_STATE_1:
                actionColor = R.color.nc_couponcode_offers_gallery_pod_action_color_inactive;
                actionIcon = R.drawable.nc_pod_plus_icon;
                actionLabel = R.string.nc_couponcode_store_offers_gallery_oldschool_table_cell_get_code;
                typeLabel = R.string.nc_couponcode_type_get_code;
                break;
            case UI_STATE_2:
                actionColor = R.color.nc_couponcode_offers_gallery_pod_action_color_inactive;
                actionIcon = R.drawable.nc_pod_plus_icon;
                actionLabel = R.string.nc_couponcode_store_offers_gallery_oldschool_table_cell_use_offer;
                typeLabel = R.string.nc_couponcode_type_use_offer;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                // The early return leaves the labels from the previous state in place.
                return;
        }

        View actionBackground = findViewById(R.id.pod_action_background);
        actionBackground.setBackgroundColor(getResources().getColor(actionColor));

        TextView typeText = (TextView) findViewById(R.id.offer_type);
        typeText.setText(typeLabel);

        mActionText.setText(actionLabel);
        // The icon is drawn at its intrinsic size to the left of the action label.
        mActionText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(actionIcon), null, null, null);
    }

    /*
     * Private Methods
     */

    private void bindViews() {
        setPrimaryImageView((ImageView) this.findViewById(R.id.pod_primary_image));
        // The offer type view is also the primary activation button, so tapping the type label
        // activates the cell. setUIState sets its text.
        setPrimaryActivationButton(this.findViewById(R.id.offer_type));
        setPrimaryTextView((TextView) this.findViewById(R.id.pod_title));
        setSecondaryTextView((TextView) this.findViewById(R.id.pod_subtitle));
        // The store name view serves as the cell's attribute text view.
        setAttributeTextView((TextView) this.findViewById(R.id.pod_storeName));
        mActionText = (TextView) this.findViewById(R.id.pod_action_label);
    }
}
