/*
 * Offer cell with an image, title, subtitle, store name, an offer-type label that serves as the
 * primary activation button, and an action label with an icon. onFinishInflate links these views
 * to the template slots and keeps the action label in a field. setUIState maps each of three UI
 * states to an action text and an offer-type text. The background colour and icon are the same for
 * all three states. Any other state logs an assertion failure and leaves the views unchanged.
 * setUIState reads mActionText, so it needs inflation to have finished.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCCouponCodeTopOffersGalleryOldSchoolTableCell extends LUStaticTableCellTemplate {

    /**
     * The action label has no template slot, so it is held here. It stays null until bindViews
     * runs.
     */
    private TextView mActionText;

    public NCCouponCodeTopOffersGalleryOldSchoolTableCell(Context context) {
        super(context);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Static
    public static int getLayoutResource() {
        return R.layout.nc_couponcode_top_offers_gallery_oldschool_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        super.setUIState(uiState);

        int offerTypeStringId;
        // The colour and icon are fixed to the inactive colour and the plus icon for every state.
        // Only the two strings vary.
        int podActionBackgroundColorResId = R.color.nc_couponcode_offers_gallery_pod_action_color_inactive;

        int actionText;
        int podActionIconResId = R.drawable.nc_pod_plus_icon;

        // For example, UI_STATE_1 sets the action label to the get-code text and the offer-type
        // label to the get-code type.
        switch(uiState) {
            case UI_STATE_0:
            {
                actionText = R.string.nc_couponcode_top_offers_gallery_oldschool_table_cell_tap_to_save;
                offerTypeStringId = R.string.nc_couponcode_type_tap_to_save;

                break;
            }

            case UI_STATE_1:
            {
                actionText = R.string.nc_couponcode_top_offers_gallery_oldschool_table_cell_get_code;
                offerTypeStringId = R.string.nc_couponcode_type_get_code;

                break;
            }

            case UI_STATE_2:
            {
                actionText = R.string.nc_couponcode_top_offers_gallery_oldschool_table_cell_use_offer;
                offerTypeStringId = R.string.nc_couponcode_type_use_offer;

                break;
            }

            // By this point the superclass has already applied uiState. Only this cell's own views
            // are skipped.
            default:
            {
                String tag = "LUFramework";
                String message = "Invalid cell ui state: " + uiState.toString();
                LFLog.assertFail(tag, message);

                return;
            }
        }

        // These views are looked up on each call. The layout must contain pod_action_background
        // and offer_type, otherwise a NullPointerException is thrown.
        View podActionBackgroundView = this.findViewById(R.id.pod_action_background);

        Resources resources = this.getResources();
        int podActionBackgroundColor = resources.getColor(podActionBackgroundColorResId);
        podActionBackgroundView.setBackgroundColor(podActionBackgroundColor);

        TextView offerTypeTextView = (TextView)this.findViewById(R.id.offer_type);
        offerTypeTextView.setText(offerTypeStringId);

        Drawable podActionIcon = resources.getDrawable(podActionIconResId);
        // Sets the icon on the left side at its intrinsic size and clears the other three sides.
        mActionText.setCompoundDrawablesWithIntrinsicBounds(podActionIcon, null, null, null);

        mActionText.setText(actionText);
    }

    private void bindViews() {
        ImageView primaryImageView = (ImageView) this.findViewById(R.id.pod_primary_image);
        this.setPrimaryImageView(primaryImageView);

        // The offer-type label also serves as the primary activation button.
        View offerTypeTextView = this.findViewById(R.id.offer_type);
        this.setPrimaryActivationButton(offerTypeTextView);

        TextView titleTextView = (TextView) this.findViewById(R.id.pod_title);
        this.setPrimaryTextView(titleTextView);

        TextView subTitleTextView = (TextView) this.findViewById(R.id.pod_subtitle);
        this.setSecondaryTextView(subTitleTextView);

        TextView storeNameTextView = (TextView) this.findViewById(R.id.pod_storeName);
        this.setAttributeTextView(storeNameTextView);

        mActionText = (TextView) this.findViewById(R.id.pod_action_label);
    }

}
