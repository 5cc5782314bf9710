/*
 * Table cell for the old-school offers gallery that binds its layout's image, text and button
 * views to the cell template and restyles itself when its UI state changes. The state picks the
 * wallet button drawable, while the action label and the inactive background colour are set the
 * same way for every state. Views are bound once in onFinishInflate, so setUIState relies on that
 * having run.
 */
package com.obletix.ciapp.ui.content.gallery.showandsave.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCShowAndSaveOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    private TextView mActionText;

    public NCShowAndSaveOffersGalleryOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    public NCShowAndSaveOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCShowAndSaveOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_showandsave_offers_gallery_oldschool_static_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        super.setUIState(uiState);
        int podActionBackgroundColorResId = R.color.nc_showandsave_offers_gallery_pod_action_color_inactive;

        ((ImageView) this.getSecondaryActivationButton()).setImageResource(getWalletButton(uiState));
        mActionText.setText(R.string.nc_showandsave_offers_gallery_oldschool_action_view_coupon);
        
        View podActionBackgroundView = findViewById(R.id.pod_action_background);
        podActionBackgroundView.setBackgroundColor(getResources().getColor(podActionBackgroundColorResId));
    }

    /**
     * Maps the four template states to the drawables named for downloading the wallet app (0),
     * loading the offer to the wallet (1) and viewing it in the wallet (2); state 3 maps to 0.
     */
    protected int getWalletButton(UIState uiState) {
        int walletButtonResId = -1;
        switch (uiState) {
            case UI_STATE_0:
                walletButtonResId = R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_download_app_wallet_button;
                break;
            case UI_STATE_1:
                walletButtonResId = R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_loadto_wallet_button;
                break;
            case UI_STATE_2:
                walletButtonResId = R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_viewin_wallet_button;
                break;
            case UI_STATE_3:
                walletButtonResId = 0;
                break;
            default:
            	// Any other state logs a failed assertion and returns the initial -1 unchanged.
            	LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
            	break;
        }

        return walletButtonResId;
    }

    private void bindViews() {
        // Binds the Cell Parts with the template
    	setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
        setAttributeTextView((TextView) findViewById(R.id.pod_storeName));
        setSecondaryActivationButton((findViewById(R.id.wallet_button)));
        setPrimaryActivationButton(findViewById(R.id.offer_type));

        // mActionText is kept in a field because setUIState sets its text directly rather than
        // through the template.
        mActionText = (TextView) findViewById(R.id.pod_action_label);
    }

}
