/*
 * Section header view for the gallery table. Once inflated from its layout, it hands its title and
 * summary text views to the base template, so the base template's section title and attribute
 * setters fill them.
 */
package com.obletix.ciapp.ui.content.gallery.local.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCLocalOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    public NCLocalOffersGalleryOldSchoolSectionHeader(Context context) {
        super(context);
    }

    public NCLocalOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public NCLocalOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attributes,
                                                      int defStyle) {
        super(context, attributes, defStyle);
    }

    /**
     * The layout resource this header is inflated from.
     */
    public static int getLayoutResource() {
        return R.layout.nc_local_offers_gallery_oldschool_section_header;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only after inflation has finished, so they are looked up here
        // rather than in the constructors.
        bindViews();
    }

    private void bindViews() {
        setSectionTitleTextView((TextView) findViewById(R.id.header_section_title));
        setSectionAttributeTextView((TextView) findViewById(R.id.header_section_summary));
    }

}
