/*
 * Plain section header for the card-linked table: after inflation it registers the TextView with
 * id title as the section title view, and setSectionAttribute is overridden to ignore its
 * argument.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

public class NCAccountCardLinkedOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    public NCAccountCardLinkedOldSchoolSectionHeader(Context context) {
        super(context);
    }

    public NCAccountCardLinkedOldSchoolSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCAccountCardLinkedOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_account_oldschool_cardlinked_fragment_table_section_header;
    }

    /**
     * The value passed in is dropped, so section attributes have no effect on this header.
     */
    @Override
    public void setSectionAttribute(String sectionAttribute) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Called after super so the inflated title view can be found.
        bindViews();
    }

    public void bindViews() {
        setSectionTitleTextView((TextView) findViewById(R.id.title));
    }
}
