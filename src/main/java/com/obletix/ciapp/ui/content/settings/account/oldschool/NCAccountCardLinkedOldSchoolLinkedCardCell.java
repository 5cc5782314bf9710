/*
 * Static table cell for a linked card row: after inflation it hands the TextView with id
 * linked_card_description to the base template as its primary text view, and getLayoutResource
 * names the layout to inflate.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCAccountCardLinkedOldSchoolLinkedCardCell extends LUStaticTableCellTemplate {

    public NCAccountCardLinkedOldSchoolLinkedCardCell(Context context) {
        super(context);
    }

    public NCAccountCardLinkedOldSchoolLinkedCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCAccountCardLinkedOldSchoolLinkedCardCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource() {
        return R.layout.nc_account_oldschool_cardlinked_fragment_table_linked_card_cell;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must follow super.onFinishInflate so the child views exist; if the id is
        // missing, null is passed to setPrimaryTextView.
        bindViews();
    }

    public void bindViews() {
        setPrimaryTextView((TextView) findViewById(R.id.linked_card_description));
    }
}
