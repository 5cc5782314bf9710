/*
 * Shows local offers grouped into categories in a table, with an optional text search over them.
 * onSetupModel creates the data broker and makes this fragment its delegate, and onSetupUI then
 * builds the table, which reads its rows back through the listener callbacks. Every data callback
 * goes through getCurrentCategorizedModels, which returns either the full categorized list or the
 * current search results. Broker delegate callbacks reload the table or show an error, and each
 * one hides the progress indicator started by startNetworkActivity. Typed search terms are
 * debounced on a handler, and any result whose term no longer matches the current term is dropped.
 */
package com.obletix.ciapp.ui.content.gallery.local.oldschool;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOffersGalleryFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBLocalOffersDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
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

import java.util.List;
import java.util.Map;

public class NCLocalOffersGalleryOldSchoolFragment extends NCLocalOffersGalleryFragment
        implements LBLocalOffersDataBroker.Delegate, LUTableViewTemplate.Listener {

    // Reachability listener.
    private ReachabilityChangedListener mReachabilityChangedListener;

    // Fragments.
    private NCLocalOfferDetailsFragment mDetailsFragment;
    /**
     * True from setupSearch until tearDownSearch. Search results can be shown only while it is
     * true, and back and home presses are consumed only then.
     */
    private boolean mIsSearching;
    /**
     * Latest non-null filter text. It is compared against arriving search results to drop stale
     * ones, and it is reset to null on teardown.
     */
    private String mCurrentSearchTerm;

    // Search.
    private final Handler mSearchHandler = new Handler();
    /**
     * The delayed search that has not run yet, or null. It is read and written under the
     * mSearchHandler lock, both here and in SearchRunnable.run.
     */
    private SearchRunnable mSearchRunnable;

    // Data broker.
    private LBLocalOffersDataBroker mDataBroker;

    // UI.
    private LUTableViewTemplate mTableView;
    private FrameLayout mTableContainer;
    /**
     * Non-null only while attached as the table body overlay. dismissNoResultsErrorMessage relies
     * on this to know whether there is anything to detach.
     */
    private LUErrorViewTemplate mNoResultsView;

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
                                     LUBaseFragment fragmentAboveInLegendStack) {
        // Keeps the details fragment restored above this one, so that tapping a cell does not open
        // a second one; onPrimaryActivationForCell creates a fragment only when this field is
        // null.
        if (fragmentAboveInLegendStack != null &&
                fragmentAboveInLegendStack instanceof NCLocalOfferDetailsFragment) {
            mDetailsFragment = (NCLocalOfferDetailsFragment) fragmentAboveInLegendStack;
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The legend is styled only when this fragment is on top, so a pushed details fragment
        // keeps its own title and controls.
        if (topFragment == this) {
            legendFragment.setPrimaryTitle(
                    getString(R.string.nc_local_offers_gallery_oldschool_fragment_title));
            legendFragment.showPrimaryControl(R.drawable.android_ic_action_search, false);
            legendFragment.setPrimaryColor(
                    NCStyleGuide.getInstance().getLocalOffersGalleryLegendColor());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.nc_local_offers_gallery_oldschool_fragment, container, false);

        // Kept so that onSetupUI can add the table view into it.
        mTableContainer = (FrameLayout) contentView.findViewById(R.id.table);

        return contentView;
    }

    @Override
    protected void onSetupModel() {
        mDataBroker = new LBLocalOffersDataBroker();
        mDataBroker.setDelegate(this);
        mDataBroker.setupModel();
    }

    @Override
    protected void onSetupUI() {
        // The table, its cell class and its section header class all come from configuration keys;
        // this fragment supplies the data and handles taps as the listener.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.local.gallery.table", this);
        mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey(
                "mobile.ui.local.gallery.table.cell"));
        mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey(
                "mobile.ui.local.gallery.table.section.header"));
        mTableView.setListener(this);
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mTableContainer.addView(mTableView);
        // getCurrentCategorizedModels reads mDataBroker, so onSetupModel must already have run.
        // The table is reloaded now only if the broker already holds data; otherwise
        // onOffersUpdated reloads it later.
        if (getCurrentCategorizedModels() != null) {
            mTableView.reloadTableData(false);
            mTableView.scrollToRowAtIndex(0, false);
        }

        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.OFFERS_GALLERY);
        LBAnalyticsManager.getInstance().recordEvent("show.Visit.gallery");
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Search mode is ended whenever state is saved, and onRestoreFragmentState restores
        // nothing, so the fragment always comes back showing the full list.
        if (mIsSearching) {
            tearDownSearch();
        }
    }

    @Override
    protected void onRegisterEvents() {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // A single listener is registered for both events, but its onEvent acts only on the
        // reachable one.
        mReachabilityChangedListener = new ReachabilityChangedListener();
        eventManager.register("event.reachability.changed.reachable",
                mReachabilityChangedListener);
        eventManager.register("event.reachability.changed.unreachable",
                mReachabilityChangedListener);
    }

    @Override
    protected void onSetupCompleted() {
        // The first fetch starts only after setup, when both the broker and the table exist.
        startNetworkActivity();
    }

    @Override
    public void onDestroyView() {
        hideProgress();

        // Search must be torn down before the broker is released, because tearDownSearch calls
        // mDataBroker and mTableView.
        if (mIsSearching) {
            tearDownSearch();
        }

        mTableView.setListener(null);

        // With the delegate detached, late broker callbacks no longer reach this fragment, whose
        // table is being destroyed.
        mDataBroker.setDelegate(null);
        mDataBroker = null;

        mDetailsFragment = null;

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.reachability.changed.reachable",
                mReachabilityChangedListener);
        eventManager.unregister("event.reachability.changed.unreachable",
                mReachabilityChangedListener);

        // The same instance has to be passed to unregister as was registered, so the field is
        // cleared only after both unregister calls.
        mReachabilityChangedListener = null;
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        if (mIsSearching) {
            tearDownSearch();
        }

        // Popping to the top removes the details fragment, so the field is cleared to let the next
        // cell tap open a new one.
        mDetailsFragment = null;
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        clearErrorAndStartNetworkActivity();
    }

    //
    // LULegendFragment callbacks - begin
    //
    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int id) {
        if (!mIsSearching) {
            setupSearch();
        }
    }

    @Override
    public boolean onRequestFilter(LULegendFragment legend, String filterText, boolean completed) {
        // A null filterText means the clear button was pressed, completed means the search key was
        // pressed, and anything else is a change to the typed text.
        if (filterText == null) {
            LFLog.v("NCLocalOffersGallery", "Clear search button pressed");
            dismissNoResultsErrorMessage();
            tearDownSearch();
        } else if (completed) {
            LFLog.v("NCLocalOffersGallery", "Search button pressed");
            LUViewUtils.hideSoftKeyboard(getActivity());
        } else {
            LFLog.v("NCLocalOffersGallery", "Search initiated for: '" + filterText + "'");
            mCurrentSearchTerm = filterText;

            // Any pending search for an earlier term is cancelled, so only the last term typed
            // within the delay is searched.
            clearSearchRunnable();

            // An empty term shows the full list at once instead of posting a search.
            if (TextUtils.isEmpty(mCurrentSearchTerm)) {
                dismissNoResultsErrorMessage();
                mDataBroker.clearSearch();
                mTableView.reloadTableData(false);
                mTableView.scrollToRowAtIndex(0, false);
            } else {
                synchronized (mSearchHandler) {
                    mSearchRunnable = new SearchRunnable(mCurrentSearchTerm);
                    // Example: typing "pi" and then "piz" within 200 ms removes the "pi" runnable,
                    // so only "piz" reaches startSearchWithText.
                    mSearchHandler.postDelayed(mSearchRunnable, 200);
                }
            }
        }
        // The filter request is always reported as handled.
        return true;
    }

    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {
        dismissNoResultsErrorMessage();
        boolean handled = false;
        // Home is consumed only to leave search mode; otherwise it is left to the caller.
        if (mIsSearching) {
            tearDownSearch();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        dismissNoResultsErrorMessage();
        boolean handled = false;
        // Leaving search mode consumes the back press; without a search, the base class decides.
        if (mIsSearching) {
            tearDownSearch();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }
    //
    // LULegendFragment callbacks - end
    //

    //
    // Protected methods - begin
    //
    protected void setupSearch() {
        final LULegendFragment legend = getLegendFragment();
        legend.showFilterControl(null,
                getString(R.string.nc_printable_offers_gallery_oldschool_fragment_search_hint),
                true);
        legend.hidePrimaryControl(false);

        // The results listener exists only during search mode, and tearDownSearch removes it, so
        // results that arrive afterwards are not delivered here.
        mDataBroker.setOfferSearchListener(new LocalOffersDataBrokerOfferSearchListener());

        mIsSearching = true;
    }

    protected void tearDownSearch() {
        // The flag is cleared first so that the reload below goes through
        // getCurrentCategorizedModels and gets the full list, not the search data.
        mIsSearching = false;
        mCurrentSearchTerm = null;
        clearSearchRunnable();
        dismissNoResultsErrorMessage();

        mDataBroker.setOfferSearchListener(null);

        mTableView.reloadTableData(false);
        mTableView.scrollToRowAtIndex(0, false);

        mDataBroker.clearSearch();

        LUViewUtils.hideSoftKeyboard(getActivity());

        final LULegendFragment legend = getLegendFragment();
        legend.hideFilterControl(false);
        legend.showPrimaryControl(R.drawable.android_ic_action_search, false);
    }

    protected void clearSearchRunnable() {
        synchronized (mSearchHandler) {
            if (mSearchRunnable != null) {
                mSearchHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = null;
            }
        }
    }

    protected void startNetworkActivity() {
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance()
                .getReachabilityManager();
        // When offline, nothing is fetched, and the no-data error appears only if there are no
        // models to show.
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            getCurrentCategorizedModels();

            // Progress stays visible until one of the broker delegate callbacks calls
            // hideProgress.
            showProgress();
            mDataBroker.startModelUpdate();
        }
    }

    protected void showFragment(LUBaseFragment fragment, boolean animate) {
        LULegendFragment legendFragment = getLegendFragment();
        // A missing legend is logged as an assertion failure, and the fragment is not shown.
        if (legendFragment == null) {
            LFLog.assertFail("NCLocalOffersGallery", "Legend fragment is null");
        } else {
            legendFragment.pushFragment(fragment, animate, false);
        }
    }

    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        List<LFOfferCategoryModel> models = getCurrentCategorizedModels();

        // CollectionUtils.isEmpty is true for both null and empty lists, so the message also
        // covers the case where no data has loaded yet.
        if (CollectionUtils.isEmpty(models)) {
            showNoDataNoNetworkErrorMessage();
        }
    }

    protected void showInvalidZipLocationErrorMessage() {
        showCustomErrorMessage(
                getString(R.string.nc_local_offers_gallery_oldschool_fragment_invalid_zip_code),
                null);
    }

    protected void showLocationTimeOutErrorMessage() {
        showCustomErrorMessage(
                getString(R.string.nc_local_offers_gallery_oldschool_fragment_location_time_out),
                null);
    }

    protected void showLocationUpdateFailedErrorMessage() {
        showCustomErrorMessage(
                getString(
                        R.string.nc_local_offers_gallery_oldschool_fragment_location_update_failed),
                null);
    }

    protected void clearErrorAndStartNetworkActivity() {
        dismissNoDataNoNetworkErrorMessage();
        startNetworkActivity();
    }

    protected void showNoResultsErrorMessage() {
        final int message = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons;
        // An existing overlay only gets its message updated; a new one is created, styled to fill
        // the table body, and attached once.
        if (mNoResultsView != null) {
            mNoResultsView.setMessage(getResources().getString(message));
        } else {
            mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());
            mNoResultsView.setMessage(getResources().getString(message));
            mNoResultsView.setBackgroundColor(
                    getResources().getColor(R.color.fragment_background_color));
            mNoResultsView.setLayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mTableView.attachOverlayViewToTableBody(mNoResultsView);
        }

    }

    protected void dismissNoResultsErrorMessage() {
        if (mNoResultsView != null) {
            // The overlay is detached and the field cleared together, which keeps the rule that a
            // non-null field means it is attached.
            mTableView.detachOverlayViewFromTableBody();
            mNoResultsView = null;
        }
    }

    protected List<LFOfferCategoryModel> getCurrentCategorizedModels() {
        // If searching, and a search term exists, and a search has been made, use it.
        final LBLocalOffersDataBroker.OfferSearchData searchData =
                mDataBroker.getOfferSearchData();
        // The search results are used only when all three conditions hold. Example: in search mode
        // with the term "a", but before any search data has arrived, the full categorized list is
        // still returned.
        return  !mIsSearching || TextUtils.isEmpty(mCurrentSearchTerm) || searchData == null ?
                mDataBroker.getCategorizedOfferModels() : searchData.offers;
    }

    protected LFLocalOfferModel getOfferModel(int sectionIndex, int index) {
        final List<LFOfferCategoryModel> categorizedModels = getCurrentCategorizedModels();
        // An out-of-range index logs an assertion failure and returns null, and bindCellView then
        // leaves the cell unbound.
        if (sectionIndex >= categorizedModels.size()) {
            LFLog.assertFail("NCLocalOffersGallery", "Section index out of bounds.");
            return null;
        }

        final LFOfferCategoryModel category = categorizedModels.get(sectionIndex);
        final List<? extends LFBaseOfferModel> offers = category.getOfferModels();
        if (index >= offers.size()) {
            LFLog.assertFail("NCLocalOffersGallery", "Item index out of bounds.");
            return null;
        }

        // The cast assumes this broker holds only local offer models.
        return (LFLocalOfferModel) offers.get(index);
    }
    //
    // Protected methods - end
    //

    //
    // Event methods - begin
    //
    protected void onReachabilityChangedReachable(Map<String, Object> event) {
        clearErrorAndStartNetworkActivity();
    }
    //
    // Event methods - end
    //

    //
    // LBLocalOffersDataBroker delegate methods - begin
    //
    @Override
    public void onOffersUpdated(LBLocalOffersDataBroker broker) {
        // The error is dismissed after the reload, so the refreshed rows show once the error is
        // gone.
        mTableView.reloadTableData(false);
        dismissNoDataNoNetworkErrorMessage();
        hideProgress();
    }

    @Override
    public void onOffersNotUpdated(LBLocalOffersDataBroker broker,
                                   LMLocalOfferManager.LMLocalOfferManagerError error) {
        // Only an invalid zip code gets its own message; any other error shows the no-data
        // message, and only when the list is empty.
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
    public void onLocationTimeOut(LBLocalOffersDataBroker broker) {
        showLocationTimeOutErrorMessage();
        hideProgress();
    }

    @Override
    public void onLocationUpdateFailed(LBLocalOffersDataBroker broker) {
        showLocationUpdateFailedErrorMessage();
        hideProgress();
    }
    //
    // LBLocalOffersDataBroker delegate methods - end
    //

    //
    // LUTableViewTemplate.Listener methods - begin
    //
    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView,
                                                       LUTableSectionHeaderTemplate sectionHeader,
                                                       int index) {
        return false;
    }

    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
                                              int sectionIndex, int index) {
        // While a details fragment is referenced, further taps do nothing, which prevents a second
        // details view from being pushed.
        if (mDetailsFragment == null) {
            final List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
            final LFLocalOfferModel offer =
                    (LFLocalOfferModel) offers.get(sectionIndex).getOfferModels().get(index);
            mDetailsFragment = NCLocalOfferDetailsFragment.getInstance(offer);

            // The details are shown inside the table when it supports that; otherwise they are
            // pushed onto the legend stack with animation.
            if (mTableView.canShowDetailsFragment()) {
                mTableView.showDetailsFragment(mDetailsFragment, cell, sectionIndex, index);
            } else {
                showFragment(mDetailsFragment, true);
            }
            NCTrackingUtils.trackLocalOfferDetailsViewed(offer);
        }
        return true;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             int sectionIndex, int index) {
        // A secondary activation behaves exactly like a primary one.
        onPrimaryActivationForCell(table, cell, sectionIndex, index);
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                            int sectionIndex, int index) {
        // Do nothing.
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        // It returns null on a null list or a bad index; the asserts fire only when Java
        // assertions are enabled.
        Object item = null;

        final List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        if (offers == null) {
            assert false : "Offers are null";
        } else if (index < 0 || index >= offers.size()) {
            assert false : "Index out of bounds: " + index;
        } else {
            item = offers.get(index);
        }

        return item;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        final List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        // With no data loaded, the table reports zero sections.
        return offers != null ? offers.size() : 0;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        return false;
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        final List<LFOfferCategoryModel> categorizedModels = getCurrentCategorizedModels();
        if (index >= categorizedModels.size()) {
            LFLog.assertFail("NCLocalOffersGallery", "Section index out of bounds.");
        } else {
            final LFOfferCategoryModel category = categorizedModels.get(index);
            header.setSectionTitle(category.getCategoryName());
            header.setSectionAttribute(LBOfferUtils.getDetailsTextForCategoryModel(getContext(), category));
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
        final List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        // Unlike getOfferModel, the indexes are not bounds-checked, so they must come from the
        // counts reported by the table.
        return offers != null ?
                offers.get(sectionIndex).getOfferModels().get(index) : null;
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
        final List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
        return offers != null ?
                offers.get(sectionIndex).getOfferModels().size() : 0;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int index) {
        return true;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex,
                             int index) {
        final LFLocalOfferModel offer = getOfferModel(sectionIndex, index);
        if (offer != null) {
            cell.setPrimaryText(offer.getSavingsSummary());
            cell.setSecondaryText(offer.getProductSummary());
            cell.setDetailDescription(offer.getLongDescription());
            // The UI state is set again on each bind, because a reused cell may carry a state from
            // a different offer.
            cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
            cell.setPrimaryImageURL(offer.getImageUrl());
        }
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
                                    int sectionIndex, int index) {
    }
    //
    // LUTableViewTemplate.Listener methods - end
    //

    //
    // Inner classes - begin
    //
    private class SearchRunnable implements Runnable {

        private final String mFilterText;

        public SearchRunnable(String filterText) {
            mFilterText = filterText;
        }

        @Override
        public void run() {
            // A missing broker is logged as an assertion failure and the search is skipped.
            if (mDataBroker == null) {
                LFLog.assertFail("NCLocalOffersGallery", "DataBroker is null");
            } else {
                synchronized (mSearchHandler) {
                    mDataBroker.startSearchWithText(mFilterText);
                    // The reference is cleared under the same lock as clearSearchRunnable, so a
                    // later clear does not try to remove a callback that has already run.
                    mSearchRunnable = null;
                }
            }
        }

    }

    private class ReachabilityChangedListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // Unreachable events reach this listener too, but are ignored.
            if ("event.reachability.changed.reachable".equals(eventType)) {
                onReachabilityChangedReachable(event);
            }
        }

    }

    private class LocalOffersDataBrokerOfferSearchListener implements
            LBLocalOffersDataBroker.OfferSearchListener {

        @Override
        public void onOfferSearchCompleted(LBLocalOffersDataBroker broker,
                                           LBLocalOffersDataBroker.OfferSearchData searchData) {
            // Example: results for "pi" that arrive after the term has become "piz" are logged and
            // dropped, leaving the table unchanged.
            if (!TextUtils.equals(mCurrentSearchTerm, searchData.searchTerm)) {
                LFLog.v("NCLocalOffersGallery", "Discarding local offer results for search term '" +
                        searchData.searchTerm + "' because current search term is '" +
                        mCurrentSearchTerm + "'");
                return;
            }

            // On an empty result the overlay is shown, and the reload below then shows the empty
            // search list beneath it, because getCurrentCategorizedModels returns the search data
            // while searching.
            if (CollectionUtils.isEmpty(searchData.offers)) {
                showNoResultsErrorMessage();
            } else {
                dismissNoResultsErrorMessage();
            }

            LFLog.v("NCLocalOffersGallery",
                    "Search results updated for term: " + searchData.searchTerm);

            mTableView.reloadTableData(false);
            mTableView.scrollToRowAtIndex(0, false);
        }

    }
    //
    // Inner classes - end
    //

}
