/*
 * Header row view for the search chooser. After inflation, onFinishInflate links the layout's
 * image and text children to the template's primary slots. The chooser's bindHeaderView then sets
 * the header string and the search icon. getLayoutResource gives the layout the chooser uses for
 * both normal and drop-down headers.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableHeader extends LUStaticTableCellTemplate {

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableHeader(Context context) {
        super(context);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Static
    public static int getLayoutResource() {
        return R.layout.nc_couponcode_offers_gallery_oldschool_search_chooser_table_header;
    }

    /**
     * The lookups use the ids image and text, which the header layout must contain for the slots
     * to be set.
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
