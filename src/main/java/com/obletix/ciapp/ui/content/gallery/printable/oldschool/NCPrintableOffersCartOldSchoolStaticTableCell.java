package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * This class handles a cell for use in the printable offers cart list.
 */
public class NCPrintableOffersCartOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    /**
     * Must be a FrameLayout because the selection highlight is drawn as its foreground.
     */
    private FrameLayout mContainer;

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     */
    public NCPrintableOffersCartOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     * @param attrs - a set of attributes to use when inflating an object from XML.
     */
    public NCPrintableOffersCartOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     * @param attrs - a set of attributes to use when inflating an object from XML.
     * @param defStyle - a default style to apply to this object.
     */
    public NCPrintableOffersCartOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return - the id for this template's layout XML definition.
     */
    public static int getLayoutResource() {
        // The layout must contain every id that bindViews looks up.
        return R.layout.nc_printable_offers_cart_oldschool_static_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views only exist after inflation has finished, so binding happens here.
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {

        super.setUIState(uiState);

        Drawable foregroundImage;

        switch (uiState) {
            case UI_STATE_0:
                foregroundImage = null;
                break;

            case UI_STATE_1:
                foregroundImage = getResources().getDrawable(
                        R.drawable.nc_printable_offers_cart_oldschool_fragment_list_selection_highlight
                );
                break;

            // An unknown state is reported and returns early. By then the base class has applied
            // the state, but the colors and overlay are unchanged.
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                return;
        }

        int textColor = NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor();
        getPrimaryTextView().setTextColor(textColor);
        getDetailDescriptionTextView().setTextColor(textColor);
        mContainer.setForeground(foregroundImage);
    }

    private void bindViews() {
        setPrimaryImageView((ImageView)findViewById(R.id.pod_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setDetailDescriptionTextView((TextView)findViewById(R.id.pod_l1));
        setAttributeTextView((TextView)findViewById(R.id.pod_expiration));
        setBackgroundImageView(findViewById(R.id.clipped_offer_layout));
        // The cast fails if the view with this id in the layout is not a FrameLayout.
        mContainer = (FrameLayout)findViewById(R.id.clipped_cart_cell_layout);
    }
}
