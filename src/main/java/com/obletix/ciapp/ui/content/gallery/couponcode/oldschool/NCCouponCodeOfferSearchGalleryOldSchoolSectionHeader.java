/*
 * A plain table section header for the coupon code search gallery that takes its layout from
 * getLayoutResource. After inflation it hands its title TextView to the superclass through
 * setSectionTitleTextView, and it ignores the section attribute.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCCouponCodeOfferSearchGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    public NCCouponCodeOfferSearchGalleryOldSchoolSectionHeader(Context context) {
        super(context);
    }

    public NCCouponCodeOfferSearchGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeOfferSearchGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_couponcode_offer_search_gallery_oldschool_section_header;
    }

    @Override
    public void setSectionAttribute(String sectionAttribute) {
        // Nothing to do ...
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation has finished, so the title view is bound here
        // rather than in the constructors.
        bindViews();
    }

    private void bindViews() {
        setSectionTitleTextView((TextView) findViewById(R.id.header_section_title));
    }
}
