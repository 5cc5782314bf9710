/*
 * Shows one scrolling table that merges two offer feeds, wallet offers from
 * LBShowAndSaveOffersDataBroker and local offers from LBLocalOffersDataBroker, and lets the user
 * search both, open offer details and hand wallet offers to an external wallet app. The fragment
 * is the table's data source: when the wallet feed has entries it fills section 0 and local offers
 * follow in section 1, otherwise local offers take section 0. Both brokers load side by side from
 * startNetworkActivity and report back through the delegate callbacks, which reload the table and
 * hide the progress indicator. Typed search text is debounced into two delayed runnables, and
 * their results are used only while they match the cached search term. Wallet actions go out as
 * intents and broadcasts, and ticket-check replies come back through a receiver that is registered
 * on resume and unregistered on pause or when a wallet details page opens.
 */
package com.obletix.ciapp.ui.content.gallery.showandsave.oldschool;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersGalleryFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.ciapp.util.NCUtils;
import com.obletix.mobile.businesslogic.LBLocalOffersDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBShowAndSaveOffersDataBroker;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferActivationModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.localoffer.LMLocalOfferManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NCShowAndSaveOffersGalleryOldSchoolFragment extends NCShowAndSaveOffersGalleryFragment
        implements LBLocalOffersDataBroker.Delegate, LBShowAndSaveOffersDataBroker.WalletOfferListener,
        LUTableViewTemplate.Listener, LUTableViewTemplate.OnGetCellClassTypeListener, LUTableViewTemplate.OnGetSectionHeaderClassTypeListener {

    /**
     * Table widget created in onSetupUI and added to mTableContainer; most methods here use it
     * without a null check, so they depend on onSetupUI having run first.
     */
    private LUTableViewTemplate mTableView;
    private FrameLayout mTableContainer;
    /**
     * No-results overlay; it is non-null exactly while it is attached to the table body, which
     * lets dismissNoResultsErrorMessage detach only when an overlay is actually shown.
     */
    private LUErrorViewTemplate mNoResultsView;
    /**
     * True from setupSearch until tearDownSearch; together with a non-empty mCurrentSearchTerm it
     * switches getCurrentWalletModels and getCurrentCategorizedModels over to search results.
     */
    private boolean mIsSearching;
    /**
     * Latest text from the filter field; both search listeners compare each result's term with
     * this value and drop results for any other term.
     */
    private String mCurrentSearchTerm;
    /**
     * Pending debounced searches; each is non-null only while posted and not yet run, and is read
     * and written under its handler's monitor.
     */
    private SearchRunnable mSearchRunnable;
    private WalletSearchRunnable mWalletSearchRunnable;
    /**
     * Handlers built with no Looper argument bind to the looper of the thread that creates the
     * fragment, so the delayed searches run on that thread.
     */
    private final Handler mSearchHandler = new Handler();
    private final Handler mWalletSearchHandler = new Handler();
    /**
     * References to a details page pushed above the gallery; a non-null value stops
     * openDetailFragment from pushing another one, and cleanupFragments clears both when the stack
     * pops back.
     */
    private NCShowAndSaveOffersDetailsFragment mWalletDetailsFragment;
    private NCLocalOfferDetailsFragment mLocalDetailsFragment;
    private ReachabilityChangedListener mReachabilityChangedListener;
    private LBLocalOffersDataBroker mDataBroker;
    private LBShowAndSaveOffersDataBroker mWalletDataBroker;
    /**
     * Snapshots taken in startNetworkActivity and cleared by each feed's first update callback; a
     * null snapshot means that feed held no data before the current load, which decides the push
     * animation in the update callbacks.
     */
    private List<LFOfferCategoryModel> mPreviousLocalOfferModels, mPreviousWalletOfferModels;
    private AlertDialog mAlertDialog;

    /**
     * Cached result of the wallet package lookup, refreshed in onResume, so bindCellView can
     * choose between the install, add and redeem cell states.
     */
    private boolean mWalletAppInstalled;
    /**
     * Set from the broker after each load start and by onWalletAppSupported; while false, every
     * wallet cell is bound as not supported.
     */
    private boolean mWalletAppSupported;
    /**
     * Offer whose button was last pressed in activateWalletOffer; the ticket-check receiver and
     * resetOffer act on this offer.
     */
    private LFSamsungWalletOfferModel mWalletAppModel;
    /**
     * Receiver for ticket-check replies; non-null means it is registered with the activity, so
     * each registration site checks for null to avoid registering twice and each unregistration
     * sets it back to null.
     */
    private IssuedTicketCheckReceiver mTicketCheckReceiver;
    /**
     * Timeout for an outstanding ticket check; the receiver treats a non-null value as proof that
     * a check is pending.
     */
    private Runnable mProgressViewRunnable;
    private final Handler mProgresViewHandler = new Handler();
    /**
     * First tracked action of this fragment instance; once set, trackFirstAction records nothing
     * more.
     */
    private String mFirstAction;
    @Override
    public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment fragmentAboveInLegendStack) {
        // When the legend stack is rebuilt, a details page already above the gallery is reattached
        // to its field so a later tap does not push a second page on top of it.
        if(fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCShowAndSaveOffersDetailsFragment) {
                mWalletDetailsFragment = (NCShowAndSaveOffersDetailsFragment) fragmentAboveInLegendStack;
            }
            if (fragmentAboveInLegendStack instanceof NCLocalOfferDetailsFragment) {
                mLocalDetailsFragment = (NCLocalOfferDetailsFragment) fragmentAboveInLegendStack;
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment fragmentAboveInLegendStack) {
        // Only the visible top fragment changes the legend; with a proxy listener the controls go
        // through it, otherwise the legend is configured directly, and an open search keeps its
        // filter field instead of the search icon.
        if(isTopFragment()){
            if (mLegendProxyListener != null) {
                if (mIsSearching) {
                    setupSearch();
                } else {
                    mLegendProxyListener.hideFilterControl(this, false);
                    mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
                }
            }
            else{
            // Update the legend fragment's controls
            legend.setPrimaryTitle(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_title));
            legend.setPrimaryColor(NCStyleGuide.getInstance().getShowAndSaveOffersGalleryLegendColor());

            if (mIsSearching) {
                setupSearch();
            } else {
                legend.showPrimaryControl(R.drawable.android_ic_action_search, false);
            }
        }
    }
    }
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate content layout and return
        View contentView = inflater.inflate(R.layout.nc_showandsave_offers_gallery_oldschool_fragment, container, false);
        mTableContainer = (FrameLayout)contentView.findViewById(R.id.table);
        return contentView;
    }

    @Override
    protected void onSetupModel() {
        // The install state is read before the brokers are created so the first cell bind already
        // has it.
        mWalletAppInstalled = getWalletAppDownloadState();
        mDataBroker = new LBLocalOffersDataBroker();
        // Each broker gets its callback target before setupModel, and onDestroyView removes both
        // targets again.
        mDataBroker.setDelegate(this);
        mDataBroker.setupModel();

        mWalletDataBroker = new LBShowAndSaveOffersDataBroker();
        mWalletDataBroker.setWalletOfferListener(this);
        mWalletDataBroker.setupModel();
    }

    @Override
    protected void onSetupUI() {
        // Setup the table view
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.showandsave.gallery.table", this);
        mTableView.setOnGetCellClassTypeListener(this);
        mTableView.setSectionHeaderClassType(
                LMClassUtils.<LUTableSectionHeaderTemplate>getClassTypeFromConfigKey("mobile.ui.showandsave.gallery.table.section.header"));
        mTableView.setListener(this);

        // No drawable (remove listview selection behavior)
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mTableContainer.addView(mTableView);

        // The table is reloaded only when a feed already holds data, for example models the
        // brokers kept from an earlier load; otherwise it waits for the first update callback.
        if(getCurrentWalletModels() != null || getCurrentCategorizedModels() != null) {
            mTableView.reloadTableData(false);
        }

        // Every UI setup counts as a gallery visit: it records view and visit events and stores
        // today's date as the user's last in-store visit attribute.
        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.OFFERS_GALLERY);
        LBAnalyticsManager.getInstance().recordEvent("show.Visit.gallery");
        LBKahunaManager.getInstance().trackEvent("visit_in_store_gallery");
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("date_of_last_in_store_visit", LBKahunaManager.prepareDateString(new Date()));
        LBKahunaManager.getInstance().setUserAttributes(attributes);

    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // The wallet app may have been installed or removed while the fragment was gone, so the
        // state is read again before rebuilding the table.
        mWalletAppInstalled = getWalletAppDownloadState();
        mTableView.reloadTableData(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clean up search resources and bindings if searching
        if (mIsSearching) {
            // Closing the search here removes both search listeners from the brokers and returns
            // the legend to the search icon, so the fragment does not come back with a half-open
            // search.
            tearDownSearch();
        }
    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        mReachabilityChangedListener = new ReachabilityChangedListener();
        // Both events share one listener instance, but only the reachable event triggers a reload;
        // onUnregisterEvents removes the same instance.
        eventManager.register("event.reachability.changed.reachable", mReachabilityChangedListener);
        eventManager.register("event.reachability.changed.unreachable", mReachabilityChangedListener);
    }

    @Override
    protected void onSetupCompleted() {
        // The first load of both feeds starts once setup has finished, so the table and brokers
        // exist when the callbacks arrive.
        startNetworkActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels any ticket-check timeout, removes the progress view and dismisses the
        // alert; the receiver is then unregistered, so replies that arrive while paused are not
        // handled and onResume registers it again.
        cleanUpRunnableAndAlert();

        if (mTicketCheckReceiver != null) {
            getActivity().unregisterReceiver(mTicketCheckReceiver);
            mTicketCheckReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the wallet app state in case it was installed while away
        final boolean walletAppInstalled = getWalletAppDownloadState();
        // The table is rebuilt only when the install state really changed, which moves wallet
        // cells between the install and add or redeem states.
        if (walletAppInstalled != mWalletAppInstalled) {
            mWalletAppInstalled = walletAppInstalled;
            if (mTableView != null) {
                mTableView.reloadTableData(false);
            }
        }
        // Register TicketCheckReceiver back on a popup fragment gets back
        if (mTicketCheckReceiver == null) {
            // The null check matters because onPopToTopByLegend registers the same receiver;
            // without it the activity could end up holding two receivers.
            mTicketCheckReceiver = new IssuedTicketCheckReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obletix.action.CHECK_TICKET_RESULT");
            getActivity().registerReceiver(mTicketCheckReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown detaches the table listener and both broker callbacks and then nulls the
        // brokers; a search runnable still queued then takes its null-broker branch instead of
        // starting a search.
        cleanUpRunnableAndAlert();

        mTableView.setListener(null);
        mDataBroker.setDelegate(null);
        mDataBroker = null;
        mWalletDataBroker.setWalletOfferListener(null);
        mWalletDataBroker = null;
        cleanupFragments();

        // The dialog is dismissed only if it is still visible, and the field is always cleared so
        // nothing holds the dialog after the view is gone.
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // The same listener instance registered in onRegisterEvents is removed for both events
        // before the reference is dropped.
        eventManager.unregister("event.reachability.changed.reachable", mReachabilityChangedListener);
        eventManager.unregister("event.reachability.changed.unreachable", mReachabilityChangedListener);
        mReachabilityChangedListener = null;
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legend) {
        // Popping to the top means the details pages are gone, so their references are cleared and
        // a tap on a cell can open details again.
        cleanupFragments();

        // Register TicketCheckReceiver back on a popup fragment gets back
        if (mTicketCheckReceiver == null) {
            mTicketCheckReceiver = new IssuedTicketCheckReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obletix.action.CHECK_TICKET_RESULT");
            getActivity().registerReceiver(mTicketCheckReceiver, filter);
        }
    }

    private void cleanupFragments() {
        mWalletDetailsFragment = null;
        mLocalDetailsFragment = null;
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Retrying from the error view clears the error first and then reloads both feeds.
        clearErrorAndStartNetworkActivity();
    }

    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int controlId) {
        // The search icon opens the search only once; pressing it while a search is open changes
        // nothing.
        if (!mIsSearching) {
            setupSearch();
        }
    }

    @Override
    public boolean onRequestFilter(LULegendFragment legend, String filter, boolean complete) {
        // A null filter means the clear button, complete means the search was submitted, and any
        // other call is a change of the typed text.
        if (filter == null) {
            LFLog.v("NCShowAndSaveOffersGallery", "Clear search button pressed");

            // Clear the search if the search text if 'X' is clicked
            dismissNoResultsErrorMessage();
            tearDownSearch();
        } else if (complete) {
            LFLog.v("NCShowAndSaveOffersGallery", "Search button pressed");

            // Close the keyboard so the UI focus moves from the search field to the results
            LUViewUtils.hideSoftKeyboard(getActivity());

        } else {
            // Search in response to the text change in the search field
            LFLog.v("NCShowAndSaveOffersGallery", "Search initiated for '" + filter + "'");

            // Cache the current search term
            mCurrentSearchTerm = filter;
            // Pending searches are cancelled on every keystroke, so only the last text is
            // searched; typing "p", "pi" and "piz" less than 200 ms apart leaves only the "piz"
            // runnables, which start both searches 200 ms after the last key.
            clearSearchRunnable();
            // Empty text clears both brokers' searches and shows the full lists again instead of
            // searching for nothing.
            if (TextUtils.isEmpty(filter)) {
                mDataBroker.clearSearch();
                mWalletDataBroker.clearSearch();
                dismissNoResultsErrorMessage();
                mTableView.reloadTableData(true);
            } else {
                // Start the search after a delay to reduce processing overhead if the user is actively typing
                synchronized (mSearchHandler) {
                    mSearchRunnable = new SearchRunnable(filter);
                    mSearchHandler.postDelayed(mSearchRunnable, 200L);
                }
                // start wallet part of search
                synchronized (mWalletSearchHandler) {
                    mWalletSearchRunnable = new WalletSearchRunnable(filter);
                    mWalletSearchHandler.postDelayed(mWalletSearchRunnable, 200L);
                }
            }
        }
        // Every filter request is reported as handled.
        return true;
    }
    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {
        // Home is consumed only when it closes an open search; otherwise returning false leaves
        // the home action to the legend.
        trackFirstAction("home.Visit.gallery");
        boolean consume = false;
        dismissNoResultsErrorMessage();
        // Tear down the search if it is active
        if (mIsSearching) {
            tearDownSearch();
            consume = true;
        }
        return consume;
    }

        @Override
    public boolean onBackPressed() {
            dismissNoResultsErrorMessage();
            // Tear down the search if it is active
        final boolean consume;
        if (mIsSearching) {
            tearDownSearch();
            consume = true;
        } else {
            // Let the superclass handle the back press
            consume = super.onBackPressed();
        }
        return consume;
    }

    

    /**
     * Opens the filter field prefilled with mCurrentSearchTerm, so text kept from before
     * reappears, hides the search icon, and installs fresh search listeners on both brokers before
     * setting the searching flag.
     */
    protected void setupSearch() {
        LULegendFragment legend = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.showFilterControl(this, mCurrentSearchTerm, getString(R.string.nc_printable_offers_gallery_oldschool_fragment_search_hint), true);
            mLegendProxyListener.hidePrimaryControl(this, false);
        } else {
            legend.showFilterControl(mCurrentSearchTerm, getString(R.string.nc_printable_offers_gallery_oldschool_fragment_search_hint), true);
            legend.hidePrimaryControl(false);
        }
        // Set the listener for logic to run on the results
        mDataBroker.setOfferSearchListener(new LocalOffersDataBrokerOfferSearchListener());
        mWalletDataBroker.setWalletOfferSearchListener(new WalletOffersDataBrokerOfferSearchListener());
        mIsSearching = true;
    }

    protected void tearDownSearch() {
        // The flag and term are cleared first so the model getters return the full lists by the
        // time the table reloads below.
        mIsSearching = false;
        mCurrentSearchTerm = null;

        // Reset the UI so we don't have a UI error message associated with a previous query
        dismissNoResultsErrorMessage();

        // Remove the search result listeners and clear the searches
        mDataBroker.setOfferSearchListener(null);
        // Each broker loses its search listener before its search is cleared, and the table then
        // reloads from the unfiltered models.
        mDataBroker.clearSearch();
        mWalletDataBroker.setWalletOfferSearchListener(null);
        mWalletDataBroker.clearSearch();
        mTableView.reloadTableData(true);
        LUViewUtils.hideSoftKeyboard(getActivity());
        // Show the search control and hide the filter control
        if (isTopFragment()) {
            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.hideFilterControl(this, false);
                mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
            } else {
                legend.hideFilterControl(false);
                legend.showPrimaryControl(R.drawable.android_ic_action_search, false);
            }
        }
    }

    /**
     * Both pending searches are removed from their handlers; searches that have already run are
     * not affected.
     */
    protected void clearSearchRunnable() {
        synchronized (mSearchHandler) {
            if (mSearchRunnable != null) {
                mSearchHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = null;
            }
        }
        // Cancel the pending wallet search
        synchronized (mWalletSearchHandler) {
            if (mWalletSearchRunnable != null) {
                mWalletSearchHandler.removeCallbacks(mWalletSearchRunnable);
                mWalletSearchRunnable = null;
            }
        }
    }

    protected void startNetworkActivity() {
        final LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        // Offline, no load is started and the no-data error appears only if neither feed has
        // cached data, so cached offers stay visible.
        if (!reachabilityManager.isActiveNetworkReachable()) {
            // Don't attempt model update if we are offline, just fail gracefully
            showNoDataNoNetworkErrorMessageIfNecessary();

        } else {
            getCurrentCategorizedModels();
            getCurrentWalletModels();
            // Update the model
            showProgress();

            // Update cache for previous models
            mPreviousLocalOfferModels = getCurrentCategorizedModels();
            mPreviousWalletOfferModels = getCurrentWalletModels();

            // Update the categorized offers model (this loads the offers too)
            mDataBroker.startModelUpdate();
            //Update wallet offers data broker
            mWalletDataBroker.startWalletModelUpdate();
            //Checking wallet support
            mWalletAppSupported = mWalletDataBroker.isWalletAppSupported();
        }
    }

    private void cleanUpRunnableAndAlert() {
        // The dialog is dismissed but not nulled here; its dismiss listener clears mAlertDialog,
        // so the next showAlertDialog builds a new one.
        LBUIUtils.dismissProgressView();
        synchronized (mProgresViewHandler) {
            if (mProgressViewRunnable != null) {
                mProgresViewHandler.removeCallbacks(mProgressViewRunnable);
                mProgressViewRunnable = null;
            }
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    private void openDetailFragment (LUTableCellTemplate cell, int section, int index) {
        // Section 0 is the wallet section only while the wallet list is non-empty; every other
        // case opens local details, and each field check stops repeated taps from pushing
        // duplicates.
        if (section == 0 && CollectionUtils.isNotEmpty(getCurrentWalletModels())) {
            if (mWalletDetailsFragment == null) {
                // Wallet rows are read from the first wallet category by row index, the same
                // lookup bindCellView uses for section 0.
                final LFSamsungWalletOfferModel walletOffer = getWalletOfferModel(0, index);
                if (walletOffer == null) {
                    LFLog.assertFail("NCShowAndSaveOffersGallery", "Offer is null.");
                } else {
                    final LUTableCellTemplate.UIState uiState = cell.getUIState();
                    if (uiState == null) {
                        LFLog.assertFail("NCShowAndSaveOffersGallery", "uiState is null.");
                    } else {
                        //Open details page
                        NCShowAndSaveOffersDetailsFragment.WalletButtonState buttonState;
                        // The cell's bound state becomes the details page's button state; for
                        // example a cell bound as UI_STATE_2 because its offer has a ticket opens
                        // with VIEWINWALLET, and any unexpected state is treated as not supported.
                        switch (uiState) {
                            case UI_STATE_0:
                                buttonState = NCShowAndSaveOffersDetailsFragment.WalletButtonState.NOTINSTALLED;
                                break;
                            case UI_STATE_1:
                                buttonState = NCShowAndSaveOffersDetailsFragment.WalletButtonState.ADDTOWALLET;
                                break;
                            case UI_STATE_2:
                                buttonState = NCShowAndSaveOffersDetailsFragment.WalletButtonState.VIEWINWALLET;
                                break;
                            case UI_STATE_3:
                                buttonState = NCShowAndSaveOffersDetailsFragment.WalletButtonState.NOTSUPPORTED;
                                break;
                            default:
                                buttonState = NCShowAndSaveOffersDetailsFragment.WalletButtonState.NOTSUPPORTED;
                                break;
                        }
                        mWalletDetailsFragment = NCShowAndSaveOffersDetailsFragment.getInstance(walletOffer, buttonState);
                        // A table that can show details beside itself gets the page directly;
                        // otherwise the page is pushed onto the legend stack.
                        if (mTableView.canShowDetailsFragment()) {
                            mTableView.showDetailsFragment(mWalletDetailsFragment, cell, section, index);
                        } else {
                            showFragment(mWalletDetailsFragment, true);
                        }
                        // The ticket receiver is unregistered while the wallet details page is
                        // open; onPopToTopByLegend or onResume register it again.
                        if (mTicketCheckReceiver != null) {
                            getActivity().unregisterReceiver(mTicketCheckReceiver);
                            mTicketCheckReceiver = null;
                        }
                        NCTrackingUtils.trackWalletOfferDetailsViewed(walletOffer, NCTrackingUtils.WalletApp.SAMSUNG);
                    }
                }
            }
        } else {
            if (mLocalDetailsFragment == null) {
                // Local details always read category 0 of the local list, whatever section was
                // tapped.
                showLocalOfferDetailsFragment(cell, 0, index);
            }
        }
    }

    protected void showFragment(LUBaseFragment fragment, boolean animated) {
        // A proxy listener takes priority; without one the page goes onto the legend, and a
        // missing legend only raises an assertion.
        final LULegendFragment legend = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, animated, false);
        } else if (legend == null) {
            LFLog.assertFail("NCShowAndSaveOffersGallery", "Legend fragment is null");
        } else {
            legend.pushFragment(fragment, animated, false);
        }
    }

    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        final List<LFOfferCategoryModel> shopOffers = getCurrentWalletModels();
        // The error appears only when both feeds are empty or null; if either has cached offers
        // those stay on screen.
        if (CollectionUtils.isEmpty(shopOffers) &&
                CollectionUtils.isEmpty(getCurrentCategorizedModels())) {
            // We don't have any offers cached, show a no-data, no-network error
            showNoDataNoNetworkErrorMessage();
        }
    }

    protected void showInvalidZipLocationErrorMessage() {
        // The three location alerts share one title and differ only in their message; each goes
        // through showAlertDialog, so at most one is visible.
        showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_location_alert_title),
                getString(R.string.nc_local_offers_gallery_oldschool_fragment_invalid_zip_code));
    }

    protected void showLocationTimeOutErrorMessage() {
        showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_location_alert_title),
                getString(R.string.nc_local_offers_gallery_oldschool_fragment_location_time_out));
    }

    protected void showLocationUpdateFailedErrorMessage() {
        showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_location_alert_title),
                getString(R.string.nc_local_offers_gallery_oldschool_fragment_location_update_failed));
    }

    protected boolean showAlertDialog (String title, String message) {
        // A new dialog is built only when none is showing; a request while one is visible is
        // dropped. The method returns true in every case.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            final ErrorAlertDialogListener listener = new ErrorAlertDialogListener();
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(R.string.lu_dialog_button_ok, listener)
                    .create();
            // The same listener handles the OK button and any other dismissal, and both paths
            // clear mAlertDialog.
            mAlertDialog.setOnDismissListener(listener);
            mAlertDialog.show();
        }
        return true;

    }

    /**
     * The error is cleared before reloading, so a retry that finds the network still offline can
     * show it again.
     */
    protected void clearErrorAndStartNetworkActivity() {
        // Clear any error messages
        dismissNoDataNoNetworkErrorMessage();

        // Network activity
        startNetworkActivity();
    }

    protected void showNoResultsErrorMessage() {

        // The same no-coupons message is used for every empty search.
        int descResId = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons;

        // An overlay that is already attached only gets its text updated; otherwise a full-size
        // overlay with the fragment background is created and attached to the table body.
        if (mNoResultsView != null) {

            mNoResultsView.setMessage(getResources().getString(descResId));
        } else

        {
            // Setup a reusable overlay view
            mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());
            mNoResultsView.setMessage(getResources().getString(descResId));
            mNoResultsView.setBackgroundColor(getResources().getColor(R.color.fragment_background_color));
            mNoResultsView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mTableView.attachOverlayViewToTableBody(mNoResultsView);
        }

    }



    protected void dismissNoResultsErrorMessage() {
        // Dismiss any overlay error view that's present
        if (mNoResultsView != null) {
            // Detaching and nulling together keep the rule that mNoResultsView is non-null only
            // while attached.
            mTableView.detachOverlayViewFromTableBody();
            mNoResultsView = null;
        }

    }

    protected List<LFOfferCategoryModel> getCurrentWalletModels() {
        // Search results are returned only while searching with a non-empty term and existing
        // search data; after the text is cleared, the full list shows even though the searching
        // flag is still set.
        LBShowAndSaveOffersDataBroker.WalletOfferSearchData searchData = mWalletDataBroker.getWalletOfferSearchData();
        return (mIsSearching && !TextUtils.isEmpty(mCurrentSearchTerm) && searchData != null)
                ? searchData.offers
                : mWalletDataBroker.getCategorizedWalletOfferModels();
    }

    protected List<LFOfferCategoryModel> getCurrentCategorizedModels() {
        // Same rule as getCurrentWalletModels, applied to the local feed.
        LBLocalOffersDataBroker.OfferSearchData searchData = mDataBroker.getOfferSearchData();
        return (mIsSearching && !TextUtils.isEmpty(mCurrentSearchTerm) && searchData != null)
                ? searchData.offers
                : mDataBroker.getCategorizedOfferModels();
    }

    protected LFLocalOfferModel getOfferModel(int section, int index) {
        final List<LFOfferCategoryModel> offersModels = getCurrentCategorizedModels();
        // A null list or an out-of-range section throws IndexOutOfBoundsException with both
        // indices and the list in the message; for example section 1 against a one-category list
        // throws.
        if (offersModels == null || section >= offersModels.size()) {
            throw new IndexOutOfBoundsException("Section index out of bounds: " + section + " " + index + ", " + offersModels);
        }
        final List<? extends LFBaseOfferModel> offers = offersModels.get(section).getOfferModels();
        if (offers == null || index >= offers.size()) {
            throw new IndexOutOfBoundsException("Item index out of bounds: " + section + " " + index + ", " + offers);
        }
        // The element is cast to LFLocalOfferModel, so the local broker's categories are expected
        // to hold only local offers.
        return (LFLocalOfferModel) offers.get(index);
    }

    protected LFSamsungWalletOfferModel getWalletOfferModel(int section, int index) {
        final List<LFOfferCategoryModel> offersModels = getCurrentWalletModels();
        // Same bounds checks as getOfferModel, on the current wallet list, with the element cast
        // to the wallet offer type.
        if (offersModels == null || section >= offersModels.size()) {
            throw new IndexOutOfBoundsException("Section index out of bounds: " + section + " " + index + ", " + offersModels);
        }
        final List<? extends LFBaseOfferModel> offers = offersModels.get(section).getOfferModels();
        if (offers == null || index >= offers.size()) {
            throw new IndexOutOfBoundsException("Item index out of bounds: " + section + " " + index + ", " + offers);
        }
        return (LFSamsungWalletOfferModel) offers.get(index);
    }

    protected boolean getWalletAppDownloadState() {
        // Install state is decided only by whether the wallet package name is known to the package
        // manager.
        return isPackageInstalled("com.sec.android.wallet");
    }

    protected boolean isPackageInstalled(String packageName) {
        PackageManager pm = getContext().getApplicationContext().getPackageManager();
        boolean packageInstalled;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception is the only not-installed signal here.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    // SEC wallet application related methods
    protected void activateWalletOffer(final LFSamsungWalletOfferModel offer, LUTableCellTemplate.UIState uiState) {
        //Storing wallet offer for check later the ticket Id existence
        mWalletAppModel = offer;
        // The offer is stored before branching so the ticket-check reply can be matched to it;
        // UI_STATE_0 starts an install, UI_STATE_1 activates the offer, UI_STATE_2 checks the
        // ticket, and UI_STATE_3 or any other state does nothing.
        switch (uiState) {
            case UI_STATE_0: //no wallet app
                downloadApp();
                break;
            case UI_STATE_1: //add to wallet button
                addToWallet(offer);
                break;
            case UI_STATE_2: //redeem button
                checkTicketIdExistsInWallet(offer.getTicketId());
                break;
            default:
                break;
        }
    }

    protected void downloadApp() {
        trackFirstAction("wallet.Act.download");
        if (isPackageInstalled("com.sec.android.app.samsungapps")) {
            Uri uri = Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet");
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
            boolean is_intent_safe = NCUtils.isIntentActivityAvailable(getContext(), urlIntent);

            if (is_intent_safe) {
                installWalletAppFromSamsungAppStore();
            } else
            {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Couldn't find Wallet app in Samsung Apps");
                installWalletAppFromGoogleMarketPlace();
            }
        } else {
            installWalletAppFromGoogleMarketPlace();
        }
    }

    private void installWalletAppFromSamsungAppStore() {
        // Handle Samsung Wallet
        try {
            Uri uri = Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet");
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(urlIntent);

        } catch (ActivityNotFoundException anfe)
        {
            LFLog.assertFail("NCShowAndSaveOffersGallery", "Couldn't find Wallet app in Samsung Apps");
            installWalletAppFromGoogleMarketPlace();
        }
    }

    private void installWalletAppFromGoogleMarketPlace () {
        Uri uri = Uri.parse("market://details?id=com.sec.android.wallet");
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(urlIntent);
    }

    protected void addToWallet(final LFSamsungWalletOfferModel walletOfferModel) {
        // The progress view appears only when the broker accepted the activation; the start is
        // tracked either way, and the activation callbacks dismiss the progress view.
        if (mWalletDataBroker.startActivateOffer(walletOfferModel)) {
            LBUIUtils.showProgressView(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_addtowallet_coupon), getActivity());
        }
        NCTrackingUtils.trackAddWalletOfferInitiated(walletOfferModel, NCTrackingUtils.WalletApp.SAMSUNG);
    }
