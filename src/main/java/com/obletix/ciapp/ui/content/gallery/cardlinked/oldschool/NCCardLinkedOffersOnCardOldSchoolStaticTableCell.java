/*
 * A table cell view that, once inflated, hands its image, title, subtitle, store-name and
 * activation views to the template base class and keeps its own reference to an action label. Each
 * call to setUIState first lets the base class apply the state, then paints the action background
 * with one fixed color and sets the label to one fixed string resource, whatever state was passed.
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

public class NCCardLinkedOffersOnCardOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

  public NCCardLinkedOffersOnCardOldSchoolStaticTableCell(Context context) {
    super(context);
  }

  public NCCardLinkedOffersOnCardOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NCCardLinkedOffersOnCardOldSchoolStaticTableCell(Context context, AttributeSet attrs,
                                                          int defStyle) {
    super(context, attrs, defStyle);
  }

  public static int getLayoutResource() {
    return R.layout.nc_cardlinked_offers_on_card_oldschool_static_table_cell;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Child views exist only after inflation, so binding runs here; setUIState dereferences
    // mActionText, so calling it before this point would throw.
    bindViews();
  }

  private void bindViews() {
    setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
    setPrimaryTextView((TextView) findViewById(R.id.pod_title));
    setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
    setAttributeTextView((TextView) findViewById(R.id.pod_storeName));
    setPrimaryActivationButton(findViewById(R.id.offer_type));
    mActionText = (TextView) findViewById(R.id.pod_action_label);
  }

  private TextView mActionText;

  @Override
  public void setUIState(LUTableCellTemplate.UIState uiState) {
    super.setUIState(uiState);

    NCStyleGuide.getInstance();
    // The color id is a constant, so every UIState gets the same background.
    int actionColorDrawableId = R.color.nc_card_linked_offer_details_pod_action_color_default_active;

    View v = findViewById(R.id.pod_action_background);
    v.setBackgroundColor(this.getResources().getColor(actionColorDrawableId));

    mActionText.setText(R.string.nc_cardlinked_offers_on_card_oldschool_static_table_cell_added_to_card);
  }
}
