/*
 * Section header view for the old-school offers gallery table. After inflation it finds its title
 * and summary text views by id and hands them to the header template, which uses them from then
 * on. getLayoutResource tells callers which layout to inflate.
 */
package com.obletix.ciapp.ui.content.gallery.showandsave.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCShowAndSaveOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    public NCShowAndSaveOffersGalleryOldSchoolSectionHeader(Context context) {
        super(context);
    }

    public NCShowAndSaveOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCShowAndSaveOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_showandsave_offers_gallery_oldschool_section_header;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits for onFinishInflate because the child views exist only once inflation is
        // done.
        bindViews();
    }

    private void bindViews() {
        // Template parts
        setSectionTitleTextView((TextView) findViewById(R.id.header_section_title));
        setSectionAttributeTextView((TextView) findViewById(R.id.header_section_summary));
    }
    
}
