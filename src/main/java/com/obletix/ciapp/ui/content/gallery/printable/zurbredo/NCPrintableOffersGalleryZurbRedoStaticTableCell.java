package com.obletix.ciapp.ui.content.gallery.printable.zurbredo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Cell template used for printable gallery
 * This loads a static table cell xml/layout with necessary components
 * See discussion in {@link LUStaticTableCellTemplate}
 */
public class NCPrintableOffersGalleryZurbRedoStaticTableCell extends LUStaticTableCellTemplate {
    // the action label for clip/unclip
    private TextView mActionText;

    // visual differentiation in the pod for clip/unclip
    private View mPodActionBackground;

    public NCPrintableOffersGalleryZurbRedoStaticTableCell(Context context) {
        super(context);
    }

    public NCPrintableOffersGalleryZurbRedoStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCPrintableOffersGalleryZurbRedoStaticTableCell(Context context, AttributeSet attrs,
                                                           int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    //todo:ciandroid move to a different layer of abstraction
    public static int getLayoutResource() {
        return R.layout.nc_printable_offers_gallery_zurbredo_static_table_cell;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        super.setUIState(uiState);

        // These defaults are the unclipped look, and UI_STATE_1 keeps them. UI_STATE_0 switches to
        // the clipped text, the active colour and the checkmark.
        int actionTextResId = R.string.nc_printable_offers_gallery_zurbredo_static_table_cell_clip; // default not clipped
        int podActionBackgroundColorResId = R.color.nc_printable_podstyle_inactive_color; // default not clipped
        int podActionIconResId = R.drawable.nc_pod_plus_icon; //default not clipped


        switch (uiState) {
            case UI_STATE_0: {
                actionTextResId = R.string.nc_printable_offers_gallery_zurbredo_static_table_cell_clipped;
                podActionBackgroundColorResId = R.color.nc_printable_podstyle_active_color;
                podActionIconResId = R.drawable.nc_pod_checkmark_icon;
            } break;

            case UI_STATE_1: {
                // nothing to do,
            } break;

            // An unknown state asserts and returns before any view changes, leaving the previous
            // appearance.
            default: {
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
            } return;
        }

        int podActionBackgroundColor = getResources().getColor(podActionBackgroundColorResId);
        mPodActionBackground.setBackgroundColor(podActionBackgroundColor);

        mActionText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(podActionIconResId), null, null, null);
        mActionText.setText(actionTextResId);
    }

    /**
     * Bind views need to be bound to references incrementally add views here and
     * in the property
     */
    private void bindViews() {
        // The details button becomes the primary activation and the action label the secondary
        // one, so the same label both shows the clip state and is a tap target.
        setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
        setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));
        setPrimaryActivationButton(findViewById(R.id.button_details));

        // Both views must be bound before setUIState, which uses them without null checks.
        mPodActionBackground = findViewById(R.id.pod_action_background);
        mActionText = (TextView) findViewById(R.id.pod_action_label);
        setSecondaryActivationButton(mActionText);

    }
}
