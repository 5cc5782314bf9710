package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

/**
 * 
 * Static table cell for the savings cart page.
 * 
 **/
public class NCSavingsCardOffersCartOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    // public
    // interface----------------------------------------------------------------

    /**
     * 
     * @return Layout resource id
     */
    public static int getLayoutResource() {
        // This layout must hold the five view ids bound in bindViews.
        return R.layout.nc_savingscard_offers_cart_oldschool_static_table_cell;
    }

    /**
     * 
     * Instantiates a new NC offers cart old school static table cell.
     * 
     * @param context
     *            the {@link Context}
     */
    public NCSavingsCardOffersCartOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    /**
     * 
     * Instantiates a new NC offers cart old school static table cell from XML.
     * 
     * @param context
     *            the {@link Context}
     * 
     * @param attrs
     *            the layout attributes defined in the XML
     */
    public NCSavingsCardOffersCartOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 
     * Instantiates a new NC offers cart old school static table cell from XML
     * with style.
     * 
     * @param context
     *            the {@link Context}
     * 
     * @param attrs
     *            the layout attributes defined in the XML
     * @param defStyle
     *            the style resource
     */
    public NCSavingsCardOffersCartOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // LUStaticTableCellTemplate
    // overrides---------------------------------------------

    @Override
    protected void onFinishInflate() {
        // Binding must come before the styling below, because getPrimaryTextView and
        // getDetailDescriptionTextView return the views that bindViews sets.
        super.onFinishInflate();
        bindViews();

        NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        // The title and description use the gallery legend color. The cart fragment also uses this
        // color for its toolbar background.
        int primarySecondaryColor = styleGuide.getSavingsCardOffersGalleryLegendColor();
        getPrimaryTextView().setTextColor(primarySecondaryColor);
        getDetailDescriptionTextView().setTextColor(primarySecondaryColor);
    }

    // private
    // methods------------------------------------------------------------------

    private void bindViews() {
        // Binds only image, title, description, expiration and background views. There is no
        // subtitle, badge or activation button like the gallery cells have.
        setPrimaryImageView((ImageView) findViewById(R.id.pod_image));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setDetailDescriptionTextView((TextView) findViewById(R.id.pod_l1));
        setAttributeTextView((TextView) findViewById(R.id.pod_expiration));
        // The clipped_offer_layout view is the target of the setBackgroundImage call in the cart
        // fragment's bindCellView.
        setBackgroundImageView(findViewById(R.id.clipped_offer_layout));
    }

}
