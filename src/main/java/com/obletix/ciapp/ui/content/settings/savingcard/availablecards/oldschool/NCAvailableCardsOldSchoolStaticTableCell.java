package com.obletix.ciapp.ui.content.settings.savingcard.availablecards.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

/**
 * Ui class representing a Table Cell in the Available Cards List. It binds a single primary text view.
 */
public class NCAvailableCardsOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

    /**
     * Provides the layout resource id for this type
     * @return resource id
     */
    public static int getLayoutResource() {
        // The layout must contain a TextView with id label, because bindViews looks the primary
        // text view up by that id.
        return R.layout.nc_available_card_adapter_item_template;
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolStaticTableCell object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     */
    public NCAvailableCardsOldSchoolStaticTableCell(final Context context) {
        super(context);
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolStaticTableCell object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public NCAvailableCardsOldSchoolStaticTableCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolStaticTableCell object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     */
    public NCAvailableCardsOldSchoolStaticTableCell(final Context context,
                                                    final AttributeSet attrs,
                                                    final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding waits until super.onFinishInflate has run, because the children are not present
        // while the constructors run.
        bindViews();
    }

    // Child Views
    private void bindViews() {
        // This cell binds only the primary text view, so no other template text view is set here.
        setPrimaryTextView((TextView) this.findViewById(R.id.label));
    }

}
