/*
 * A list cell for the classic printable-offer gallery. Once inflated, it hands its layout's image,
 * text, patch, badge and details-button views to the template's setters. setUIState then swaps the
 * patch and badge drawables as a matched pair for the cell's state. UI_STATE_0 selects the
 * "clipped" pair and UI_STATE_1 the "clip" pair.
 */
package com.obletix.ciapp.ui.content.gallery.printable.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Static table cell model for the printable offers Gallery classic version.
 */
public class NCPrintableOffersGalleryClassicStaticTableCell extends LUStaticTableCellTemplate {

    ///////////////////////////////// Constructor Methods /////////////////////////////

    // region Constructor Methods

    /**
     * {@inheritDoc}
     */
    public NCPrintableOffersGalleryClassicStaticTableCell(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public NCPrintableOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public NCPrintableOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion

    ///////////////////////////////// Public Static Methods ///////////////////////////

    // region Public Static Methods

    /**
     * @return the layout resource for this view.
     */
    public static int getLayoutResource() { return R.layout.nc_printable_offers_gallery_classic_static_table_cell; }

    // endregion

    ///////////////////////////////// Overridden Methods ///////////////////////////////

    // region Overridden Methods

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until after inflation because the child views do not exist earlier, so
        // findViewById would return null from a constructor.
        this.bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState uiState) {
        // The state goes to the template before the switch, so even a state rejected below has
        // already been applied there.
        super.setUIState(uiState);

        int backgroundImage;
        int secondaryBackgroundImage;
        // Each case sets both locals together, so the patch and badge always come from the same
        // state.
        switch (uiState) {
            case UI_STATE_0:
                backgroundImage =
                        com.obletix.ciapp.R.drawable.nc_printable_offers_gallery_classic_static_table_cell_clipped_base_patch;
                secondaryBackgroundImage =
                        com.obletix.ciapp.R.drawable.nc_printable_offers_gallery_classic_static_table_cell_clipped_badge;
                break;

            case UI_STATE_1:
                backgroundImage =
                        com.obletix.ciapp.R.drawable.nc_printable_offers_gallery_classic_static_table_cell_clip_base_patch;
                secondaryBackgroundImage =
                        com.obletix.ciapp.R.drawable.nc_printable_offers_gallery_classic_static_table_cell_clip_badge;
                break;

            // Any other state is logged and the method returns, leaving the current drawables in
            // place; the return also keeps the two locals from being read while unassigned.
            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + uiState.toString());
                return;
        }
        setBackgroundImage(backgroundImage);
        setSecondaryBackgroundImage(secondaryBackgroundImage);
    }

    // endregion

    ///////////////////////////////// Private Methods /////////////////////////////////

    // region Private Methods

    /**
     * Binds view elements from the layout to fields in this object.
     */
    private void bindViews() {
        // These ids must exist in the layout from getLayoutResource(), and the casts throw
        // ClassCastException if a view there is of another type; the patch and details button are
        // passed as plain Views.
        setPrimaryImageView((ImageView)findViewById(R.id.pod_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setSecondaryTextView((TextView)findViewById(R.id.pod_subtitle));
        setDetailDescriptionTextView((TextView)findViewById(R.id.pod_l1));
        setAttributeTextView((TextView)findViewById(R.id.pod_value));
        setBackgroundImageView(findViewById(R.id.pod_patch));
        setSecondaryBackgroundImageView((ImageView)findViewById(R.id.pod_badge));
        setPrimaryActivationButton(findViewById(R.id.button_details));
    }

    // endregion
}
