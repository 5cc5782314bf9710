/*
 * Row view for one merchant in the search chooser. After inflation, onFinishInflate links the
 * layout's image and text children to the template's primary slots, and the chooser's bindItemView
 * then fills them with the merchant's image URL and name. getLayoutResource supplies the layout
 * that the chooser inflates for each item row.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableCell extends LUStaticTableCellTemplate {

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableCell(Context context) {
        super(context);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Static
    public static int getLayoutResource() {
        // Used by the chooser's getItemLayoutResource for both normal and drop-down rows.
        return R.layout.nc_couponcode_offers_gallery_oldschool_search_chooser_table_cell;
    }

    /**
     * super runs first, and the child lookups run only once inflation is complete, so the children
     * exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
    }

    private void bindViews() {
        ImageView omnibarCellImageView = (ImageView) findViewById(R.id.image);
        this.setPrimaryImageView(omnibarCellImageView);

        TextView omnibarCellTextView = (TextView) findViewById(R.id.text);
        this.setPrimaryTextView(omnibarCellTextView);
    }

}
