/*
 * Draws a static table cell for an offer in the savings-card gallery, and its look switches
 * between two UI states. When inflation finishes, onFinishInflate binds the layout's views into
 * the template's slots and keeps the action label in a field. setUIState then asks three helper
 * methods for the background drawable, the text color and the action string for the new state. The
 * title always gets the style guide legend color, while the activation button and the action label
 * share the color that depends on the state.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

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

public class NCSavingsCardOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {
    /**
     * Label that shows the add or added text. It is bound in bindViews and recolored together with
     * the activation button on each state change.
     */
    private TextView mActionText;

    public NCSavingsCardOffersGalleryOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    public NCSavingsCardOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCSavingsCardOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout this cell is inflated from; bindViews expects it to contain each of the pod ids it
     * looks up.
     */
    public static int getLayoutResource() {
        return R.layout.nc_savingscard_offers_gallery_oldschool_static_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super so the inflated children already exist; setUIState relies on
        // mActionText having been bound here first.
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        super.setUIState(uiState);

        setBackgroundImage(getBackgroundImage(uiState));
        // The title color does not depend on the state, so only the button and the action label
        // change color.
        getPrimaryTextView().setTextColor(NCStyleGuide.getInstance().getSavingsCardOffersGalleryLegendColor());

        // For example, UI_STATE_0 gives the legend color and UI_STATE_1 keeps white.
        int textColor = getTextColor(uiState);
        ((TextView)getPrimaryActivationButton()).setTextColor(textColor);
        mActionText.setText(getActionText(uiState));
        mActionText.setTextColor(textColor);
    }

    /**********************************************************************************
     * View Helper Methods
     **********************************************************************************/

    protected int getBackgroundImage(LUTableCellTemplate.UIState uiState) {
        // UI_STATE_0 maps to the unchecked green drawable and UI_STATE_1 to the checked one; any
        // other state logs an assertion and returns -1.
        int backgroundImg = -1;

        switch (uiState) {
            case UI_STATE_0:
                backgroundImg = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_green_unchecked;
                break;
            case UI_STATE_1:
                backgroundImg = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_green_checked;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        return backgroundImg;
    }

    protected int getTextColor(LUTableCellTemplate.UIState uiState) {
        // White is the default and is kept for UI_STATE_1, so only the unchecked state takes the
        // legend color.
        int textColor = Color.WHITE;

        switch (uiState) {
            case UI_STATE_0:
                textColor = NCStyleGuide.getInstance().getSavingsCardOffersGalleryLegendColor();
                break;
            case UI_STATE_1:
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        return textColor;
    }

    protected int getActionText(LUTableCellTemplate.UIState uiState) {
        // UI_STATE_0 yields the add-to-card string and UI_STATE_1 the added-to-card string, and
        // setUIState passes it to setText as a resource id.
        int actionText = -1;

        switch (uiState) {
            case UI_STATE_0:
                actionText = R.string.nc_savingscard_offers_gallery_oldschool_static_table_cell_add_to_card;
                break;
            case UI_STATE_1:
                actionText = R.string.nc_savingscard_offers_gallery_oldschool_static_table_cell_added_to_card;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        return actionText;
    }

    /**********************************************************************************
     * Private Helper Methods
     **********************************************************************************/

    private void bindViews() {
        // Each lookup is cast to ImageView or TextView, so a layout that used another view type
        // under one of these ids would throw ClassCastException.
        setPrimaryImageView((ImageView)findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setSecondaryTextView((TextView)findViewById(R.id.pod_subtitle));
        setDetailDescriptionTextView((TextView)findViewById(R.id.pod_l1));
        setBackgroundImageView(findViewById(R.id.pod_background));
        // The details button is stored as the activation button, and setUIState later casts it to
        // TextView to color its text.
        setPrimaryActivationButton(findViewById(R.id.button_details));
        mActionText = (TextView)findViewById(R.id.pod_action_label);
    }
}
