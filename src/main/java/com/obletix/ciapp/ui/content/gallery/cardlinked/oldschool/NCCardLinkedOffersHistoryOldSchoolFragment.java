/*
 * Shows a user's card-linked offer history as a plain, single-section table fed by an
 * LBCardLinkedOffersDataBroker. The fragment is both the table's data source and listener and the
 * broker's listener. The base class drives setup in order: onSetupModel builds the broker and its
 * history models, onSetupUI creates and styles the table, onRegisterEvents subscribes to login and
 * register events, and onSetupCompleted starts a load and draws the table. Broker callbacks
 * rebuild the models, redraw the table and close the progress view once the broker is idle.
 * Tapping a cell opens a details fragment, which is tracked so only one is open at a time.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersHistoryFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.List;
import java.util.Map;

public class NCCardLinkedOffersHistoryOldSchoolFragment
    extends NCCardLinkedOffersHistoryFragment
    implements LUTableViewTemplate.Listener,
               LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {

  /**
   * Non-null while a details fragment is open. It blocks a second one from opening, and it is
   * cleared when the legend pops to the top or the view is destroyed.
   */
  private NCCardLinkedOfferDetailsFragment mDetailsFragment;

  /**
   * Holds the table view, which is added to it in onSetupUI.
   */
  private FrameLayout mTableContainer;
  private LUTableViewTemplate mTableView;
  private LBCardLinkedOffersDataBroker mDataBroker;
  private NCTextWithActionToolbar mToolBar;

  /**
   * Kept so that onUnregisterEvents can remove the same instance that was registered for both
   * account events.
   */
  private AccountLoginListener mAccountLoginListener;

  /**
   * Visible only when the history list is null or empty, and set in updateUI.
   */
  private TextView mNoOffersLabel;
  
  /**
   * After the legend stack is restored, this takes back a details fragment that was already on it,
   * so the single-details guard and the listener cleanup still apply. The instanceof check also
   * rules out null.
   */
  @Override
  public void onRestoreLegendStack(LULegendFragment lfrag, LUBaseFragment fragment) {
    if (fragment != null && fragment instanceof NCCardLinkedOfferDetailsFragment) {
      mDetailsFragment = (NCCardLinkedOfferDetailsFragment) fragment;
    }
  }

  @Override
  public void onSetupLegend(LULegendFragment lfrag, LUBaseFragment fragment) {
    if (lfrag != null) {
      lfrag.setPrimaryTitle(getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_title));
    }
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.nc_cardlinked_offers_history_oldschool_fragment, container, false);
    // On a null view only an assertion failure is logged and null is returned, and the view fields
    // are left unset.
    if (view == null) {
      LFLog.assertFail("NCCardLinkedOffersGallery", "Inflated view is null");
    } else {
      mTableContainer = (FrameLayout) view.findViewById(R.id.table);
      mToolBar = (NCTextWithActionToolbar) view.findViewById(R.id.toolbar);
      mNoOffersLabel = (TextView) view.findViewById(R.id.no_offers_label);
    }
    return view;
  }

  @Override
  protected void onSetupModel() {
    // A new broker is built on each model setup, and this fragment receives its callbacks.
    mDataBroker = new LBCardLinkedOffersDataBroker();
    mDataBroker.setListener(this);
    
    // Create history models
    mDataBroker.setupHistoryModels();
  }

  @Override
  protected void onSetupUI() {
    // The table and its cell class both come from configuration keys, not from fixed types.
    mTableView = LUTableViewTemplate.getInstance("mobile.ui.cardlinked.offers.history.table", this);
    mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey(
        "mobile.ui.cardlinked.offers.history.table.cell"));
    mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
    mTableView.setListener(this);
    mTableContainer.addView(mTableView);

    NCStyleGuide styleGuide = NCStyleGuide.getInstance();
    mToolBar.setBackgroundColor(styleGuide.getCardLinkedOffersGalleryLegendColor());
    mToolBar.setLabelTextColor(styleGuide.getCardLinkedOffersGalleryLegendTextColor());
    mToolBar.setLabelGravity(Gravity.CENTER);

    // One view-shown tracking call and one analytics event are recorded each time the UI is set
    // up.
    NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.CARDLINKED_HISTORY);

    LBAnalyticsManager.getInstance().recordEvent("cliq.Visit.hist");
  }

  @Override
  protected void onRestoreFragmentState(Bundle savedInstanceState) {

  }

  @Override
  protected void onRegisterEvents() {
    LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

    // Register account events
    mAccountLoginListener = new AccountLoginListener();
    // Login and register share one listener, and either event starts establishing a broker
    // session.
    eventManager.register("event.account.user.login", mAccountLoginListener);
    eventManager.register("event.account.user.register", mAccountLoginListener);
  }

  @Override
  protected void onSetupCompleted() {
    // The load starts first, which may show the progress view; the table is then drawn from
    // whatever history models the broker already holds.
    startNetworkActivity();
    updateUI();
  }

  @Override
  protected void onUnregisterEvents() {
    LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

    // Unregister account events
    eventManager.unregisterAll(mAccountLoginListener);
  }

  @Override
  public void onPopToTopByLegend(LULegendFragment legendFragment) {
    // The details fragment is gone from the stack, so its listener is detached and the reference
    // dropped so that another cell can open details.
    if (mDetailsFragment != null) {
      // Clean up event listening
      mDetailsFragment.setListener(null);
      mDetailsFragment = null;
    }
  }

  @Override
  public void onDestroyView() {
    // Closes any progress view still showing from a load that has not finished.
    LBUIUtils.dismissProgressView();
    // Clean up event listening
    mTableView.setListener(null);

    if (mDetailsFragment != null) {
      mDetailsFragment.setListener(null);
      mDetailsFragment = null;
    }

    // Clean up event listening
    mDataBroker.setListener(null);
    mDataBroker.clearModels();
    mDataBroker = null;

    super.onDestroyView();
  }

  @Override
  protected void retryActionOnError(LUErrorViewTemplate lfErrorView) {
    clearErrorAndStartNetworkActivity();
  }

  /**
   * Returns true only when the network is reachable and the broker accepted a history load, and
   * the progress view is shown only in that case. When offline, the error message appears only if
   * no history is cached. For example, offline with 3 cached offers gives no error and returns
   * false.
   */
  protected boolean startNetworkActivity() {
    final LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance()
        .getReachabilityManager();
    boolean loadStarted = false;
    if (!reachabilityManager.isActiveNetworkReachable()) {
      showNoDataNoNetworkErrorMessageIfNecessary();
    } else {
      loadStarted = mDataBroker.startHistoryModelUpdates();
      if (loadStarted) {
        LBUIUtils.showProgressView(getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_progress_title_loading),
            getActivity());
      }
    }
    return loadStarted;
  }

  /**
   * A legend proxy listener takes priority over the legend fragment. If neither is set, an
   * assertion failure is logged and nothing is pushed.
   */
  protected void showFragment(LUBaseFragment fragment, boolean animated) {
    LULegendFragment legend = getLegendFragment();
    if (mLegendProxyListener != null) {
      mLegendProxyListener.pushFragment(this, fragment, animated, false);
    }
    else if (legend != null) {
      legend.pushFragment(fragment, animated, false);
    }
    else {
      LFLog.assertFail("NCCardLinkedOffersGallery", "A valid legend fragment or proxy listener must be set");
    }
  }

  /**
   * While another fragment covers this one, a retry does nothing and the error message stays.
   */
  protected void clearErrorAndStartNetworkActivity() {
    if (!doNotRefreshContents()) {
      dismissNoDataNoNetworkErrorMessage();
      startNetworkActivity();
    }
  }

  protected void showNoDataNoNetworkErrorMessageIfNecessary() {
    List<LFCardLinkedOfferModel> historyOffers = mDataBroker.getHistoryOffers();
    if (CollectionUtils.isEmpty(historyOffers)) {
      showNoDataNoNetworkErrorMessage();
    }
  }

  /**
   * Returns true only when the top of the stack is a fragment of another class, such as the
   * details fragment. A null top, or having neither a proxy listener nor a legend, gives false, so
   * refreshing goes ahead.
   */
  protected boolean doNotRefreshContents() {
    LUBaseFragment topFragment = null;
    LULegendFragment legend = getLegendFragment();
    LULegendFragment.LegendProxyListener legendProxyListener = getLegendProxyListener();
    if (legendProxyListener != null) {
      topFragment = legendProxyListener.getTopFragment(NCCardLinkedOffersHistoryOldSchoolFragment.this);
    }
    else if (legend != null) {
      topFragment = legend.getTopFragment();
    } else {
      LFLog.assertFail("NCCardLinkedOffersGallery", "A valid legend fragment or proxy listener must be set");
    }
    return (topFragment != null &&
        !(topFragment instanceof NCCardLinkedOffersHistoryOldSchoolFragment));
  }

  /**
   * Reloads the table, then sets the toolbar's plural count label and shows the empty label when
   * there are no offers. For example, 1 offer selects the plural quantity for 1, formatted with
   * the number 1.
   */
  protected void updateUI() {
    // Reload table data
    if (mTableView != null) {
      mTableView.reloadTableData(false);
    }
    if (mDataBroker != null) {
      // Update label
      List<LFCardLinkedOfferModel> availableOffers = mDataBroker.getHistoryOffers();
      // A null list counts as zero, so the label is still set and the empty label is shown.
      int count = availableOffers != null ? availableOffers.size() : 0;
      int pluralResId =
          R.plurals.nc_cardlinked_offers_history_oldschool_fragment_toolbar_available_offers_count;
      mToolBar.setLabel(getResources().getQuantityString(pluralResId, count, count));
      
      // Determine if there are no offers
      if (CollectionUtils.isEmpty(availableOffers)) {
        mNoOffersLabel.setVisibility(View.VISIBLE);
      } else {
        mNoOffersLabel.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Returns null for a null or empty list or an index at or past the end. The assert statements
   * only fire when Java assertions are enabled; otherwise these cases just return null. The
   * section index is ignored because the table has a single section.
   */
  protected LFCardLinkedOfferModel getOffer(final int index) {
    LFCardLinkedOfferModel offerModel = null;
    List<LFCardLinkedOfferModel> activeOffers = mDataBroker.getHistoryOffers();
    if (activeOffers == null) {
      assert false: "Active offers are null";
    }
    else if (activeOffers.size() == 0) {
      assert false: "Active offers are empty";
    }
    else if (index >= activeOffers.size()) {
      assert false : "Item index out of bounds: " + index;
    }
    else {
      offerModel = activeOffers.get(index);
    }

    return offerModel;
  }

  /**
   * Rebuilds the models, redraws the table and tries a new load. The progress view is then closed
   * if the broker is idle and this fragment is on top, which covers the case where no load
   * started.
   */
  protected void refreshUIAfterBrokerEvent() {

    mDataBroker.setupHistoryModels();
    updateUI();

    // Start network activity
    startNetworkActivity();
    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment()) {
      LBUIUtils.dismissProgressView();
    }
  }

  /**
   * Does the same as refreshUIAfterBrokerEvent but leaves the progress view alone; the caller
   * handles closing it.
   */
  protected void refreshHistoryOffersUI() {

    mDataBroker.setupHistoryModels();
    updateUI();

    // Start network activity
    startNetworkActivity();
  }

  @Override
  public boolean onPrimaryActivationForCell(LUTableViewTemplate tableView,
      LUTableCellTemplate cell, int sectionIndex, int index) {
    return true;
  }

  @Override
  public void onSecondaryActivationForCell(LUTableViewTemplate tableView,
      LUTableCellTemplate cell, int sectionIndex, int index) {
    // Show details
    if (mDetailsFragment != null) {
      LFLog.assertFail("NCCardLinkedOffersGallery", "Details fragment already showing");
    } else {
      LFCardLinkedOfferModel offer = getOffer(index);
      mDetailsFragment = NCCardLinkedOfferDetailsFragment.getInstance(offer);
      // If the table can host details itself, it shows them for this cell; otherwise the details
      // fragment is pushed onto the legend stack.
      if (mTableView.canShowDetailsFragment()) {
        mTableView.showDetailsFragment(mDetailsFragment, cell, sectionIndex, index);
      }
      else {
        showFragment(mDetailsFragment, true);
      }
      NCTrackingUtils.trackCardLinkedOfferDetailsViewed(offer, NCTrackingUtils.CardLinkedDetailsSource.HISTORY);
    }
  }

  @Override
  public void onTertiaryActivationForCell(LUTableViewTemplate tableView,
      LUTableCellTemplate cell, int sectionIndex, int index) {
  }

  @Override
  public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView,
      LUTableSectionHeaderTemplate header, int section) {
    return false;
  }

  @Override
  public void bindHeaderView(LUTableViewTemplate tableView, LUTableSectionHeaderTemplate header,
      int section) {

  }

  @Override
  public Object getHeaderItem(LUTableViewTemplate tableView, int section) {
    return null;
  }

  @Override
  public int getHeaderCount(LUTableViewTemplate tableView) {
    return 0;
  }

  @Override
  public boolean isHeaderEnabled(LUTableViewTemplate tableView, int section) {
    return false;
  }

  @Override
  public void bindCellView(LUTableViewTemplate tableView, LUTableCellTemplate cell,
      int sectionIndex, int index) {
    // A null offer from an out-of-range index leaves the cell as it was.
    final LFCardLinkedOfferModel clOffer = getOffer(index);
    if (clOffer != null) {
      final LFMerchantModel merchant = clOffer.getMerchant();

      // The offer's large image is preferred, then the merchant's image, and null is used when
      // there is no merchant.
      final String imageUrlLarge = clOffer.getImageUrlLarge();
      if (imageUrlLarge != null)
        cell.setPrimaryImageURL(imageUrlLarge);
      else
        cell.setPrimaryImageURL(merchant != null ? merchant.getImageUrl() : null);

      cell.setPrimaryText(clOffer.getShortDescription());
      cell.setAttributeText(merchant != null ? merchant.getMerchantName() : null);

      Resources resources = getResources();
      // The redemption date is formatted with a four-digit-year date format and a prefix string
      // from resources.
      String redemptionDate = LBOfferUtils.getFormattedDate(
          LFDateUtils.getFourDigitYearDateFormat(getContext()), clOffer.getRedemptionDate(),
          resources.getString(
              R.string.nc_cardlinked_offers_history_oldschool_fragment_redemption_date_prefix),
          null, "");

      cell.setSecondaryText(redemptionDate);

      // Every history cell is drawn in UI_STATE_0, whatever the offer's redemption status.
      cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
    }
  }

  @Override
  public Object getCellItem(LUTableViewTemplate tableView, int sectionIndex, int index) {
    return getOffer(index);
  }

  @Override
  public int getCellCount(LUTableViewTemplate tableView, int sectionIndex) {
    // A null history list gives zero rows.
    List<LFCardLinkedOfferModel> historyOffers = mDataBroker.getHistoryOffers();
    return historyOffers != null ? historyOffers.size() : 0;
  }

  @Override
  public boolean isCellEnabled(LUTableViewTemplate tableView, int sectionIndex, int index) {
    return false;
  }

  @Override
  public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
      int sectionIndex, int index) {
  }

  @Override
  public void onTableViewBeginScroll(LUTableViewTemplate tableView) {

  }

  /**
   * General offer changes are ignored here. This list reacts only to redeemed-offer, card and
   * session events.
   */
  @Override
  public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
  }

  @Override
  public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
  }

  @Override
  public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    if (LFLog.isLogging(2)) {
      LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": " +
          "reason=" + reason);
    }

    LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
    // The history is refreshed for every reason except a successful session clear while the user
    // is still logged in. For example, a successful clear after logging out does refresh, to show
    // the logged-out state.
    if (reason != LBCardLinkedOffersReason.CLEAR_SESSION_SUCCESS || !accountManager.isLoggedIn()) {
      refreshHistoryOffersUI();
    }
    // The progress view closes only when the broker has no network work left and this fragment is
    // on top, so a view belonging to a fragment shown above it is not closed.
    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment()) {
      LBUIUtils.dismissProgressView();
    }
  }

  @Override
  public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    if (LFLog.isLogging(2)) {
      LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": " +
          "reason=" + reason);
    }
    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment()) {
      LBUIUtils.dismissProgressView();
    }
  }

  @Override
  public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    if (LFLog.isLogging(2)) {
      LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": " +
          "reason=" + reason);
    }
    // A card change rebuilds everything through refreshUIAfterBrokerEvent, including the idle
    // check for the progress view.
    refreshUIAfterBrokerEvent();
  }

  @Override
  public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

  }

  @Override
  public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LFUserAccountModel user) {
    if (LFLog.isLogging(2)) {
      LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": " +
          "reason=" + reason);
    }
    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment()) {
      LBUIUtils.dismissProgressView();
    }
  }

  @Override
  public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, String errorMessage) {
    if (LFLog.isLogging(2)) {
      LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": " +
          "reason=" + reason);
    }
    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment()) {
      LBUIUtils.dismissProgressView();
    }
  }

  @Override
  public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
  }

  @Override
  public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker,
      LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
  }

  /**
   * On login or register, the listener asks the broker to establish a session. The progress view
   * is shown only if the broker accepted the request and this fragment is on top. It is closed
   * later by the session status callbacks once the broker is idle.
   */
  private class AccountLoginListener implements LMEventManager.LMEventListener {
    @Override
    public void onEvent(String eventType, Map<String, Object> payload) {
      if (LFLog.isLogging(2)) {
        LFLog.v("NCCardLinkedOffersGallery", LFReflectionUtils.getQualifiedCallingMethodName(this));
      }

      // Establish login session
      if (mDataBroker.startEstablishSession()) {
        if (isTopFragment()) {
          // Start activity indicator
          LBUIUtils.showProgressView(
              getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_progress_title_loading),
              getActivity());
        }
      }
    }
  }
}
