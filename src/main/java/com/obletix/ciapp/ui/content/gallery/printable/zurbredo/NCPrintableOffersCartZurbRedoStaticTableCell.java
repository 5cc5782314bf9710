package com.obletix.ciapp.ui.content.gallery.printable.zurbredo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Cell template used for printable cart
 * This loads a static table cell xml/layout with necessary components
 * See discussion in {@link LUStaticTableCellTemplate}
 */
public class NCPrintableOffersCartZurbRedoStaticTableCell extends LUStaticTableCellTemplate {
    /**
     * This frame's foreground draws the selection highlight over the cell.
     */
    private FrameLayout mContainer;

    public NCPrintableOffersCartZurbRedoStaticTableCell(Context context) {
        super(context);
    }

    public NCPrintableOffersCartZurbRedoStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCPrintableOffersCartZurbRedoStaticTableCell(Context context, AttributeSet attrs,
                                                        int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    //todo:ciandroid move to a different layer of abstraction
    public static int getLayoutResource() {
        return R.layout.nc_printable_offers_cart_zurbredo_static_table_cell;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after super.onFinishInflate so the layout's children exist when they are
        // looked up.
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        super.setUIState(uiState);

        Drawable foregroundImage = null;

        // UI_STATE_0 clears the highlight and UI_STATE_1 shows it. Any other state asserts and
        // returns without touching the foreground, so the previous highlight stays.
        switch (uiState) {
            case UI_STATE_0: {
                foregroundImage = null; // clear
            } break;

            case UI_STATE_1: {
                //todo:ciandroid move this to another layer for selections
                foregroundImage = getResources().getDrawable(R.drawable.nc_printable_offers_cart_oldschool_fragment_list_selection_highlight);
            } break;

            default: {
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
            } return;
        }

        mContainer.setForeground(foregroundImage);
    }

    /**
     * Bind views need to be bound to references incrementally add views here and
     * in the property
     */
    private void bindViews() {
        setPrimaryImageView((ImageView) findViewById(R.id.pod_image));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));
        setAttributeTextView((TextView) findViewById(R.id.pod_expiration));
        setBackgroundImageView(findViewById(R.id.clipped_offer_layout));
        // mContainer must be bound before setUIState runs, since setUIState uses it without a null
        // check.
        mContainer = (FrameLayout) findViewById(R.id.clipped_cart_cell_layout);
    }
}
