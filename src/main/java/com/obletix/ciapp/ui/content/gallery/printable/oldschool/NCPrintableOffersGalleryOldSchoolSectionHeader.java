package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

/**
 * Section header for the printable offers gallery list, showing a title and a summary.
 */
public class NCPrintableOffersGalleryOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     */
    public NCPrintableOffersGalleryOldSchoolSectionHeader(Context context) {
        super(context);
    }

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     * @param attrs - a set of attributes to use when inflating an object from XML.
     */
    public NCPrintableOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of this object.
     *
     * @param context - an Android context object.
     * @param attrs - a set of attributes to use when inflating an object from XML.
     * @param defStyle - a default style to apply to this object.
     */
    public NCPrintableOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return - the id for this template's layout XML definition.
     */
    public static int getLayoutResource() {
        // The layout must contain the title and summary ids bound in bindViews.
        return R.layout.nc_printable_offers_gallery_oldschool_section_header;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views only exist after inflation has finished, so binding happens here.
        bindViews();
    }

    private void bindViews() {
        // The title view shows the section title. The summary view serves as the header's
        // attribute text.
        setSectionTitleTextView((TextView)findViewById(R.id.header_section_title));
        setSectionAttributeTextView((TextView)findViewById(R.id.header_section_summary));
    }
}
