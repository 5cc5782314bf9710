/*
 * Read-only table cell that, once its layout is inflated, hands its image, title, subtitle,
 * store-name and offer-type views to the template base class and keeps the action label for
 * itself. Whatever UI state it is given, the base class handles the state first. The cell then
 * paints the action background with one fixed color and sets the label to one fixed "added to
 * card" text. getLayoutResource gives the layout the cell is meant to be inflated from, and
 * bindViews looks up that layout's view ids.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

/**
 * Table cell implementation with a read-only UI state that shows brief card-linked offer
 * information.
 */
public class NCCardLinkedOffersHistoryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {
    /**
     * Set by bindViews during onFinishInflate and null before that, so setUIState must only run on
     * a fully inflated cell.
     */
    private TextView mActionText;

    /*************************************************************************/
    /* Constructors
    /*************************************************************************/
    public NCCardLinkedOffersHistoryOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    public NCCardLinkedOffersHistoryOldSchoolStaticTableCell(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCardLinkedOffersHistoryOldSchoolStaticTableCell(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*************************************************************************/
    /* Public
    /*************************************************************************/
    public static int getLayoutResource() {
        return R.layout.nc_cardlinked_offers_history_oldschool_static_table_cell;
    }

    /*************************************************************************/
    /* Protected
    /*************************************************************************/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so binding happens here rather than in
        // the constructors.
        bindViews();
    }

    @Override
    public void setUIState(LUTableCellTemplate.UIState state) {
        super.setUIState(state);
        // The state argument does not change the result: every state gets this same color and the
        // same label below.
        int actionColor = R.color.nc_card_linked_offer_details_pod_action_color_default_active;
        NCStyleGuide.getInstance();
        View actionBackground = findViewById(R.id.pod_action_background);
        actionBackground.setBackgroundColor(getResources().getColor(actionColor));
        mActionText.setText(R.string.nc_cardlinked_offers_history_oldschool_static_table_cell_added_to_card);
    }

    /*************************************************************************/
    /* Private
    /*************************************************************************/
    private void bindViews() {
        // Each lookup registers a child with the base template, so these ids must match the layout
        // from getLayoutResource.
        setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView) findViewById(R.id.pod_title));
        setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
        setAttributeTextView((TextView) findViewById(R.id.pod_storeName));
        setPrimaryActivationButton(findViewById(R.id.offer_type));
        mActionText = (TextView) findViewById(R.id.pod_action_label);
    }
}
