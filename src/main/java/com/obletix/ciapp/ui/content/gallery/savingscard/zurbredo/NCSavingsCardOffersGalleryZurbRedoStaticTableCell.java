package com.obletix.ciapp.ui.content.gallery.savingscard.zurbredo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Gallery cell whose action row has an icon, a label and a colored background. All three are
 * chosen by the two UI states.
 */
public class NCSavingsCardOffersGalleryZurbRedoStaticTableCell extends LUStaticTableCellTemplate {
    private TextView mActionText;
    private View mPodActionBackground;

    public NCSavingsCardOffersGalleryZurbRedoStaticTableCell(Context context) {
        super(context);
    }

    public NCSavingsCardOffersGalleryZurbRedoStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCSavingsCardOffersGalleryZurbRedoStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_savingscard_offers_gallery_zurbredo_static_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits for inflation. A cell not inflated from getLayoutResource keeps
        // mActionText and mPodActionBackground null, and setUIState would then throw
        // NullPointerException.
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        // This runs first, so the action row values below replace any the template set for the
        // state.
        super.setUIState(uiState);

        // The icon goes to the left of the label, and the other three sides are cleared.
        mActionText.setCompoundDrawablesWithIntrinsicBounds(getPodActionIcon(uiState), null, null, null);
        mActionText.setText(getActionText(uiState));
        mPodActionBackground.setBackgroundColor(getPodActionBackgroundColor(uiState));
    }

    /**********************************************************************************
     * View Helper Methods
     **********************************************************************************/

    /**
     * Return the Android color to use for the offer action background
     * based on the LUTableCellTemplate.UIState
     *
     * @param uiState
     *      the LUTableCellTemplate.UIState used to determine what the offer
     *      action background's color should be
     */
    protected int getPodActionBackgroundColor(LUTableCellTemplate.UIState uiState) {
        // Gray is the fallback color for unknown states.
        int actionBackgroundColor = Color.GRAY;
        int actionBackgroundColorResource = -1;

        switch (uiState) {
            case UI_STATE_0:
                actionBackgroundColorResource = R.color.nc_savingscard_podstyle_inactive_color;
                break;
            case UI_STATE_1:
                actionBackgroundColorResource = R.color.nc_savingscard_podstyle_active_color;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        // -1 means no color resource was chosen, so the resource lookup is skipped and gray is
        // returned.
        if (actionBackgroundColorResource != -1) {
            actionBackgroundColor = getResources().getColor(actionBackgroundColorResource);
        }

        return actionBackgroundColor;
    }

    /**
     * Return the string resource to use as the offer's action text based on
     * the LUTableCellTemplate.UIState
     *
     * @param uiState
     *      the LUTableCellTemplate.UIState used to determine what the offer
     *      action text should show
     */
    protected int getActionText(LUTableCellTemplate.UIState uiState) {
        // Unknown states fail the assertion and return -1.
        int actionText = -1;

        switch (uiState) {
            case UI_STATE_0:
                actionText = R.string.nc_savingscard_offers_gallery_zurbredo_static_table_cell_add_to_card;
                break;
            case UI_STATE_1:
                actionText = R.string.nc_savingscard_offers_gallery_zurbredo_static_table_cell_added_to_card;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        return actionText;
    }

    /**
     * Return the drawable to use as the icon for the action text of the offer based
     * on the LUTableCellTemplate.UIState
     *
     * @param uiState
     *      the LUTableCellTemplate.UIState used to determine what the icon should look
     *      like on the offer
     */
    protected Drawable getPodActionIcon(LUTableCellTemplate.UIState uiState) {
        // The plus icon is the default, so UI_STATE_0 and unknown states both show it. Only
        // UI_STATE_1 switches to the checkmark.
        int actionIcon = R.drawable.nc_pod_plus_icon;

        switch (uiState) {
            case UI_STATE_0:
                break;
            case UI_STATE_1:
                actionIcon = R.drawable.nc_pod_checkmark_icon;
                break;
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                break;
        }

        return getResources().getDrawable(actionIcon);
    }

    /**********************************************************************************
     * Private Helper Methods
     **********************************************************************************/

    private void bindViews() {
        setPrimaryImageView((ImageView)findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setSecondaryTextView((TextView)findViewById(R.id.pod_subtitle));
        setDetailDescriptionTextView((TextView)findViewById(R.id.pod_l1));
        // No background image view is bound for this cell. The action background color shows the
        // state instead.
        setPrimaryActivationButton(findViewById(R.id.button_details));
        mPodActionBackground = findViewById(R.id.pod_action_background);
        mActionText = (TextView)findViewById(R.id.pod_action_label);
    }
}
