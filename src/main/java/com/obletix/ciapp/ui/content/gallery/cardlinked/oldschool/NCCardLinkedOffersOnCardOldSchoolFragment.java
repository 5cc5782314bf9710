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
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersOnCardFragment;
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

/**
 * This class implements the card-linked offers gallery UI. Gallery users can see card-linked offers
 * that can be redeemed on the user's registered card.
 */
public class NCCardLinkedOffersOnCardOldSchoolFragment
        extends NCCardLinkedOffersOnCardFragment
        implements
        NCTextWithActionToolbar.NCTextWithActionToolbarListener,
        LUTableViewTemplate.Listener,
        LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {
    private static final String LOG_TAG = "NCCardLinkedOffersGallery";

    // Used for views shown in the legend
    private NCTextWithActionToolbar mToolBar;
    // All fragments shown by this fragment are added to the legend stack
    private NCCardLinkedOfferDetailsFragment mDetailsFragment;
    private NCCardLinkedOffersHistoryFragment mHistoryFragment;

    // Used for views shown in the content area
    private FrameLayout mTableContainer;
    private LUTableViewTemplate mTableView;
    private TextView mNoOffersLabel;
    // Used for listening to account login and register events
    private AccountLoginListener mAccountLoginListener;
    // Used for fetching card-linked offers on behalf of the UI
    private LBCardLinkedOffersDataBroker mDataBroker;

    /*************************************************************************/
    /* Public
    /*************************************************************************/

    @Override
    public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment top) {
        // Resurrect child fragments that were added to the legend stack
        if (top != null) {
            // Only the top fragment is checked. Keeping these references lets the "already
            // showing" checks see a restored child.
            if (top instanceof NCCardLinkedOfferDetailsFragment) {
                mDetailsFragment = (NCCardLinkedOfferDetailsFragment) top;
            } else if (top instanceof NCCardLinkedOffersHistoryFragment) {
                mHistoryFragment = (NCCardLinkedOffersHistoryFragment) top;
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment top) {
        // A null legend gets no title; nothing else depends on it here.
        if (legend != null) {
            // Set up any legend UI
            legend.setPrimaryTitle(getString(R.string.nc_cardlinked_offers_on_card_oldschool_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Set up any content area UI
        View contentView = inflater.inflate(R.layout.nc_cardlinked_offers_on_card_oldschool_fragment,
                container, false);
        // With attachToRoot false the caller adds the view. If inflation fails nothing is bound,
        // and onSetupUI() then has no container or toolbar.
        if (contentView == null) {
            LFLog.assertFail(LOG_TAG, "Inflated view is null");
        } else {
            mTableContainer = (FrameLayout) contentView.findViewById(R.id.table);
            mToolBar = (NCTextWithActionToolbar) contentView.findViewById(R.id.toolbar);
            mNoOffersLabel = (TextView) contentView.findViewById(R.id.no_offers_label);
        }
        return contentView;
    }

    @Override
    protected void onSetupModel() {
        // Set up the backend!
        mDataBroker = new LBCardLinkedOffersDataBroker();
        // The listener is set before the models are built. onDestroyView() undoes both in reverse
        // order.
        mDataBroker.setListener(this);
        mDataBroker.setupOfferModels();
    }

    @Override
    protected void onSetupUI() {
        // Config keys choose the table instance and, below, the cell class the table inflates.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.cardlinked.offers.active.table", this);
        mTableView.setCellClassType(LMClassUtils
                .getClassTypeFromConfigKey("mobile.ui.cardlinked.offers.active.table.cell"));
        mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);

        // Listen for callbacks from the table view
        mTableView.setListener(this);
        // Needs mTableContainer from onCreateContentView(), so the content view must exist before
        // UI setup.
        mTableContainer.addView(mTableView);

        // Any fragments shown by this fragment are put on the legend stack

        // Set up the toolbar
        NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        // Toolbar colors come from the style guide. The action text color is a fixed resource.
        mToolBar.setBackgroundColor(styleGuide.getCardLinkedOffersGalleryLegendColor());
        mToolBar.setLabelTextColor(styleGuide.getCardLinkedOffersGalleryLegendTextColor());
        mToolBar.setLabelGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mToolBar.setPrimaryActionText(
                getString(R.string.nc_cardlinked_offers_on_card_oldschool_fragment_toolbar_show_history));
        mToolBar.setEnablePrimaryAction(true);
        // Set action text color
        mToolBar.setPrimaryActionTextColor(
                getResources().getColor(R.color.nc_navigation_zurb_redo_text_blue));
        // Listen for events from the toolbar
        mToolBar.setListener(this);

        // Fire analytics based on "Active Offers" View
        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.CARDLINKED_ACTIVE_OFFERS);
        // Fires on every UI setup, so a recreated view records another visit.
        LBAnalyticsManager.getInstance().recordEvent("cliq.Visit.onCard");
    }

    @Override
    protected void onRestoreFragmentState(Bundle inState) {
        // Handled in onRestoreLegendStack()
    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // Register for account login and register events
        mAccountLoginListener = new AccountLoginListener();
        // One listener serves both events, so unregisterAll() in onUnregisterEvents() removes
        // both.
        eventManager.register("event.account.user.login", mAccountLoginListener);
        eventManager.register("event.account.user.register", mAccountLoginListener);
    }

    @Override
    protected void onSetupCompleted() {
        // Start the activity to get content
        startNetworkActivity();

        // Show content that is already available
        updateUI();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // Unregister listener events
        eventManager.unregisterAll(mAccountLoginListener);
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legend) {
        // Only clean up cached fragments here
        cleanupFragments();
    }

    @Override
    public void onDestroyView() {
        // Dismiss any full-screen spinner that may be showing
        LBUIUtils.dismissProgressView();

        // Stop listening for callbacks
        mTableView.setListener(null);
        mToolBar.setListener(null);

        // Stop listening to changes in offers (LBCardLinkedOffersDataBrokerListener)
        // and remove references to backend model data
        mDataBroker.setListener(null);
        mDataBroker.clearModels();
        mDataBroker = null;

        // Clean up any cached fragments
        cleanupFragments();

        // Super runs last so the teardown above still sees live views.
        super.onDestroyView();
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Start the activity to retrieve offers and clear any error messages
        clearErrorAndStartNetworkActivity();
    }

    /*************************************************************************/
    /* Protected
    /*************************************************************************/

    /**
     * Starts a network activity that fetches card-linked offers from the back-end, if the network
     * is reachable.
     *
     * @return true if the offer update was started.
     */
    protected boolean startNetworkActivity() {
        // Returns false with no spinner when offline. The error message then shows only if no
        // activated offers are cached.
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance()
                .getReachabilityManager();
        boolean loadStarted;
        // If there is no network connectivity, do not show the spinner
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
            loadStarted = false;
        } else {
            // The spinner appears only when the broker reports that an update actually started.
            loadStarted = mDataBroker.startOfferModelUpdates();
            if (loadStarted) {
                LBUIUtils.showProgressView(
                        getString(
                                R.string.nc_cardlinked_offers_on_card_oldschool_fragment_progress_title_loading),
                        getActivity());
            }
        }
        return loadStarted;
    }

    /**
     * Shows the given fragment in the legend.
     */
    protected void showFragment(LUBaseFragment fragment, boolean animated) {
        LULegendFragment legend = getLegendFragment();
        // A proxy listener takes precedence over the legend; with neither, nothing is pushed.
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, animated, false);
        } else if (legend != null) {
            legend.pushFragment(fragment, animated, false);
        } else {
            LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
        }
    }

    /**
     * Clears any error message and starts updating the offers, unless another fragment is on top.
     */
    protected void clearErrorAndStartNetworkActivity() {
        // Only refreshes while this fragment is on top, so a retry behind a pushed child leaves
        // the error state alone.
        if (!doNotRefreshContents()) {
            // Clear any existing error message state
            dismissNoDataNoNetworkErrorMessage();

            // Start updating
            startNetworkActivity();
        }
    }

    /**
     * This method shows a "no data and no network" error message if no activated offers are
     * available.
     */
    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        // A null list counts as empty and shows the error.
        List<LFCardLinkedOfferModel> activatedOffers =
                mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
        if (CollectionUtils.isEmpty(activatedOffers)) {
            showNoDataNoNetworkErrorMessage();
        }
    }

    /**
     * @return true if the topmost legend fragment is not this fragment.
     */
    protected boolean doNotRefreshContents() {
        // Prefers the proxy listener, matching showFragment().
        LUBaseFragment top = null;
        LULegendFragment legend = getLegendFragment();
        LULegendFragment.LegendProxyListener legendProxyListener = getLegendProxyListener();
        if (legendProxyListener != null) {
            top = legendProxyListener.getTopFragment(this);
        } else if (legend != null) {
            top = legend.getTopFragment();
        } else {
            LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
        }
        // No top fragment means refreshing is allowed. Any instance of this class or a subclass on
        // top also allows it.
        return top != null && !(top instanceof NCCardLinkedOffersOnCardOldSchoolFragment);
    }

    /**
     * Show a fragment that shows the offer history.
     */
    protected void showOfferHistoryFragment() {
        // The reference is cleared only by cleanupFragments(). A second tap before popping back
        // asserts and pushes nothing.
        if (mHistoryFragment != null) {
            LFLog.assertFail(LOG_TAG, "History fragment already showing");
        } else {
            mHistoryFragment = NCCardLinkedOffersHistoryFragment.getInstance();
            showFragment(mHistoryFragment, true /* animated */);
        }
    }

    /*************************************************************************/
    /* Private
    /*************************************************************************/

    /**
     * This class receives events describing updates in account status.
     */
    private class AccountLoginListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventName, Map<String, Object> event) {
            // The check skips the reflective lookup of the caller name unless verbose logging is
            // on.
            if (LFLog.isLogging(2)) {
                LFLog.v(LOG_TAG, LFReflectionUtils.getQualifiedCallingMethodName(this));
            }

            // When a new user logs in or registers, a new session is established
            if (mDataBroker.startEstablishSession() && isTopFragment()) {
                LBUIUtils
                        .showProgressView(getString(R.string.nc_cardlinked_offers_on_card_oldschool_fragment_progress_title_loading),
                                getActivity());
            }
        }
    }

    /**
     * Updates the table, the toolbar label and the "no offers" message from the activated offers.
     */
    protected void updateUI() {
        // Update the table UI by reloading the table data
        if (mTableView != null) {
            // Reload without animation
            mTableView.reloadTableData(false);
        }

        // Update the content area
        int numberOfOffers = 0;
        if (mDataBroker != null) {
            List<LFCardLinkedOfferModel> activatedOffers =
                    mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
            if (activatedOffers != null) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument. A null list gives 0.
                numberOfOffers = activatedOffers.size();
            }
            mToolBar.setLabel(getResources().getQuantityString(
                    R.plurals.nc_cardlinked_offers_on_card_oldschool_fragment_toolbar_available_offers_count,
                    numberOfOffers, numberOfOffers));

            // Show a message if no offers can be found
            if (CollectionUtils.isEmpty(activatedOffers)) {
                mNoOffersLabel.setVisibility(View.VISIBLE);
            } else {
                mNoOffersLabel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * This helper method gets an offer for a specific table cell.
     */
    protected LFCardLinkedOfferModel getOffer(int index) {
        // Returns null for a null or empty list or an index past the end. The assert messages
        // appear only when assertions are enabled. Section is ignored; index is the position in
        // the activated list.
        LFCardLinkedOfferModel offer = null;

        List<LFCardLinkedOfferModel> activatedOffers =
                mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
        if (activatedOffers == null) {
            assert false : "Active offers are null";
        } else if (activatedOffers.size() == 0) {
            assert false : "Active offers are empty";
        } else if (index >= activatedOffers.size()) {
            assert false : "Item index out of bounds: " + index;
        } else {
            // Successfully found an offer
            offer = activatedOffers.get(index);
        }
        return offer;
    }

    /**
     * Convenience method for updating this offers UI
     */
    protected void refreshOffersUI() {
        // Establish a new data model before updating the UI
        mDataBroker.setupOfferModels();
        updateUI();

        // Update activated offers
        startNetworkActivity();
    }

    /**
     * Cleans up all cached child fragments
     */
    private void cleanupFragments() {
        // Only drops references; it does not pop anything from the legend.
        mDetailsFragment = null;
        mHistoryFragment = null;
    }

    /*************************************************************************/
    /* NCTextWithActionToolbarListener Implementation
    /*************************************************************************/
    @Override
    public void onPrimaryActionClick(NCTextWithActionToolbar toolbar) {
        // User performed primary action; start history view
        showOfferHistoryFragment();
    }

    @Override
    public void onSecondaryActionClick(NCTextWithActionToolbar toolbar) {
        // No-op
    }

    /*************************************************************************/
    /* LUTableViewTemplate.Listener implementation
    /*************************************************************************/
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                              int section,
                                              int index) {
        /* No-op */
        return true;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             int section,
                                             int index) {
        // Prevents a second details fragment while one is referenced; this reference is cleared
        // the same way as the history one.
        if (mDetailsFragment != null) {
            LFLog.assertFail(LOG_TAG, "Details fragment already showing");
        } else {
            LFCardLinkedOfferModel offer = getOffer(index);
            mDetailsFragment = NCCardLinkedOfferDetailsFragment.getInstance(offer);
            // The table may host the details itself; otherwise they are pushed onto the legend.
            // Tracking fires in both cases.
            if (mTableView.canShowDetailsFragment()) {
                mTableView.showDetailsFragment(mDetailsFragment, cell, section, index);
            } else {
                // Legend shows the UI for the details fragment
                showFragment(mDetailsFragment, true /* animated */);
            }

            // Track the view of a offer's details
            NCTrackingUtils.trackCardLinkedOfferDetailsViewed(offer,
                    NCTrackingUtils.CardLinkedDetailsSource.ACTIVE_OFFERS);
        }
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                            int section,
                                            int index) {
        /* No-op because there is no editing support */
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table,
                                                       LUTableSectionHeaderTemplate header,
                                                       int index) {
        /* No-op because there are no table section headers */
        return false;
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header,
                               int index) {
        /* No-op because there are no table section headers */
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        return null;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        // No headers, so the header callbacks below return neutral values.
        return 0;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        /* No-op because there are no table section headers */
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int section,
                             int index) {
        // Fill in the cell UI based on the backend data
        LFCardLinkedOfferModel offer = getOffer(index);
        // A null offer leaves the recycled cell with whatever it last showed.
        if (offer != null) {
            LFMerchantModel merchant = offer.getMerchant();

            // Prefer the large offer image, falling back to the merchant image
            String imageURL = offer.getImageUrlLarge();
            // The large offer image is preferred; the merchant image is the fallback when it is
            // null.
            if (imageURL != null) {
                cell.setPrimaryImageURL(imageURL);
            } else {
                cell.setPrimaryImageURL(merchant != null ? merchant.getImageUrl() : null);
            }

            // Show the offer's short description
            cell.setPrimaryText(offer.getShortDescription());

            // Show the offer model's merchant name
            cell.setAttributeText(merchant != null ? merchant.getMerchantName() : null);

            // Show the offer model's expiration date
            Resources resources = getResources();
            // Formats the date with a four-digit year and the "use by" prefix. The last string is
            // used when the expiration date is invalid.
            String offerDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()),
                    offer,
                    resources.getString(R.string.nc_fragment_use_by_date_prefix),
                    null,
                    resources.getString(R.string.nc_fragment_exp_date_invalid));
            cell.setSecondaryText(offerDate);

            // Allow the cell to decide what to show when populated with data
            cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int section, int index) {
        return getOffer(index);
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int section) {
        List<LFCardLinkedOfferModel> activatedOffers =
                mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
        // Must match the list getOffer() reads, or bound indices fall outside it.
        return (activatedOffers != null) ? activatedOffers.size() : 0;
    }

    /**
     * Disabled cells; details are reached through secondary activation.
     */
    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int section, int index) {
        // Table cells are disabled
        return false;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate table, LUTableCellTemplate cell, int section,
                                    int index) {
        /* No-op because there is no editing support */
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate table) {
        /* No-op because no action needed */
    }

    /*************************************************************************/
    /* LBCardLinkedOffersDataBrokerListener Implementation
    //   - Listen for offer state change notifications
    //   - Respond by updating the UI
    /*************************************************************************/
    @Override
    public void onOffersChanged(LBCardLinkedOffersDataBroker broker,
                                LBCardLinkedOffersReason reason,
                                LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (LFLog.isLogging(2)) {
            LFLog.v(LOG_TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
                    + ": reason=" + reason);
        }

        LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
        // If clearing a session, only refresh when logged out.
        if (reason != LBCardLinkedOffersReason.CLEAR_SESSION_SUCCESS || !accountManager.isLoggedIn()) {
            refreshOffersUI();
        }

        // Dismiss any dialog that was used to block access to card-linked gallery
        if (!mDataBroker.isBrokerNetworkActivityInProgress()
                && isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    @Override
    public void onOffersNotChanged(LBCardLinkedOffersDataBroker broker,
                                   LBCardLinkedOffersReason reason,
                                   LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // Nothing changed, so no refresh; only the spinner may need dismissing.
        if (LFLog.isLogging(2)) {
            LFLog.v(LOG_TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
                    + ": reason=" + reason);
        }

        // Dismiss any dialog that was used to block access to card-linked gallery
        if (!mDataBroker.isBrokerNetworkActivityInProgress()
                && isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    @Override
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker broker,
                                        LBCardLinkedOffersReason reason,
                                        LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }

    @Override
    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker broker,
                                           LBCardLinkedOffersReason reason,
                                           LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }

    @Override
    public void onUserCardChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
                                  LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }

    @Override
    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker broker,
                                     LBCardLinkedOffersReason reason,
                                     LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }

    @Override
    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker,
                                       LBCardLinkedOffersReason reason,
                                       LFUserAccountModel notUsed) {
        // Session changes do not reload offers here; only the blocking spinner is handled.
        if (LFLog.isLogging(2)) {
            LFLog.v(LOG_TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
                    + ": reason=" + reason);
        }

        // Dismiss any dialog that was used to block access to card-linked gallery
        if (!mDataBroker.isBrokerNetworkActivityInProgress()
                && isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    @Override
    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker,
                                          LBCardLinkedOffersReason reason,
                                          String orignalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v(LOG_TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
                    + ": reason=" + reason);
        }

        // Dismiss any dialog that was used to block access to card-linked gallery
        if (!mDataBroker.isBrokerNetworkActivityInProgress()
                && isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    @Override
    public void onTOSUpdate(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
                            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }

    @Override
    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
                                  LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        /* No-op because there is no UI to update */
    }
}
