/*
 * Binds the views of a static table cell in the savings-card offer cart into the template's image,
 * title, description, attribute and background slots once layout inflation finishes. It overrides
 * no UI state handling and leaves that to the template.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.zurbredo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCSavingsCardOffersCartZurbRedoStaticTableCell extends LUStaticTableCellTemplate {
    public NCSavingsCardOffersCartZurbRedoStaticTableCell(Context context) {
        super(context);
    }

    public NCSavingsCardOffersCartZurbRedoStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCSavingsCardOffersCartZurbRedoStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout this cell is inflated from; it must contain each id that bindViews looks up.
     */
    public static int getLayoutResource() {
        return R.layout.nc_savingscard_offers_cart_zurbredo_static_table_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after super so the children exist before they are looked up.
        bindViews();
    }

    /**********************************************************************************
     * Private Helper Methods
     **********************************************************************************/

    private void bindViews() {
        setPrimaryImageView((ImageView)findViewById(R.id.pod_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setDetailDescriptionTextView((TextView)findViewById(R.id.pod_l1));
        // The expiration label fills the template's attribute slot.
        setAttributeTextView((TextView)findViewById(R.id.pod_expiration));
        // The clipped-offer container, not a separate image view, serves as the background view.
        setBackgroundImageView(findViewById(R.id.clipped_offer_layout));
    }
}
