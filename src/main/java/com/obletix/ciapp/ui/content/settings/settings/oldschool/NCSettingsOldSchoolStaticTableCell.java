/*
 * A static settings row view: once it is inflated from its layout, it hands its image and label
 * views to the base cell, so setPrimaryImage and setPrimaryText can fill them.
 */
package com.obletix.ciapp.ui.content.settings.settings.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

public class NCSettingsOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

	public NCSettingsOldSchoolStaticTableCell(Context context) {
		super(context);
	}

	public NCSettingsOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCSettingsOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static int getLayoutResource(){
		return R.layout.nc_settings_oldschool_static_table_cell;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views can only be found after inflation has finished, so the lookup waits until
		// this point.
		bindViews();
	}

	private void bindViews(){
		setPrimaryImageView((ImageView) findViewById(R.id.image));
		setPrimaryTextView((TextView) findViewById(R.id.label));
	}

}
