/*
 * Plain section header template whose layout has a single title TextView. After inflation, the
 * title view is linked to the template's title slot. setSectionAttribute is overridden to do
 * nothing, so any attribute passed in is dropped and only the title is shown.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCCouponCodeTopOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    public NCCouponCodeTopOffersGalleryOldSchoolSectionHeader(Context context) {
        super(context);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeTopOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Static
    public static int getLayoutResource() {
        return R.layout.nc_couponcode_top_offers_gallery_oldschool_section_header;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
    }

    /**
     * Intentionally empty, so section attributes never reach this header's layout.
     */
    @Override
    public void setSectionAttribute(String sectionAttribute) {}

    private void bindViews() {
        TextView sectionTitleTextView = (TextView) findViewById(R.id.header_section_title);
        this.setSectionTitleTextView(sectionTitleTextView);
    }

}
