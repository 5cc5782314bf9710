package com.obletix.ciapp.ui.content.settings.savingcard.availablecards.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.ui.templates.table.LUPlainTableSectionHeaderTemplate;

/**
 * Ui class for the Plain Table Section header View. This View has 1 human readable String only
 */
public class NCAvailableCardsOldSchoolSectionHeader extends LUPlainTableSectionHeaderTemplate {

    /**
     * Provides the layout resource id for this type
     * @return resource id
     */
    public static int getLayoutResource() {
        // The layout must contain a TextView with id label, because bindViews looks the title view
        // up by that id.
        return R.layout.nc_available_card_adapter_section_item;
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolSectionHeader object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     */
    public NCAvailableCardsOldSchoolSectionHeader(final Context context) {
        super(context);
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolSectionHeader object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public NCAvailableCardsOldSchoolSectionHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Define the construction of a NCAvailableCardsOldSchoolSectionHeader object
     * @param context The Context the view is running in, through which it can access
     *        the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     */
    public NCAvailableCardsOldSchoolSectionHeader(final Context context,
                                                  final AttributeSet attrs,
                                                  final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation finishes, so the title view is bound here and not
        // in a constructor.
        bindViews();
    }

    // Child Views
    private void bindViews() {
        // The template uses this view for the section title. If the inflated layout has no view
        // with id label, a null view is passed.
        setSectionTitleTextView((TextView) this.findViewById(R.id.label));
    }

    @Override
    public void setSectionAttribute(String attribute) {
        // Section attributes are not used by this header
    }

}
