/*
 * Table cell wrapping one Button whose text and click listener the owner sets. The button is found
 * in onFinishInflate through bindViews, so it is usable only after the cell is inflated from
 * getLayoutResource's layout. The shown-state methods report false and ignore requests, so no show
 * or hide handling happens in this cell.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCAccountCardLinkedOldSchoolButtonCell extends LUTableCellTemplate {

    /**
     * The three constructors forward to the superclass, covering creation in code and from XML
     * with or without a style.
     */
    public NCAccountCardLinkedOldSchoolButtonCell(Context context) {
        super(context);
    }

    public NCAccountCardLinkedOldSchoolButtonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCAccountCardLinkedOldSchoolButtonCell(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean getShownState() {
        // Always false, whatever setShownState was called with.
        return false;
    }

    @Override
    public void setShownState(boolean shown, boolean animate) {

    }

    @Override
    public void setShownState(boolean shown, boolean animate, long delayMillis) {

    }

    public static int getLayoutResource() {
        return R.layout.nc_account_oldschool_cardlinked_fragment_table_button_cell;
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Fields
    ///////////////////////////////////////////////////////////////////////////

    private Button mButton;

    // endregion Fields

    ///////////////////////////////////////////////////////////////////////////
    // region Getters and Setters
    ///////////////////////////////////////////////////////////////////////////

    public void setButtonText(String text) {
        // Throws NullPointerException if called before onFinishInflate has run bindViews, since
        // mButton is still null then.
        mButton.setText(text);
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        mButton.setOnClickListener(onClickListener);
    }

    // endregion Getters and Setters

    ///////////////////////////////////////////////////////////////////////////
    // region Inflating
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super so the inflated children exist; without this call mButton stays null.
        bindViews();
    }

    public void bindViews() {
        // The layout must hold a Button with id button, otherwise mButton is null and both setters
        // fail.
        mButton = (Button) findViewById(R.id.button);
    }

    // endregion Inflating
}
