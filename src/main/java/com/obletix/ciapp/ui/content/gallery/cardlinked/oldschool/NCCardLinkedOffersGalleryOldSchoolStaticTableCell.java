/*
 * A table cell view for the gallery that, once inflated, hands its image and text views to the
 * base template. On each UI state change it recolours the action pod, swaps the pod icon and sets
 * the action label. State UI_STATE_0 uses the inactive colour, the plus icon and the add_to_card
 * string. States UI_STATE_1 and UI_STATE_2 both use the active colour and the checkmark icon, and
 * differ only in their label string.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

public class NCCardLinkedOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate {

  private TextView mActionText;

  public NCCardLinkedOffersGalleryOldSchoolStaticTableCell(Context context) {
    super(context);
  }

  public NCCardLinkedOffersGalleryOldSchoolStaticTableCell(Context context,
      AttributeSet attrs) {
    super(context, attrs);
  }

  public NCCardLinkedOffersGalleryOldSchoolStaticTableCell(Context context,
      AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Every ID looked up in bindViews, and pod_action_background in setUIState, must exist in
   * whatever layout this cell is inflated from.
   */
  public static int getLayoutResource() {
    return R.layout.nc_cardlinked_offers_gallery_oldschool_static_table_cell;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Views can only be found once inflation has finished, and mActionText stays null until
    // bindViews runs, so setUIState depends on this step having happened first.
    bindViews();
  }

  @Override
  public void setUIState(LUTableCellTemplate.UIState uiState) {
    super.setUIState(uiState);

    int backgroundColorResId;
    // The plus icon is the default; only the UI_STATE_1 and UI_STATE_2 branches replace it with
    // the checkmark.
    int podActionIconResId = R.drawable.nc_pod_plus_icon;
    int actionText;
    switch(uiState) {
    case UI_STATE_0:
      backgroundColorResId =
          R.color.nc_card_linked_offer_details_pod_action_color_default_inactive;
      actionText = R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card;
      break;
    case UI_STATE_1:
      backgroundColorResId =
          R.color.nc_card_linked_offer_details_pod_action_color_default_active;
      actionText = R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_added;
      podActionIconResId = R.drawable.nc_pod_checkmark_icon;
      break;
    case UI_STATE_2:
      backgroundColorResId =
          R.color.nc_card_linked_offer_details_pod_action_color_default_active;
      actionText = R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_redeemed;
      podActionIconResId = R.drawable.nc_pod_checkmark_icon;
      break;
    // Any other state logs an assertion failure and returns before any view is touched, so the
    // previous colour, icon and label stay on screen.
    default:
      LFLog.assertFail("LUFramework", "Invalid cell ui state: " +
          uiState.toString());
      return;
    }
    
    // The background view is looked up on every state change instead of being cached in bindViews.
    final View podActionBackgroundView = findViewById(R.id.pod_action_background);
    podActionBackgroundView.setBackgroundColor(getResources().getColor(
        backgroundColorResId));

    // The icon goes into the left compound-drawable slot, and the top, right and bottom slots are
    // cleared.
    mActionText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
        podActionIconResId), null, null, null);

    mActionText.setText(actionText);
  }

  private void bindViews() {
    setPrimaryImageView((ImageView) findViewById(R.id.pod_primary_image));
    setPrimaryTextView((TextView) findViewById(R.id.pod_title));
    setSecondaryTextView((TextView) findViewById(R.id.pod_subtitle));
    setAttributeTextView((TextView) findViewById(R.id.pod_storeName));
    setPrimaryActivationButton(findViewById(R.id.offer_type));
    mActionText = (TextView) findViewById(R.id.pod_action_label);
  }
}