// end of SEC application related methods


    protected void showLocalOfferDetailsFragment(LUTableCellTemplate cell, int section, int index) {
        // Get or create the details fragment
        final LFLocalOfferModel offer = getOfferModel(0, index);
        // A null offer only raises an assertion; otherwise details open beside the table or on the
        // stack as for wallet offers, and the view is tracked.
        if (offer != null) {
            mLocalDetailsFragment = NCLocalOfferDetailsFragment.getInstance(offer);
            if (mTableView.canShowDetailsFragment()) {
                mTableView.showDetailsFragment(mLocalDetailsFragment, cell, section, index);
            } else {
                showFragment(mLocalDetailsFragment, true);
            }
            // Analytics
            NCTrackingUtils.trackLocalOfferDetailsViewed(offer);
        } else {
            LFLog.assertFail("NCShowAndSaveOffersGallery", "Local offer is null");
        }
    }
    protected void onReachabilityChangedReachable() {
        // Regaining the network clears any no-data error and reloads both feeds.
        clearErrorAndStartNetworkActivity();
    }
    
    // LBLocalOffersDataBroker.Delegate implementation
    @Override
    public void onOffersUpdated(LBLocalOffersDataBroker broker) {
        // Push animation is used only when wallet data exists and the local feed had nothing
        // before this load; for example with cached local offers the snapshot is non-null and the
        // reload is not animated.
        final List<LFOfferCategoryModel> cachedPrintshopModels = getCurrentWalletModels();
        final boolean doPushAnimation = cachedPrintshopModels != null && mPreviousLocalOfferModels == null;
        // The snapshot is used once; later local updates before the next load see null.
        mPreviousLocalOfferModels = null;

        // Reset the table
        mTableView.reloadTableData(doPushAnimation);

        // Update UI
        dismissNoDataNoNetworkErrorMessage();
        // Clearing the no-data error and hiding progress after the reload makes the new table
        // visible.
        hideProgress();
    }

    @Override
    public void onOffersNotUpdated(LBLocalOffersDataBroker broker, LMLocalOfferManager.LMLocalOfferManagerError error) {
        // An invalid zip code gets its own alert; every other error shows the no-data message only
        // when nothing is cached.
        switch (error) {
            case INVALID_ZIPCODE:
                showInvalidZipLocationErrorMessage();
                break;
            default:
                showNoDataNoNetworkErrorMessageIfNecessary();
                break;
        }
        hideProgress();
    }

    @Override
    public void onLocationTimeOut(LBLocalOffersDataBroker broker){
        // Location failures end the load with an alert and hide the progress indicator, just like
        // the other update callbacks.
        showLocationTimeOutErrorMessage();
        hideProgress();
    }

    @Override
    public void onLocationUpdateFailed(LBLocalOffersDataBroker broker){
        showLocationUpdateFailedErrorMessage();
        hideProgress();
    }
    //Tableview listener implementation

    @Override
    public boolean onPrimaryActivationForCell(final LUTableViewTemplate tableView, final LUTableCellTemplate tableCell, final int section, final int index) {
        // Primary and secondary activation both open details and count as a details visit for the
        // first-action tracking.
        trackFirstAction("show.Visit.natDetail");
        openDetailFragment(tableCell, section, index);
        // Returning true marks the primary activation as handled by the gallery.
        return true;
    }

    @Override
    public void onSecondaryActivationForCell(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int section, final int index) {
        trackFirstAction("show.Visit.natDetail");
        openDetailFragment(cell, section, index);
    }

    @Override
    public void onTertiaryActivationForCell(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int section, final int index) {
        final LUTableCellTemplate.UIState uiState;
        // The tertiary action is the wallet button, so it only acts on rows of the wallet section;
        // local rows ignore it.
        if (section == 0 && CollectionUtils.isNotEmpty(getCurrentWalletModels())) {
            final LFSamsungWalletOfferModel walletOffer = getWalletOfferModel(0, index);
            uiState = cell.getUIState();
            activateWalletOffer(walletOffer, uiState);
        }
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(final LUTableViewTemplate tableView, final LUTableSectionHeaderTemplate sectionHeader,
                                                       final int index) {
        // Returning false leaves section header taps unhandled.
        return false;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section, int index) {
        // Deleting cells is not supported
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        // Scrolling counts as a user action and closes the keyboard so the search field loses
        // focus.
        trackFirstAction("show.Act.scroll");
        // Clear any edit text focus
        LUViewUtils.hideSoftKeyboard(getActivity());
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate view, int index) {

        // Section 0 shows the wallet header while wallet offers exist; every other section takes
        // its title and details text from the first local category.
        if (index == 0 && CollectionUtils.isNotEmpty(getCurrentWalletModels())) {
            List<LFOfferCategoryModel> walletOffers = getCurrentWalletModels();

            // The index is compared with the list size, and a larger index only raises an
            // assertion.
            if (index > walletOffers.size()) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Section index out of bounds.");
            } else {
                LFOfferCategoryModel model = walletOffers.get(0);
                if (model == null) {
                    LFLog.assertFail("NCShowAndSaveOffersGallery", "Wallet Offer is null");
                } else {
                    view.setSectionTitle(model.getCategoryName());
                    view.setSectionAttribute(LBOfferUtils.getDetailsTextForCategoryModel(getContext(), model));
                }
            }
        } else {
            final List<LFOfferCategoryModel> offersModels = getCurrentCategorizedModels();
            if (CollectionUtils.isEmpty(offersModels) || index > offersModels.size()) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Section index out of bounds.");
            } else {
                final LFOfferCategoryModel model = offersModels.get(0);
                if (model == null) {
                    LFLog.assertFail("NCShowAndSaveOffersGallery", "Local Offer is null");
                }
                // Title and attribute text come from the category name and the category details
                // text built by LBOfferUtils.
                view.setSectionTitle(model.getCategoryName());
                view.setSectionAttribute(LBOfferUtils.getDetailsTextForCategoryModel(getContext(), model));
            }
        }
    }
    @Override
    public Object getHeaderItem(LUTableViewTemplate table, final int index) {

        // Index 0 yields the first wallet category while the wallet list is non-empty; otherwise
        // the first local category, or null when the local list is null.
        if (index == 0) {
            List<LFOfferCategoryModel> walletOffers = getCurrentWalletModels();
            if (CollectionUtils.isNotEmpty(walletOffers)) {
                return walletOffers.get(index);
            }
        }

        List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        return (offers != null) ? offers.get(0) : null;

    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        // One header per non-empty feed, so the count is 0, 1 or 2; for example an empty wallet
        // list and a non-empty local list give one header, with local offers in section 0.
        int numberOfHeaders = 0;

        if (CollectionUtils.isNotEmpty(getCurrentWalletModels())) {
            numberOfHeaders++;
        }
        if (CollectionUtils.isNotEmpty(getCurrentCategorizedModels())) {
            numberOfHeaders++;
        }

        return numberOfHeaders;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        // No headers are enabled
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int section, int index) {
        if (section == 0 && CollectionUtils.isNotEmpty(getCurrentWalletModels())) {
            // Wallet cells come from the first wallet category; the expiration line uses the
            // four-digit-year format with a use-by prefix and an invalid-date text for dates that
            // cannot be formatted.
            final LFSamsungWalletOfferModel walletOffer = getWalletOfferModel(section, index);
            if (walletOffer == null)
            {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Wallet offer model is null.");
            }
            else
            {
                final Resources resources = getResources();

                String formattedExpDate = LBOfferUtils.getFormattedExpirationDate(
                        LFDateUtils.getFourDigitYearDateFormat(getContext()), walletOffer,
                        resources.getString(R.string.nc_fragment_use_by_date_prefix),
                        null,
                        resources.getString(R.string.nc_fragment_exp_date_invalid));

                cell.setPrimaryText(walletOffer.getSavingsSummary());
                cell.setSecondaryText(formattedExpDate);
                // Image and attribute text are read from the offer's merchant.
                cell.setPrimaryImageURL(walletOffer.getMerchant().getImageUrlLarge());
                cell.setAttributeText(walletOffer.getMerchant().getMerchantName());

                // The state is chosen by support first, then install, then ticket; for example
                // supported, installed and no ticket gives UI_STATE_1, the add button, and a
                // ticket gives UI_STATE_2.
                if(!mWalletAppSupported) {
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_3); //not supported
                } else if (mWalletAppInstalled) {
                    if(walletOffer.getTicketId() != null) {
                        cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2); //redeem button
                    }else{
                        cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1); //add to wallet button
                    }
                } else {
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0); //wallet app not present
                }
            }
        } else {
            // Local cells are filled only when the local list is non-empty, from its first
            // category by row index.
            if (CollectionUtils.isNotEmpty(getCurrentCategorizedModels())) {
                final LFLocalOfferModel offer = getOfferModel(0, index);

                if (offer == null) {
                    LFLog.assertFail("NCShowAndSaveOffersGallery", "Local offer model is null.");
                } else {
                    // Populate each cell with the offer data and update the cell state as needed
                    cell.setPrimaryText(offer.getSavingsSummary());
                    cell.setSecondaryText(offer.getProductSummary());
                    cell.setDetailDescription(offer.getLongDescription());

                    // Local cells always get UI_STATE_0 as their cell state.
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
                    // Set the image of the cell.
                    cell.setPrimaryImageURL(offer.getImageUrl());

                }
            }
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int section, int index) {
        // Routing matches bindCellView: the wallet section when it exists, otherwise the first
        // local category by row index.
        return (section == 0 && CollectionUtils.isNotEmpty(getCurrentWalletModels()))
                ? getWalletOfferModel(0, index)
                : getOfferModel(0, index);
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int section) {
        // Counts the offers of the first category; for example a wallet list with one category of
        // 5 offers gives 5 rows in section 0, and a null local list gives 0 rows.
        if (section == 0) {
            List<LFOfferCategoryModel> walletOffers = getCurrentWalletModels();
            if (CollectionUtils.isNotEmpty(walletOffers)) {
                return walletOffers.get(section).getOfferModels().size();
            }
        }
        List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        return (offers != null) ? offers.get(0).getOfferModels().size() : 0;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int section, int index) {
        // All cells are enabled
        return true;
    }

    @Override
    public Class<? extends LUTableCellTemplate> getCellLayoutClassType(final LUTableViewTemplate table, final int section,
                                                                       final int index) {
        final Class klass;
        // Section 0 uses the wallet cell layout only while wallet offers exist, otherwise the
        // local layout; section 1 is always local; other sections get null and an assertion.
        switch (section) {
            case 0:
                klass = (CollectionUtils.isNotEmpty(getCurrentWalletModels())) ?
                        LMClassUtils.getClassTypeFromConfigKey("mobile.ui.showandsave.gallery.table.cell") :
                        LMClassUtils.getClassTypeFromConfigKey("mobile.ui.local.gallery.table.cell");
                break;
            case 1:
                klass = LMClassUtils.getClassTypeFromConfigKey("mobile.ui.local.gallery.table.cell");
                break;
            default:
                klass = null;
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Cannot inflate the layout.");
                break;
        }
        return klass;
    }

    @Override
    public Class<? extends LUTableSectionHeaderTemplate> getSectionHeaderLayoutClassType(LUTableViewTemplate table, int section) {
        //Return null so each section uses the default header cell layout class
        return null;
    }

    @Override
    public void onWalletOffersUpdated(final LBShowAndSaveOffersDataBroker broker) {
        // Mirrors onOffersUpdated: the reload is animated only when local data exists and the
        // wallet feed had no data before this load, and the snapshot is then cleared.
        final List<LFOfferCategoryModel> nsInfatuationOffers = getCurrentCategorizedModels();
        final boolean doPushAnimation = nsInfatuationOffers != null && mPreviousWalletOfferModels == null;
        mPreviousWalletOfferModels = null;

        // Reset the table
        mTableView.reloadTableData(doPushAnimation);

        // Update UI
        dismissNoDataNoNetworkErrorMessage();
        hideProgress();
    }

    @Override
    public void onWalletOffersNotUpdated(final LBShowAndSaveOffersDataBroker broker) {
        // A failed wallet load shows the no-data error only when both feeds are empty, then hides
        // progress.
        showNoDataNoNetworkErrorMessageIfNecessary();
        hideProgress();
    }

    @Override
    public void onWalletAppSupported(LBShowAndSaveOffersDataBroker broker, boolean walletAppSupported) {
        // The new support flag changes the state every wallet cell gets, so the table is rebuilt.
        mWalletAppSupported = walletAppSupported;
        mTableView.reloadTableData(false);
    }
    @Override
    public void onWalletAppNotSupported(LBShowAndSaveOffersDataBroker broker, boolean walletAppSupported) {
        //do nothing
    }


        @Override
    public void onWalletOfferActivated(LBShowAndSaveOffersDataBroker broker,LFSamsungWalletOfferActivationModel activationModel, final Set<LFSamsungWalletOfferModel> qualifyingOffersSet) {
        // Dismiss progress view
        LBUIUtils.dismissProgressView();
        LFSamsungWalletOfferActivationModel.Activation[] activations = activationModel.getActivations();
        String offerId = null;
        if (activations != null && activations.length > 0) {
            String ticketId = activations[0].getTicketId();
            offerId = activations[0].getOfferId();
            previewInWalletApp(ticketId);
        }
        //Update TableView (ui)
        mTableView.reloadTableData(false);
        // Tracking runs even when there are no activations, in which case the offer id is null.
        NCTrackingUtils.trackWalletOfferAdded(offerId, NCTrackingUtils.WalletApp.SAMSUNG);
        // track action
        trackFirstAction("wallet.Act.add");
        // NOTIFY KAHUNA ABOUT LAST ADDED OFFER AND KAHUNA EVENT
        LBKahunaManager.getInstance().trackEvent("add_in_store_offer");
        //Set the values
        if (activations != null && activations.length > 0) {
            // For each activation, the first qualifying offer with the same offer id supplies the
            // attributes and the inner loop stops; when activations exist the qualifying set is
            // read without a null check.
            for (LFSamsungWalletOfferActivationModel.Activation activation : activations) {
                for (LFSamsungWalletOfferModel offer : qualifyingOffersSet) {
                    if (offer.getOfferId().equals(activation.getOfferId())) {
                        // The merchant name is used when present, otherwise a fixed fallback, and
                        // it is cleaned for analytics before being stored.
                        String offerName = (offer.getMerchant() != null && offer.getMerchant().getMerchantName() != null ) ? offer.getMerchant().getMerchantName() : "no offer name found";
                        offerName = LBAnalyticsManager.cleanupAnalyticString(offerName, false);
                        LBKahunaManager.getInstance().setUserAttributesForOffer(offer, offerName, "last_in_store_offer_added",
                                "samsung");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onWalletOfferNotActivated(LBShowAndSaveOffersDataBroker broker) {

        // Progress is removed and the table rebuilt so the cell returns to its bound state.
        LBUIUtils.dismissProgressView();
        mTableView.reloadTableData(false);

        //Display alert box
        if (mWalletDetailsFragment == null) {
            showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_unable_to_addtowallet_title),
                    getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_unable_to_addtowallet_text));
        }
    }

    public class IssuedTicketCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replies are ignored unless a check is pending and an offer is stored, so an
            // unrequested broadcast changes nothing.
            if (action != null && action.equals("com.obletix.action.CHECK_TICKET_RESULT")) {
                final boolean checkPending;
                synchronized (mProgresViewHandler) {
                    checkPending = mProgressViewRunnable != null;
                }
                if (!checkPending || mWalletAppModel == null) {
                    LFLog.v("NCShowAndSaveOffersGallery", "Ignoring ticket check result without a pending ticket check");
                    return;
                }
                final int resultCode;
                try {
                    // A missing RESULT_CODE makes parseInt receive null, which throws
                    // NumberFormatException, so that reply is ignored just like non-numeric text.
                    resultCode = Integer.parseInt(intent.getStringExtra("RESULT_CODE"));
                } catch (NumberFormatException e) {
                    LFLog.v("NCShowAndSaveOffersGallery", "Ignoring ticket check result with an invalid result code");
                    return;
                }
                // The timeout is cancelled and the progress removed before acting, so the timeout
                // cannot raise its alert after a real reply.
                cleanUpRunnableAndAlert();
                switch (resultCode) {
                    case 100: // ticket found in the wallet
                        // With code 100 the stored offer's ticket is shown in the wallet app; any
                        // other code resets the offer. Both paths are skipped while a wallet
                        // details page is held.
                        if (mWalletDetailsFragment == null) {
                            showWalletTicket(mWalletAppModel.getTicketId());
                        }
                        break;
                    default:
                        if (mWalletDetailsFragment == null) {
                            resetOffer();
                        }
                        break;
                }
            } else {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Error: Couldn't check if the ticket exists in Wallet.");
            }
        }
    }

    private class ErrorAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the neutral OK button clears the field here; the dismiss listener below covers
            // every other way the dialog closes.
            if (which == DialogInterface.BUTTON_NEUTRAL){
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal clears the reference, which lets showAlertDialog build a new dialog
            // next time.
            mAlertDialog = null;
        }
    }

    private class ReachabilityChangedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> payload) {
            // Only the reachable event reloads; an unreachable event keeps the current table.
            if ("event.reachability.changed.reachable".equals(eventType)) {
                onReachabilityChangedReachable();
            }

        }
    }
    // Runnable to manage searching in a way which doesn't overload the UI thread
    private class SearchRunnable implements Runnable {

        /**
         * Each runnable keeps the text it was created with, so it searches for that text even if
         * newer text arrived later.
         */
        private final String mFilterText;

        public SearchRunnable(String filterText) {
            mFilterText = filterText;
        }

        @Override
        public void run() {
            // A null broker means the view was destroyed before the delay ran out, so nothing is
            // searched.
            if (mDataBroker == null) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "DataBroker is null");
            } else {
                // Clearing the reference inside the monitor shows that this search already ran, so
                // clearSearchRunnable has nothing to cancel.
                synchronized (mSearchHandler) {
                    // Start the search with the text provided
                    mDataBroker.startSearchWithText(mFilterText);

                    // Only the local runnable records the search as a first action, so one search
                    // is tracked once.
                    trackFirstAction("show.Act.search");
                    mSearchRunnable = null;
                }
            }
        }
    }
    private class WalletSearchRunnable implements Runnable {

        private final String mFilterText;

        public WalletSearchRunnable(String filterText) {
            mFilterText = filterText;
        }

        @Override
        public void run() {
            // Same null guard and cleanup as SearchRunnable, for the wallet broker.
            if (mWalletDataBroker == null) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "WalletDataBroker is null");
            } else {
                synchronized (mWalletSearchHandler) {
                    // Start the search with the text provided
                    mWalletDataBroker.startSearchWithText(mFilterText);
                    mWalletSearchRunnable = null;
                }
            }
        }
    }
    // LBLocalOffersDataBroker.OfferSearchListener implementation
    private class LocalOffersDataBrokerOfferSearchListener implements LBLocalOffersDataBroker.OfferSearchListener {

        @Override
        public void onOfferSearchCompleted(LBLocalOffersDataBroker broker, LBLocalOffersDataBroker.OfferSearchData searchData) {
            // The term is read once so the comparison and log use the same value; results are
            // dropped when either term is empty or they differ.
            final String currentSearchTerm = mCurrentSearchTerm;
            if (TextUtils.isEmpty(currentSearchTerm) ||
                    TextUtils.isEmpty(searchData.searchTerm) ||
                    !TextUtils.equals(currentSearchTerm, searchData.searchTerm)) {
                // Discard search results if it's not for the current search term
                LFLog.v("NCShowAndSaveOffersGallery", "Discarding local offers results for search term '" + searchData.searchTerm + "' " +
                        "because current search term is '" + currentSearchTerm + "'");
            }
            else {
                //Check wallet tab result
                String secondModelSearchTerm = null;
                List<LFOfferCategoryModel> secondModelOffers = null;
                // The wallet broker's current search data is checked so the no-results overlay
                // reflects both feeds.
                if(mWalletDataBroker != null){
                    LBShowAndSaveOffersDataBroker.WalletOfferSearchData walletSearchData = mWalletDataBroker.getWalletOfferSearchData();
                    if(walletSearchData != null)
                    {
                        secondModelSearchTerm = walletSearchData.searchTerm;
                        secondModelOffers = walletSearchData.offers;
                    }
                }
                //If wallet tab result is there
                if(secondModelSearchTerm != null && TextUtils.equals(secondModelSearchTerm, searchData.searchTerm)){
                    if (!CollectionUtils.isEmpty(searchData.offers) || !CollectionUtils.isEmpty(secondModelOffers)) {
                        dismissNoResultsErrorMessage();
                    }
                    else{
                        showNoResultsErrorMessage();
                    }
                }
                //If wallet tab result is not there
                else {
                    // Show or hide the no results error message
                    if (CollectionUtils.isEmpty(searchData.offers)) {
                        showNoResultsErrorMessage();
                    } else {
                        dismissNoResultsErrorMessage();
                    }
                }
                // Update the view with the new results
                mTableView.reloadTableData(true);
                LFLog.v("NCShowAndSaveOffersGallery", "Search results updated for term: " + searchData.searchTerm);
            }
        }

    }

    private class WalletOffersDataBrokerOfferSearchListener implements LBShowAndSaveOffersDataBroker.WalletOfferSearchListener {

        @Override
        public void onOfferSearchCompleted(LBShowAndSaveOffersDataBroker broker, LBShowAndSaveOffersDataBroker.WalletOfferSearchData searchData) {
            final String currentSearchTerm = mCurrentSearchTerm;
            // Mirror of the local listener: the result is used only when both terms are non-empty
            // and equal.
            if (!TextUtils.isEmpty(currentSearchTerm) &&
                    !TextUtils.isEmpty(searchData.searchTerm) &&
                    TextUtils.equals(currentSearchTerm, searchData.searchTerm)) {
                //Check local tab result
                String secondModelSearchTerm = null;
                List<LFOfferCategoryModel> secondModelOffers = null;
                // The local broker's search data is checked so both feeds decide the overlay
                // together.
                if(mDataBroker != null){
                    LBLocalOffersDataBroker.OfferSearchData localSearchData = mDataBroker.getOfferSearchData();
                    if(localSearchData != null)
                    {
                        secondModelSearchTerm = localSearchData.searchTerm;
                        secondModelOffers = localSearchData.offers;
                    }
                }
                //If local tab result is there
                if(secondModelSearchTerm != null && TextUtils.equals(secondModelSearchTerm, searchData.searchTerm)){
                    if (!CollectionUtils.isEmpty(searchData.offers) || !CollectionUtils.isEmpty(secondModelOffers)) {
                        dismissNoResultsErrorMessage();
                    }
                    else{
                        showNoResultsErrorMessage();
                    }
                }
                //If local tab result is not there
                else{
                    // Show or hide the no results error message
                    if (CollectionUtils.isEmpty(searchData.offers)) {
                        showNoResultsErrorMessage();
                    } else {
                        dismissNoResultsErrorMessage();
                    }
                }
                // Update the view with the new results
                mTableView.reloadTableData(true);

                LFLog.v("NCShowAndSaveOffersGallery", "Search results updated for term: " + searchData.searchTerm);
            } else {
                // Discard search results if it's not for the current search term
                LFLog.v("NCShowAndSaveOffersGallery", "Discarding wallet offer results for search term '" + searchData.searchTerm + "' "
                        + "because current search term is '" + currentSearchTerm + "'");
            }
        }

    }
    public void resetOffer(){
        // Tells the user the ticket is invalid, asks the broker to reset the stored offer's ticket
        // id, and rebuilds the table so the cell is bound from the broker's data again.
        showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_alert_title),
                getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_id));
        mWalletDataBroker.resetWalletOfferTicketId(mWalletAppModel);
        mTableView.reloadTableData(false);
    }


    public void showWalletTicket(String ticketId) {
        // A null ticket id does nothing; otherwise an explicit component intent opens the ticket
        // detail screen of the wallet package.
        if (ticketId != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.sec.android.wallet",
                    "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));
            intent.putExtra("TICKET_ID", ticketId);
            // BOUNCE_ID is a fresh per-request value taken from the current time, and
            // RESULT_ACTION names the action the wallet app's reply is expected under.
            intent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
            intent.putExtra("RESULT_ACTION", "com.obletix.action.VIEW_TICKET_RESULT");

            if (getActivity() == null) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "activity is null");
            } else {
                // Viewing a ticket is tracked as a first action only when an activity exists to
                // start it.
                trackFirstAction("wallet.Act.view");
                getActivity().startActivity(intent);
            }
         }
    }

    public void previewInWalletApp(String ticketId) {
        // A null ticket id does nothing; otherwise the wallet package's ticket download screen
        // opens for the newly added ticket.
        if (ticketId != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.sec.android.wallet",
                    "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));
            intent.putExtra("TICKET_ID", ticketId);
            intent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
            intent.putExtra("RESULT_ACTION", "com.obletix.action.DOWNLOAD_TICKET_RESULT");
            if (getActivity() == null) {
                LFLog.assertFail("NCShowAndSaveOffersGallery", "activity is null");
            } else {
                getActivity().startActivity(intent);
            }
        }
    }

    public void checkTicketIdExistsInWallet(String ticketId) {
        // Progress appears first, then a timeout is posted and finally the broadcast is sent; the
        // receiver's reply cancels the timeout through cleanUpRunnableAndAlert.
        LBUIUtils.showProgressView(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_ticket_checking), getActivity());
        synchronized (mProgresViewHandler) {
            mProgressViewRunnable = new Runnable() {
                @Override
                public void run() {
                    LBUIUtils.dismissProgressView();
                    showAlertDialog(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_alert_title),
                            getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_id));
                }
            };
            final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            final LMConfigurationManager configurationManager = managerFactory.getConfigurationManager();
            // The timeout length is read from configuration; when it expires, progress is removed
            // and the invalid-ticket alert is shown without resetting the offer.
            mProgresViewHandler.postDelayed(mProgressViewRunnable, configurationManager.getLongValueForKey("mobile.ui.showandsave.offer.progressview.timeout"));
        }
        // The check goes out as a broadcast, and the reply is expected under CHECK_TICKET_RESULT,
        // the action IssuedTicketCheckReceiver listens for.
        Intent intent = new Intent();
        intent.setAction("com.sec.android.wallet.action.CHECK_TICKET");
        intent.putExtra("TICKET_ID", ticketId);
        intent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
        intent.putExtra("RESULT_ACTION", "com.obletix.action.CHECK_TICKET_RESULT");
        if (getActivity() == null) {
            LFLog.assertFail("NCShowAndSaveOffersGallery", "activity is null");
        } else {
            // Because the timeout was posted before this broadcast, any reply finds
            // mProgressViewRunnable set and counts as pending.
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Track the user's first action in UI
     * @param action action string
     */
    protected void trackFirstAction(String action) {
        // Only the first non-empty action is stored and recorded; for example a scroll followed by
        // a search records only the scroll event.
        if (!TextUtils.isEmpty(action) && TextUtils.isEmpty(mFirstAction)) {
            mFirstAction = action;
            HashMap<String,String> properties = new HashMap<String, String>();
            properties.put("firstAction", action);
            LBAnalyticsManager.getInstance().recordEvent("show.Act.firstAction", properties,
                    "firstAction");
        }
    }
}
