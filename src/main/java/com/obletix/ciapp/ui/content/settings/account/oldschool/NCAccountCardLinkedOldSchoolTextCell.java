/*
 * Static table cell showing the account email: once inflated, bindViews registers the
 * account_email TextView as the base template's primary text view, and the static
 * getLayoutResource names the layout to inflate for it.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCAccountCardLinkedOldSchoolTextCell extends LUStaticTableCellTemplate {

    public NCAccountCardLinkedOldSchoolTextCell(Context context) {
        super(context);
    }

    public NCAccountCardLinkedOldSchoolTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCAccountCardLinkedOldSchoolTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_account_oldschool_cardlinked_fragment_table_text_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must follow super.onFinishInflate; unless the cell comes from that layout, findViewById
        // finds no account_email view.
        bindViews();
    }

    public void bindViews() {
        setPrimaryTextView((TextView) findViewById(R.id.account_email));
    }
}
