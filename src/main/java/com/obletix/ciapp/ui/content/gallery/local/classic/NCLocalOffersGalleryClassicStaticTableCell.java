package com.obletix.ciapp.ui.content.gallery.local.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Cell to represent data in the LOC offers gallery
 */
public class NCLocalOffersGalleryClassicStaticTableCell
        extends LUStaticTableCellTemplate {


    /*******************************************************************************************************************
    *
    * Public
    *
    ******************************************************************************************************************/


    /*******************************************************************************************************************
    * Public static utility methods
    ******************************************************************************************************************/

    /**
     * Generate layout resource id for this cell
     *
     * @return the cell's layout resource id
     */
    public static int getLayoutResource(){return R.layout.nc_local_offers_gallery_classic_static_table_cell;};



    /*******************************************************************************************************************
    * Public overrides
    ******************************************************************************************************************/

    /**
     * Constructor for view creation that takes only a context
     *
     * @param context the parent context
     */
    public NCLocalOffersGalleryClassicStaticTableCell(Context context){
        // For cells created in code. onFinishInflate, and so bindViews, runs only when the cell is
        // inflated from the layout in getLayoutResource. A cell built with this constructor alone
        // has no views bound.
        super(context);
    };

    /**
     * @see #NCLocalOffersGalleryClassicStaticTableCell(android.content.Context)
     * @param context see above base implementation
     * @param attrs see above base implementation
     */
    public NCLocalOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs){
        // This is the constructor LayoutInflater uses when the cell is inflated from
        // getLayoutResource.
        super(context,attrs);
    };

    /**
     * @see #NCLocalOffersGalleryClassicStaticTableCell(android.content.Context)
     * @param context see above base implementation
     * @param attrs see above base implementation
     * @param defStyle  see above base implementation
     */
    public NCLocalOffersGalleryClassicStaticTableCell(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    };

    /**
     * After the view is inflated from an XML file, this callback will be called. We can get references to views
     * within the subtree of the class using this callback. Here we use the base superclass and then get references
     * to each of our custom view elements
     */
    @Override
    protected void onFinishInflate() {
        // Binding happens here because the child views from the XML layout exist only once
        // inflation has finished. The base class runs first, and bindViews then registers those
        // children with it.
        super.onFinishInflate();

        // Automatically bind view elements
        bindViews();
    }

    /**
     * Update the cell UI state
     *
     * @param newUIState the new state
     */
    @Override
    public void setUIState(LUTableCellTemplate.UIState newUIState) {
        // The base class handles the state change first. This override only swaps the background
        // patch.
        super.setUIState(newUIState);

        switch (newUIState) {
            // UI_STATE_0 is the only supported state. Any other state asserts and keeps the
            // previous background.
            case UI_STATE_0:
                // Base state
                setBackgroundImage(R.drawable.nc_local_offers_gallery_classic_static_table_cell_clip_base_patch);
                break;

            default:
                LFLog.assertFail("LUFramework", "Invalid cell ui state: " + newUIState.toString());
                break;

        }
    }



    /*******************************************************************************************************************
    *
    * Private
    *
    ******************************************************************************************************************/

    /**
     * Create references to the custom elements within the cells XML layout
     * Must be called in the onFinishInflate function
     */
    private void bindViews(){
        // Image
        setPrimaryImageView((ImageView) findViewById(R.id.pod_image));

        // Title
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));

        // Subtitle
        setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));

        // L1
        setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));

        // Value
        setAttributeTextView((TextView) findViewById(R.id.pod_value));

        // Background Patch
        setBackgroundImageView(findViewById(R.id.pod_patch));

        // Badge
        setSecondaryBackgroundImageView((ImageView) findViewById(R.id.pod_badge));

        // Details Button
        setPrimaryActivationButton(findViewById(R.id.button_details));
    }
}
