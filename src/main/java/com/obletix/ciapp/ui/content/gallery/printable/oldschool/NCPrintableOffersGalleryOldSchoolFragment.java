/*
 * Shows printable offers as a sectioned table, one section per category, and lets the user clip
 * and unclip offers, search with a short delay between keystrokes and the search, jump to a
 * category through a chooser, and open detail and cart screens. The data broker supplies either
 * the full categorized list or search results, and getCurrentCategorizedModels picks between them
 * for every table callback. mFavoriteOfferModels holds the clipped offers: it is loaded in
 * onSetupModel, edited when favorites-changed events arrive, and drives the cell state and the
 * checkout bar. onSetupModel must run before onSetupUI and onSetupCompleted, because both use the
 * broker and the favorites list it creates. Child fragments are pushed through the legend proxy
 * listener when one is set, and through the legend fragment otherwise.
 */
package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersCartFragment;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersGalleryFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.shared.templates.chooser.NCChooserFragmentTemplate;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBPrintableOffersDataBroker;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PAH Gallery Screen UI implementation
 */
public class NCPrintableOffersGalleryOldSchoolFragment extends NCPrintableOffersGalleryFragment implements
    LUTableViewTemplate.Listener,
    NCPrintableOfferDetailsFragment.NCPrintableOfferDetailsListener,
    LBPrintableOffersDataBroker.Delegate,
    NCChooserFragmentTemplate.NCGroupedChooserListener {

    /**
     * Created in onSetupUI and added to mTableContainer; this fragment serves as both its listener
     * and its data source.
     */
    private LUTableViewTemplate mTableView;
    private FrameLayout mTableContainer;
    private NCTextWithActionToolbar mCheckoutBar;

    /**
     * Local list of clipped offers. It decides each cell's clipped state, feeds the checkout bar
     * totals and is handed to the cart fragment; onFavoriteOffersChanged keeps it matched to the
     * favorites manager.
     */
    private List<LFPrintableOfferModel> mFavoriteOfferModels;
    /**
     * Non-null only while the cart is shown or restored; onSecondaryActivationForCell checks it so
     * a second tap cannot open another screen.
     */
    private NCPrintableOffersCartFragment mCartFragment;
    /**
     * Non-null while a details screen is open; it blocks opening the cart or a second details
     * screen until it is cleared.
     */
    private NCPrintableOfferDetailsFragment mDetailsFragment;
    /**
     * Non-null while the sort chooser is open; onSecondaryControlActivated checks it so repeated
     * taps push only one chooser.
     */
    private NCChooserFragmentTemplate mChooserFragment;

    /**
     * Non-null exactly while the no-results overlay is attached to the table body;
     * dismissNoResultsErrorMessage relies on this to know whether to detach.
     */
    private LUErrorViewTemplate mNoResultsView;

    /**
     * First non-empty action recorded for analytics; once set, trackFirstAction reports nothing
     * more.
     */
    private String mFirstAction;

    private LBPrintableOffersDataBroker mDataBroker;
    private FavoriteOffersChangedListener mFavoriteOffersChangedListener;
    private ReachabilityChangedListener mReachabilityChangedListener;
    private ViewClippedCouponsListener mViewClippedCouponsListener;

    /**
     * Runs the delayed searches and also serves as the lock for every read or write of
     * mSearchRunnable.
     */
    private final Handler mSearchHandler = new Handler();
    /**
     * The search waiting to run, or null when none is queued.
     */
    private SearchRunnable mSearchRunnable;
    /**
     * True from setupSearch until tearDownSearch; it selects search results over the full list and
     * the filter control over the search and sort buttons.
     */
    private boolean mIsSearching;
    /**
     * Latest filter text typed; search results for any other term are dropped when they arrive.
     */
    private String mCurrentSearchTerm;

    /**
     * When the legend stack is rebuilt, the fragment directly above this one is linked back so its
     * callbacks reach this fragment again; only details, cart and chooser fragments are recognized
     * and any other type is left alone.
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
                                     LUBaseFragment fragmentAboveInLegendStack) {
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCPrintableOfferDetailsFragment) {
                mDetailsFragment = (NCPrintableOfferDetailsFragment) fragmentAboveInLegendStack;
                mDetailsFragment.setListener(this);
            }
            else if (fragmentAboveInLegendStack instanceof NCPrintableOffersCartFragment) {
                mCartFragment = (NCPrintableOffersCartFragment) fragmentAboveInLegendStack;
                mCartFragment.setListener(new CartFragmentListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCChooserFragmentTemplate) {
                mChooserFragment = (NCChooserFragmentTemplate) fragmentAboveInLegendStack;
                mChooserFragment.setListener(this);
            }
        }
    }

    /**
     * Acts only when this fragment is on top. The proxy listener takes precedence; the title and
     * colour are set only on the legend fragment path, and in search mode both paths restore the
     * filter control instead of the search and sort buttons.
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        if (topFragment == this) {
            if (mLegendProxyListener != null) {
                if (mIsSearching) {
                    setupSearch();
                } else {
                    mLegendProxyListener.hideFilterControl(this, false);
                    mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
                    mLegendProxyListener.showSecondaryControl(this, R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
                }
            } else if (legendFragment != null) {
                legendFragment.setPrimaryTitle(getString(R.string.nc_printable_offers_gallery_oldschool_fragment_title));
                legendFragment.setPrimaryColor(NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor());
                if (mIsSearching) {
                    setupSearch();
                } else {
                    legendFragment.showPrimaryControl(R.drawable.android_ic_action_search, false);
                    legendFragment.showSecondaryControl(R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
                }
            } else {
                LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Hook function called when creating the content view.
     * See Android Fragment 'onCreateView' for further details on expectations. Particularly the
     * attachToRoot parameter expectations.
     *
     * @param inflater           layout inflater
     * @param container          view that this fragment's inflated layout will be placed within. This value is allowed to be null.
     * @param savedInstanceState bundle used to re-initialize fragment
     * @return the fragment's main view.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false because the caller places the returned view into the container
        // itself.
        View view = inflater.inflate(R.layout.nc_printable_offers_gallery_oldschool_fragment,
            container, false);
        if (view == null) {
            LFLog.assertFail("NCPrintableOffersGallery", "Inflated view is null");
        } else {
            // The table itself is created later in onSetupUI and added to this container, so the
            // container must be found here first.
            mTableContainer = (FrameLayout) view.findViewById(R.id.table);
            mCheckoutBar = (NCTextWithActionToolbar) view.findViewById(R.id.toolbar);
        }
        return view;
    }

    /**
     * The delegate is set before setupModel so that any callback the broker makes already reaches
     * this fragment.
     */
    @Override
    protected void onSetupModel() {
        // initiate the data broker
        mDataBroker = new LBPrintableOffersDataBroker();
        mDataBroker.setDelegate(this);
        mDataBroker.setupModel();

        // retrieve the list of previously-clipped offers
        NCFavoriteOffersManager manager =
            NCManagerFactory.getInstance().getFavoriteOffersManager();
        // This snapshot becomes the local favorites list that later favorites-changed events edit
        // in place.
        mFavoriteOfferModels = manager.retrievePrintable();
    }

    /**
     * The cell and section header classes come from configuration keys; the transparent selector
     * removes the default row highlight.
     */
    @Override
    protected void onSetupUI() {
        // setup the table
        mTableView = LUTableViewTemplate.getInstance(
            "mobile.ui.printable.gallery.table", this);
        mTableView.setCellClassType(
            LMClassUtils.getClassTypeFromConfigKey(
                "mobile.ui.printable.gallery.table.cell"));
        mTableView.setSectionHeaderClassType(
            LMClassUtils.getClassTypeFromConfigKey(
                "mobile.ui.printable.gallery.table.section.header"));
        mTableView.setListener(this);
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTableContainer.addView(mTableView);

        // setup the checkout bar
        NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        mCheckoutBar.setBackgroundColor(styleGuide.getPrintableOffersGalleryLegendColor());
        mCheckoutBar.setLabelTextColor(styleGuide.getPrintableOffersGalleryLegendTextColor());
        int activeColor = getResources().getColor(R.color.nc_printable_podstyle_title_color);
        mCheckoutBar.setPrimaryActionTextColor(activeColor);
        mCheckoutBar.setListener(new CheckoutBarListener());
        // The table is filled now only if the broker already has data for the current mode;
        // otherwise onOffersUpdated fills it after the network update.
        if (getCurrentCategorizedModels() != null) {
            mTableView.reloadTableData(false);
            updateCheckoutBarUI();
        }

        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.PRINTABLE_GALLERY);
        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.gallery");
        LBKahunaManager.getInstance().trackEvent("visit_print_grocery_gallery");
        // Stores the time of this visit as a user attribute.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("date_of_last_print_grocery_visit", LBKahunaManager.prepareDateString(new Date()));
        LBKahunaManager.getInstance().setUserAttributes(attributes);
    }

    /**
     * Hook function called to restore state when returning from the backstack.
     *
     * @param savedInstanceState saved state to restore into the fragment
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // Only on a real restore: the cart fragment re-linked in onRestoreLegendStack is given the
        // current clipped list.
        if (savedInstanceState != null) {
            //update the cart's model state with the favorites model.
            if (mCartFragment != null) {
                mCartFragment.setClippedCoupons(mFavoriteOfferModels);
            }
        }
    }

    /**
     * Search mode is left before state is saved, so the legend shows the search and sort buttons
     * again and the filter is not carried over.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mIsSearching) {
            tearDownSearch();
        }
    }

    /**
     * The listener instances are kept in fields so onUnregisterEvents can remove the same objects;
     * one reachability listener handles both events but acts only on the reachable one.
     */
    @Override
    protected void onRegisterEvents() {
        mFavoriteOffersChangedListener = new FavoriteOffersChangedListener();
        mReachabilityChangedListener = new ReachabilityChangedListener();
        mViewClippedCouponsListener = new ViewClippedCouponsListener();

        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.register("event.favorite.pah.offers.changed",
                              mFavoriteOffersChangedListener);
        eventManager.register("event.reachability.changed.reachable",
                              mReachabilityChangedListener);
        eventManager.register("event.reachability.changed.unreachable",
                              mReachabilityChangedListener);
        eventManager.register("event.alert.view.clipped.coupons",
                              mViewClippedCouponsListener);
    }

    /**
     * The update starts only after setup, since it needs the broker from onSetupModel and the
     * progress UI.
     */
    @Override
    protected void onSetupCompleted() {
        // start a network activity to ensure that we have the latest data
        startNetworkActivity();
    }

    /**
     * Listeners and the delegate are detached before the views go away so late callbacks do not
     * touch them; SearchRunnable.run checks for the nulled broker.
     */
    @Override
    public void onDestroyView() {
        mTableView.setListener(null);
        mCheckoutBar.setListener(null);
        mDataBroker.setDelegate(null);
        mDataBroker = null;
        cleanupFragments();
        hideProgress();
        super.onDestroyView();
    }

    /**
     * Event keys must match onRegisterEvents exactly, or a listener stays registered after this
     * fragment is gone.
     */
    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.favorite.pah.offers.changed",
                                mFavoriteOffersChangedListener);
        eventManager.unregister("event.reachability.changed.reachable",
                                mReachabilityChangedListener);
        eventManager.unregister("event.reachability.changed.unreachable",
                                mReachabilityChangedListener);
        eventManager.unregister("event.alert.view.clipped.coupons",
                                mViewClippedCouponsListener);

        // Nulling the fields lets onRegisterEvents create and register fresh listeners next time.
        mFavoriteOffersChangedListener = null;
        mReachabilityChangedListener = null;
        mViewClippedCouponsListener = null;
    }

    /**
     * Dropping the child fragment references lets the cart, details and chooser guards allow
     * opening them again.
     */
    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        cleanupFragments();
    }

    /**
     * The search button only enters search mode; taps while already searching are ignored.
     */
    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int resId) {
        if (!mIsSearching) {
            setupSearch();
        }
    }

    /**
     * Pushes the category chooser only if none is open and this fragment is on top. With a proxy
     * listener, the proxy must report this fragment on top while the legend, if any, does not;
     * without one, the legend must report it on top. No chooser is shown when the broker has no
     * category names.
     */
    @Override
    public void onSecondaryControlActivated(LULegendFragment legend, int resId) {
        // prevent from brief re-actions to multiple button presses by verifying
        // there isn't an existing chooser and a fragment is at the top of stack
        if ((mChooserFragment == null) && ((mLegendProxyListener != null) ?
            (mLegendProxyListener.getTopFragment(this) == this &&
            ((legend == null) || legend.getTopFragment() != this)) :
            ((legend != null) && legend.getTopFragment() == this))) {
            List<String> options = mDataBroker.getAllAvailableCategoryNames();
            if ((options != null) && (options.size() != 0)) {
                mChooserFragment = NCChooserFragmentTemplate
                    .getInstance("mobile.ui.printable.gallery.offer.sort");
                String title = getString(R.string.nc_printable_offers_gallery_oldschool_fragment_sort_title);
                mChooserFragment.setChooserTitle(title);
                mChooserFragment.setOptions(options);
                mChooserFragment.setListener(this);
                showFragment(mChooserFragment, true);
            }
        }
    }

    @Override
    public void onTitleControlActivated(LULegendFragment legend, int resId) {
        trackFirstAction("pah.Act.segment");
    }

    /**
     * A null filter means the clear button was pressed. completed is true when the user presses
     * the search key, which only hides the keyboard, because results come from typing. Each
     * keystroke cancels the queued search; empty text restores the full list at once, and other
     * text is searched 200 ms later. For example, typing m, mi and mil with less than 200 ms
     * between keys runs a single search for mil. The method always returns true.
     */
    @Override
    public boolean onRequestFilter(LULegendFragment legend,
                                   String filter,
                                   boolean completed) {
        if (filter == null) {
            LFLog.v("NCPrintableOffersGallery", "Clear search button pressed");
            dismissNoResultsErrorMessage();
            tearDownSearch();
        } else {
            if (completed) {
                LFLog.v("NCPrintableOffersGallery", "Search button pressed");
                LUViewUtils.hideSoftKeyboard(getActivity());
            } else {
                LFLog.v("NCPrintableOffersGallery", "Search initiated for: '" + filter + "'");
                mCurrentSearchTerm = filter;
                clearSearchRunnable();
                if (TextUtils.isEmpty(filter)) {
                    dismissNoResultsErrorMessage();
                    mDataBroker.clearSearch();
                    mTableView.reloadTableData(false);
                    mTableView.scrollToRowAtIndex(0, false);
                } else {
                    // Held while assigning mSearchRunnable so clearSearchRunnable and
                    // SearchRunnable.run never see it half set.
                    synchronized (mSearchHandler) {
                        mSearchRunnable = new SearchRunnable(filter);
                        mSearchHandler.postDelayed(mSearchRunnable, 200);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Home only leaves search mode; it reports the event as handled only when a search was active.
     */
    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {
        trackFirstAction("home.Visit.gallery");
        dismissNoResultsErrorMessage();
        boolean handled = false;
        if (mIsSearching) {
            tearDownSearch();
            handled = true;
        }
        return handled;
    }

    /**
     * In search mode back leaves the search and is consumed; otherwise the parent fragment
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        dismissNoResultsErrorMessage();
        boolean handled = false;
        if (mIsSearching) {
            tearDownSearch();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * Retry the action on an error.
     *
     * @param errorView error view that requested the retry
     */
    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Clears the no-network error before trying again, so a failed retry can show it again.
        clearErrorAndStartNetworkActivity();
    }

    /**
     * The filter control is shown with mCurrentSearchTerm so that text typed before the legend was
     * rebuilt stays visible. mIsSearching is set only after a legend path succeeds; with no
     * legend, search mode is not entered.
     */
    protected void setupSearch() {
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.showFilterControl(this,
                mCurrentSearchTerm,
                getString(R.string.nc_printable_offers_gallery_oldschool_fragment_search_hint),
                true);
            mLegendProxyListener.hidePrimaryControl(this, false);
            mLegendProxyListener.hideSecondaryControl(this, false);
        } else if (legendFragment != null) {
            legendFragment.showFilterControl(mCurrentSearchTerm,
                getString(R.string.nc_printable_offers_gallery_oldschool_fragment_search_hint),
                true);
            legendFragment.hidePrimaryControl(false);
            legendFragment.hideSecondaryControl(false);
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
            return;
        }
        mDataBroker.setOfferSearchListener(new PrintableDataBrokerOfferSearchListener());
        mIsSearching = true;
    }

    /**
     * The flags are cleared before the reload so getCurrentCategorizedModels returns the full
     * categorized list to the table. The legend then shows the search and sort buttons again
     * through whichever path is available.
     */
    protected void tearDownSearch() {
        mIsSearching = false;
        mCurrentSearchTerm = null;
        dismissNoResultsErrorMessage();
        mDataBroker.setOfferSearchListener(null);
        mTableView.reloadTableData(false);
        mTableView.scrollToRowAtIndex(0, false);
        mDataBroker.clearSearch();
        LUViewUtils.hideSoftKeyboard(getActivity());
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.hideFilterControl(this, false);
            mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
            mLegendProxyListener.showSecondaryControl(this, R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
        } else if (legendFragment != null) {
            legendFragment.hideFilterControl(false);
            legendFragment.showPrimaryControl(R.drawable.android_ic_action_search, false);
            legendFragment.showSecondaryControl(R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
        }
    }

    /**
     * Cancels the queued search, if any, under the same lock that SearchRunnable.run and
     * onRequestFilter use.
     */
    protected void clearSearchRunnable() {
        synchronized (mSearchHandler) {
            if (mSearchRunnable != null) {
                mSearchHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = null;
            }
        }
    }

    /**
     * While offline, an error is shown only when there is nothing cached to display. While online,
     * progress is shown and the broker updates; onOffersUpdated or onOffersNotUpdated later hides
     * the progress.
     */
    protected void startNetworkActivity() {
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            getCurrentCategorizedModels();
            showProgress();
            mDataBroker.startModelUpdate();
        }
    }

    /**
     * clippedValue sums the savings amount of each clipped offer. For example, three clipped
     * offers worth 50, 100 and 25 give clippedValue 175 and clippedCount 3. totalCount is the size
     * of the broker's unsorted list. With no offers the action is disabled and the label is
     * emptied. With at least one clip the view-clipped action is enabled and the summary is
     * left-aligned in small text; otherwise the action is disabled and the summary is centered in
     * large text.
     */
    protected void updateCheckoutBarUI() {
        int clippedValue = 0;
        for (LFPrintableOfferModel offerModel : mFavoriteOfferModels) {
            clippedValue += offerModel.getSavingsAmount();
        }
        int clippedCount = mFavoriteOfferModels.size();
        int totalValue = mDataBroker.getTotalValueForCategorizedOfferModels();
        List<LFPrintableOfferModel> unsortedModels = mDataBroker.getUnsortedOfferModels();
        int totalCount = (unsortedModels != null) ? unsortedModels.size() : 0;
        if (totalCount == 0) {
            mCheckoutBar.setEnablePrimaryAction(false);
            mCheckoutBar.setLabel("");
        } else {
            Context context = getContext();
            if (clippedCount > 0) {
                mCheckoutBar.setEnablePrimaryAction(true);
                mCheckoutBar.setPrimaryActionText(
                    context.getString(R.string.nc_printable_offers_gallery_oldschool_fragment_button_view_clipped));
                String message = LBOfferUtils.getPrintableSavingsSummary(context,
                    totalCount,
                    clippedCount,
                    totalValue,
                    clippedValue);
                mCheckoutBar.setLabel(message);
                mCheckoutBar.setLabelGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                int size = context.getResources()
                    .getDimensionPixelSize(
                        R.dimen.nc_printable_offers_gallery_oldschool_fragment_toolbar_text_size_small
                    );
                mCheckoutBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else {
                mCheckoutBar.setEnablePrimaryAction(false);
                String message = LBOfferUtils.getPrintableSavingsSummary(context,
                    totalCount,
                    clippedCount,
                    totalValue,
                    clippedValue);
                mCheckoutBar.setLabel(message);
                mCheckoutBar.setLabelGravity(Gravity.CENTER);
                int size = context.getResources()
                    .getDimensionPixelSize(
                        R.dimen.nc_printable_offers_gallery_oldschool_fragment_toolbar_text_size_large
                    );
                mCheckoutBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * Restricted offers are left unchanged. The change goes to the favorites manager only;
     * mFavoriteOfferModels is edited later, in onFavoriteOffersChanged. The method returns true in
     * every case, including restricted offers.
     */
    protected boolean toggleOfferFavoriteState(LFPrintableOfferModel offerModel) {
        LFOfferRestrictionModel restriction = offerModel.getRestriction();
        if ((restriction == null) || !restriction.isRestricted()) {
            // Membership uses the list's contains, so the offer model's equals decides whether it
            // counts as clipped.
            if (mFavoriteOfferModels.contains(offerModel)) {
                NCManagerFactory.getInstance().getFavoriteOffersManager().removePrintable(
                    LFCollectionUtils.listOf(offerModel));
                trackFirstAction("pah.Act.unclip");
                HashMap<String, String> details = getDetailsForTracking(offerModel);
                LBAnalyticsManager.getInstance().recordEvent("pah.Act.unclip", details, null);
                NCTrackingUtils.trackCouponUnclipped(offerModel, NCTrackingUtils.ClipSource.GALLERY);
            } else {
                NCManagerFactory.getInstance().getFavoriteOffersManager().addPrintable(
                    LFCollectionUtils.listOf(offerModel));
                trackFirstAction("pah.Act.clip");
                HashMap<String, String> details = getDetailsForTracking(offerModel);
                LBAnalyticsManager.getInstance().recordEvent("pah.Act.clip", details, null);
                NCTrackingUtils.trackCouponClipped(offerModel, false);
                LBKahunaManager.getInstance().trackEvent("add_print_grocery_offer");
                // A placeholder name is used when the offer has no product summary.
                String offerName;
                if (offerModel.getProductSummary() != null)
                    offerName = LBAnalyticsManager.cleanupAnalyticString(offerModel.getProductSummary(), false);
                else
                    offerName = "no offer name found";
                LBKahunaManager.getInstance().setUserAttributesForOffer(offerModel,
                                                                        offerName,
                                                                        "last_print_grocery_offer_added",
                                                                        null);
            }
        }
        return true;
    }

    /**
     * Pushes onto the stack through the proxy listener when present, else through the legend
     * fragment.
     */
    protected void showFragment(LUBaseFragment fragment, boolean animated) {
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, animated, false);
        } else if (legendFragment != null) {
            legendFragment.pushFragment(fragment, animated, false);
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
        }
    }

    /**
     * helper function that displays no data no network error message if there is no cached data.
     */
    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        // Shows the error only when the current mode has no categories to display, so cached
        // offers stay visible while offline.
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        if (CollectionUtils.isEmpty(categoryModels)) {
            showNoDataNoNetworkErrorMessage();
        }
    }

    protected void clearErrorAndStartNetworkActivity() {
        dismissNoDataNoNetworkErrorMessage();
        startNetworkActivity();
    }

    /**
     * An overlay that is already attached only gets its message reset; otherwise one full-size
     * overlay is created and attached to the table body.
     */
    protected void showNoResultsErrorMessage() {
        int messageResourceId = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons;
        if (mNoResultsView != null) {
            mNoResultsView.setMessage(getResources().getString(messageResourceId));
        } else {
            mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());
            mNoResultsView.setMessage(getResources().getString(messageResourceId));
            mNoResultsView.setBackgroundColor(getResources().getColor(R.color.fragment_background_color));
            mNoResultsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.MATCH_PARENT));

            mTableView.attachOverlayViewToTableBody(mNoResultsView);
        }
    }

    /**
     * The reference is nulled after detaching, so the next showNoResultsErrorMessage builds and
     * attaches a new overlay.
     */
    protected void dismissNoResultsErrorMessage() {
        if (mNoResultsView != null) {
            mTableView.detachOverlayViewFromTableBody();
            mNoResultsView = null;
        }
    }

    /**
     * Single source for every table callback. Search results are used only while searching with a
     * non-empty term and with search data present; for example, in search mode with an empty term
     * the full categorized list is returned.
     */
    protected List<LFOfferCategoryModel> getCurrentCategorizedModels() {
        LBPrintableOffersDataBroker.OfferSearchData searchData = mDataBroker.getOfferSearchData();
        List<LFOfferCategoryModel> categoryModels;
        if (mIsSearching && !TextUtils.isEmpty(mCurrentSearchTerm) && searchData != null) {
            categoryModels = searchData.offers;
        } else {
            categoryModels = mDataBroker.getCategorizedOfferModels();
        }
        return categoryModels;
    }

    /**
     * Checks both indexes against the current list and returns null for any bad input; the Java
     * assert statements stop execution only when assertions are enabled. The item is cast to a
     * printable offer.
     */
    protected LFPrintableOfferModel getOfferModel(int sectionIndex, int itemIndex) {
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        LFPrintableOfferModel offerModel = null;
        if (categoryModels == null) {
            assert false : "Category models are null";
        } else if (sectionIndex < 0 || sectionIndex >= categoryModels.size()) {
            assert false : "Section index out of bounds: " + sectionIndex;
        } else {
            List<? extends LFBaseOfferModel> offerModels = categoryModels
                .get(sectionIndex).getOfferModels();
            if (offerModels == null) {
                assert false : "Offer models are null";
            } else if (itemIndex < 0 || itemIndex >= offerModels.size()) {
                assert false : "Item index out of bounds: " + itemIndex;
            } else {
                offerModel = (LFPrintableOfferModel) offerModels.get(itemIndex);
            }
        }
        return offerModel;
    }

    /**
     * Detached fragments no longer call back here, and the nulled fields re-enable the guards that
     * prevent opening a screen twice.
     */
    private void cleanupFragments() {
        if (mDetailsFragment != null) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
        if (mCartFragment != null) {
            mCartFragment.setListener(null);
            mCartFragment = null;
        }
        if (mChooserFragment != null) {
            mChooserFragment.setListener(null);
            mChooserFragment = null;
        }
    }

    /**
     * Added offers are appended first, then removed offers are taken out. List.remove drops one
     * matching occurrence, and add appends even if the offer is already present. If the local
     * count then differs from the manager's, for example 2 locally against 3 in the manager, the
     * local list is replaced by the manager's list, or by an empty list when that is null. The bar
     * and the table are refreshed afterwards.
     */
    protected void onFavoriteOffersChanged(Map<String, Object> eventData) {
        Collection<LFPrintableOfferModel> offersModels = LFCollectionUtils.cast(
            (List) eventData.get("event.favorite.offer.added"));
        if (offersModels != null) {
            for (LFPrintableOfferModel offerModel : offersModels) {
                mFavoriteOfferModels.add(offerModel);
            }
        }
        offersModels = LFCollectionUtils.cast(
            (List) eventData.get("event.favorite.offer.removed"));
        if (offersModels != null) {
            for (LFPrintableOfferModel offerModel : offersModels) {
                mFavoriteOfferModels.remove(offerModel);
            }
        }
        NCFavoriteOffersManager favoriteOffersManager =
            NCManagerFactory.getInstance().getFavoriteOffersManager();
        List<LFPrintableOfferModel> favoriteOfferModels =
            favoriteOffersManager.retrievePrintable();
        int modelSize = 0;
        if (favoriteOfferModels != null) {
            modelSize = favoriteOfferModels.size();
        }
        if (mFavoriteOfferModels.size() != modelSize) {
            LFLog.assertFail("NCPrintableOffersGallery", "Favorite offer models count is different than Favorite Offers Manager's count.");
            mFavoriteOfferModels = (favoriteOfferModels == null)
                ? new ArrayList<LFPrintableOfferModel>()
                : favoriteOfferModels;
        }
        updateCheckoutBarUI();
        mTableView.reloadTableData(false);
    }

    /**
     * Regaining the network clears the offline error and starts a fresh update.
     */
    protected void onReachabilityChangedReachable(Map<String, Object> eventData) {
        clearErrorAndStartNetworkActivity();
    }

    /**
     * Does nothing while a details screen is open. Called both for the clipped-coupons event and
     * from the checkout bar, which passes null data.
     */
    protected void onViewClippedCoupons(Map<String, Object> eventData) {
        if (mDetailsFragment == null) {
            // create the cart fragment and show it
            mCartFragment = NCPrintableOffersCartFragment.getInstance(mFavoriteOfferModels);
            mCartFragment.setListener(new CartFragmentListener());
            showFragment(mCartFragment, true);
            trackFirstAction("pah.Visit.cart");
            NCTrackingUtils.trackCouponCartViewed();
        }
    }

    /**
     * Successful update: refreshes the totals and rows, removes any offline error and ends the
     * progress begun in startNetworkActivity.
     */
    @Override
    public void onOffersUpdated(LBPrintableOffersDataBroker dataBroker) {
        updateCheckoutBarUI();
        mTableView.reloadTableData(false);
        dismissNoDataNoNetworkErrorMessage();
        hideProgress();
    }

    /**
     * The update failed: the offline error is shown only when nothing is cached, and the progress
     * ends.
     */
    @Override
    public void onOffersNotUpdated(LBPrintableOffersDataBroker dataBroker) {
        showNoDataNoNetworkErrorMessageIfNecessary();
        hideProgress();
    }

    /**
     * Primary activation only clips: an offer that is already clipped is counted as handled and
     * left as it is. The method returns false when the section index is out of range or the offer
     * is null.
     */
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate tableView,
                                              LUTableCellTemplate cell,
                                              int sectionIndex,
                                              int itemIndex) {
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        boolean handled = false;
        if ((categoryModels != null) && (sectionIndex < categoryModels.size())) {
            LFOfferCategoryModel categoryModel = categoryModels.get(sectionIndex);
            List<? extends LFBaseOfferModel> offerModels =
                categoryModel.getOfferModels();
            LFPrintableOfferModel offerModel = (LFPrintableOfferModel) offerModels.get(itemIndex);
            if (offerModel == null) {
                LFLog.assertFail("NCPrintableOffersGallery", "Offer is null.");
            } else {
                // clip the offer unless it is already clipped
                if (!mFavoriteOfferModels.contains(offerModel)) {
                    handled = toggleOfferFavoriteState(offerModel);
                } else {
                    handled = true;
                }
            }
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "Section index out of bounds.");
        }
        return handled;
    }

    /**
     * Opens details only when neither a cart nor a details screen is open, which absorbs quick
     * repeated taps. Details open inline in the table when it supports that; otherwise they are
     * pushed as a separate screen.
     */
    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        // prevent from brief re-actions to multiple button presses by verifying that a fragment is
        // at the top of stack
        if (mCartFragment == null && mDetailsFragment == null) {
            List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
            if ((categoryModels != null) && (sectionIndex < categoryModels.size())) {
                LFOfferCategoryModel categoryModel = categoryModels.get(sectionIndex);
                List<? extends LFBaseOfferModel> offerModels =
                    categoryModel.getOfferModels();
                LFPrintableOfferModel offerModel = (LFPrintableOfferModel) offerModels.get(itemIndex);
                mDetailsFragment = NCPrintableOfferDetailsFragment.getInstance(offerModel);
                mDetailsFragment.setListener(this);
                if (mTableView.canShowDetailsFragment()) {
                    mTableView.showDetailsFragment(mDetailsFragment, cell, sectionIndex, itemIndex);
                } else {
                    showFragment(mDetailsFragment, true);
                }
                trackFirstAction("pah.Visit.detail");
                NCTrackingUtils.trackCouponDetailsViewed(offerModel);
            } else {
                LFLog.assertFail("NCPrintableOffersGallery", "Section index out of bounds.");
            }
        }
    }

    /**
     * Tertiary activation switches the clip state either way, unlike primary activation, which
     * only clips.
     */
    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        if ((categoryModels != null) && (sectionIndex < categoryModels.size())) {
            LFOfferCategoryModel categoryModel = categoryModels.get(sectionIndex);
            List<? extends LFBaseOfferModel> offerModels =
                categoryModel.getOfferModels();
            LFPrintableOfferModel offerModel = (LFPrintableOfferModel) offerModels.get(itemIndex);
            // toggle the favorite state of the offer
            toggleOfferFavoriteState(offerModel);
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "Section index out of bounds.");
        }
    }

    /**
     * Headers are never enabled (see isHeaderEnabled), so activation is refused.
     */
    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView,
                                                       LUTableSectionHeaderTemplate sectionHeaderTemplate,
                                                       int sectionIndex) {
        // do nothing; header is disabled
        return false;
    }

    /**
     * Populates the data for the specified header at the specified position.
     * Developers should populate the header based on these parameters.
     *
     * @param tableView            The table view for which the cell will be shown.
     * @param sectionHeaderTemplate The header to populate.
     * @param sectionIndex         The position of the header item within the adapter's data set.
     */
    @Override
    public void bindHeaderView(LUTableViewTemplate tableView,
                               LUTableSectionHeaderTemplate sectionHeaderTemplate,
                               int sectionIndex) {
        // The title is the category name; the attribute text is built from the category model by
        // LBOfferUtils.
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        if ((categoryModels != null) && (sectionIndex < categoryModels.size())) {
            LFOfferCategoryModel categoryModel = categoryModels.get(sectionIndex);
            sectionHeaderTemplate.setSectionTitle(categoryModel.getCategoryName());
            sectionHeaderTemplate.setSectionAttribute(
                LBOfferUtils.getDetailsTextForCategoryModel(getContext(), categoryModel));
        } else {
            LFLog.assertFail("NCPrintableOffersGallery", "Section index out of bounds.");
        }
    }

    /**
     * Accesses the data item at the specified position. Developers should return an object that represents the data at the specified position. Developers want to return
     * only objects of the same item type.
     *
     * @param tableView    The table view for which the cell will be shown.
     * @param sectionIndex The position of the header item within the adapter's data set whose data to return.
     * @return {@link java.lang.Object} The header data at the specified position.
     */
    @Override
    public Object getHeaderItem(LUTableViewTemplate tableView, int sectionIndex) {
        // Returns the category model for the section, or null when the list is missing or the
        // index is out of range.
        Object item = null;
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        if (categoryModels == null) {
            assert false : "Category models are null";
        } else if (sectionIndex < 0 || sectionIndex >= categoryModels.size()) {
            assert false : "Index out of bounds: " + sectionIndex;
        } else {
            item = categoryModels.get(sectionIndex);
        }
        return item;
    }

    /**
     * How many header items are in the data set represented by this table view.
     *
     * @param tableView The table view for which the cell will be shown.
     * @return Count of header items
     */
    @Override
    public int getHeaderCount(LUTableViewTemplate tableView) {
        // With no data yet the table shows zero sections.
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        return (categoryModels != null) ? categoryModels.size() : 0;
    }

    /**
     * Whether the header item at the specified position is enabled. <br/> <b>Note:</b> Table headers are disabled by default.
     *
     * @param tableView    The table view for which the cell will be shown.
     * @param sectionIndex The position of the header item to query.
     * @return True if the header is enabled, false otherwise. The default is false.
     */
    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate tableView, int sectionIndex) {
        return false;
    }

    /**
     * This method is called by the framework to populate a particular cell. Cells should be reused when possible for best performance.
     *
     * @param tableView    The super view.
     * @param cell         The cell to bind.
     * @param sectionIndex The index of the section of the cell to bind.
     * @param itemIndex    The index of the item within the section of the cell to bind.
     */
    @Override
    public void bindCellView(LUTableViewTemplate tableView,
                             LUTableCellTemplate cell,
                             int sectionIndex,
                             int itemIndex) {
        // Nothing is bound when getOfferModel rejects the indexes.
        LFPrintableOfferModel offerModel = getOfferModel(sectionIndex, itemIndex);
        if (offerModel != null) {
            cell.setPrimaryText(offerModel.getSavingsSummary());
            cell.setSecondaryText(offerModel.getProductSummary());

            cell.setDetailDescription(offerModel.getLongDescription());
            cell.setAttributeText(LBOfferUtils.getBurstText(getContext(),
                                                                     offerModel.getSavingsAmount()));

            LFOfferRestrictionModel restriction = offerModel.getRestriction();
            // UI_STATE_0 is used for offers that are restricted or already clipped, UI_STATE_1 for
            // offers that can still be clipped.
            if (((restriction != null) && restriction.isRestricted()) ||
                mFavoriteOfferModels.contains(offerModel)) {
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
            } else {
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
            }

            cell.setPrimaryImageURL(offerModel.getImageUrl());
        }
    }

    /**
     * Accesses the data item at the specified position. Developers should return an object that represents the data at the specified position. Developers want to return
     * only objects of the same item type.
     *
     * @param tableView    The super view.
     * @param sectionIndex The index of the section of the item to return.
     * @param itemIndex    The index of the item to return.
     * @return {@link java.lang.Object} The data at the specified position.
     */
    @Override
    public Object getCellItem(LUTableViewTemplate tableView, int sectionIndex, int itemIndex) {
        return getOfferModel(sectionIndex, itemIndex);
    }

    /**
     * How many items are in the data set represented by this table view.
     *
     * @param tableView    The super view.
     * @param sectionIndex The offset of the section item.
     * @return Count of items.
     */
    @Override
    public int getCellCount(LUTableViewTemplate tableView, int sectionIndex) {
        // Number of offers in the given section of whichever list is currently shown.
        List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
        return (categoryModels != null) ? categoryModels.get(sectionIndex).getOfferModels().size() : 0;
    }

    /**
     * Whether the item at the specified position is enabled. <br/> <b>Note:</b> Item are enabled by default.
     *
     * @param tableView    The table view for which the cell will be shown.
     * @param sectionIndex The index of the section of the item to query.
     * @param itemIndex    The index of the item to query.
     * @return True if the item is enabled, false otherwise. The default is true.
     */
    @Override
    public boolean isCellEnabled(LUTableViewTemplate tableView, int sectionIndex, int itemIndex) {
        return true;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        // do nothing; cell cannot be deleted
    }

    /**
     * A first scroll can count as the first action; the keyboard is hidden so it does not cover
     * the rows.
     */
    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        trackFirstAction("pah.Act.scroll");
        LUViewUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Acts only when details were pushed as a separate screen, not shown inline. It pops back
     * through whichever legend path has the details on top, then detaches and forgets the details
     * fragment so cells can open details again.
     */
    @Override
    public void onPrintableOffersDetailsComplete(NCPrintableOfferDetailsFragment detailsView) {
        LULegendFragment legendFragment = getLegendFragment();
        if (!mTableView.canShowDetailsFragment()) {
            if (mLegendProxyListener != null && mLegendProxyListener.getTopFragment(this) == mDetailsFragment) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legendFragment != null && legendFragment.getTopFragment() == mDetailsFragment) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
            if (mDetailsFragment != null) {
                mDetailsFragment.setListener(null);
                mDetailsFragment = null;
            }
        }
    }

    /**
     * The chooser reference is cleared first so the sort button works again. Exactly one non-empty
     * category name is expected; the broker looks up its model, and the index is that model's
     * position in the list the table currently shows, which the table then scrolls to.
     */
    @Override
    public void onOptionSelected(NCChooserFragmentTemplate chooserFragmentTemplate,
                                 List<String> selectionIds) {
        mChooserFragment.setListener(null);
        mChooserFragment = null;
        if (selectionIds.size() != 1) {
            LFLog.assertFail("NCPrintableOffersGallery", "we are expecting exactly 1");
        } else {
            String categoryName = selectionIds.get(0);
            if (TextUtils.isEmpty(categoryName)) {
                LFLog.assertFail("NCPrintableOffersGallery", "didn't get a category name");
            } else {
                LFOfferCategoryModel categoryModel =
                    mDataBroker.getCategoryModelWithName(categoryName);
                if (categoryModel == null) {
                    LFLog.assertFail("NCPrintableOffersGallery", "sort to category %@ could not find that category: " + categoryName);
                } else {
                    List<LFOfferCategoryModel> categoryModels = getCurrentCategorizedModels();
                    int index = (categoryModels != null) ? categoryModels.indexOf(categoryModel) : 0;
                    if (categoryModels != null) {
                        trackFirstAction("pah.Act.sort");
                        HashMap<String, String> details = new HashMap<String, String>();
                        details.put("categoryName", categoryName);
                        LBAnalyticsManager.getInstance().recordEvent("pah.Act.sort", details, "categoryName");
                        NCTrackingUtils.trackCouponGallerySorted(
                            categoryModels.get(index),
                            NCTrackingUtils.GallerySource.PRINTABLE);
                    }
                    mTableView.scrollToSectionAtIndex(index, -1, false);
                }
            }
        }
    }

    /**
     * The primary action opens the cart through the same path as the clipped-coupons event.
     */
    private class CheckoutBarListener implements NCTextWithActionToolbar.NCTextWithActionToolbarListener {
        @Override
        public void onPrimaryActionClick(NCTextWithActionToolbar toolbar) {
            onViewClippedCoupons(null);
        }

        @Override
        public void onSecondaryActionClick(NCTextWithActionToolbar toolbar) {
            // do nothing
        }
    }

    /**
     * Closing the cart pops the stack back to this gallery through the proxy listener or the
     * legend fragment.
     */
    private class CartFragmentListener implements NCPrintableOffersCartFragment.Listener {
        @Override
        public void onClose(NCPrintableOffersCartFragment cartFragment) {
            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(NCPrintableOffersGalleryOldSchoolFragment.this, true);
            } else if (legendFragment != null) {
                legendFragment.popToFragment(NCPrintableOffersGalleryOldSchoolFragment.this, true);
            } else {
                LFLog.assertFail("NCPrintableOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Forwards each favorites-changed event, with its added and removed lists, to
     * onFavoriteOffersChanged.
     */
    private class FavoriteOffersChangedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String event, Map<String, Object> eventData) {
            onFavoriteOffersChanged(eventData);
        }
    }

    /**
     * Registered for both reachability events, but only the reachable event starts work; the
     * unreachable one is ignored.
     */
    private class ReachabilityChangedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String event, Map<String, Object> eventData) {
            if ("event.reachability.changed.reachable".equals(event)) {
                onReachabilityChangedReachable(eventData);
            }
        }
    }

    /**
     * Opens the cart when the clipped-coupons event is posted.
     */
    private class ViewClippedCouponsListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String event, Map<String, Object> eventData) {
            onViewClippedCoupons(eventData);
        }
    }

    /**
     * Carries the filter text captured when the search was scheduled, so later typing does not
     * change what this run searches for.
     */
    private class SearchRunnable implements Runnable {
        private final String mFilterText;

        public SearchRunnable(String filterText) {
            mFilterText = filterText;
        }

        @Override
        public void run() {
            if (mDataBroker == null) {
                LFLog.assertFail("NCPrintableOffersGallery", "DataBroker is null");
            } else {
                // Clearing mSearchRunnable under the lock keeps clearSearchRunnable from removing
                // an entry that has already run.
                synchronized (mSearchHandler) {
                    mDataBroker.startSearchWithText(mFilterText);
                    trackFirstAction("pah.Act.search");
                    mSearchRunnable = null;
                }
            }
        }
    }

    /**
     * Results whose term differs from mCurrentSearchTerm are dropped. For example, results for mi
     * that arrive after the user has typed mil are only logged. Matching results show or dismiss
     * the no-results overlay, reload the table and scroll to its top.
     */
    private class PrintableDataBrokerOfferSearchListener
        implements LBPrintableOffersDataBroker.OfferSearchListener {
        @Override
        public void onOfferSearchCompleted(LBPrintableOffersDataBroker dataBroker,
                                           LBPrintableOffersDataBroker.OfferSearchData searchData) {
            if (TextUtils.equals(mCurrentSearchTerm, searchData.searchTerm)) {
                if (CollectionUtils.isEmpty(searchData.offers)) {
                    showNoResultsErrorMessage();
                } else {
                    dismissNoResultsErrorMessage();
                }
                LFLog.v("NCPrintableOffersGallery", "Search results updated for term: " + searchData.searchTerm);
                mTableView.reloadTableData(false);
                mTableView.scrollToRowAtIndex(0, false);
            } else {
                LFLog.v("NCPrintableOffersGallery",
                        "Discarding printable offer results for search term '" +
                            searchData.searchTerm +
                            "' because current search term is '" +
                            mCurrentSearchTerm + "'");
            }
        }
    }

    /**
     * Records an action only while mFirstAction is empty; an empty action never counts, so the
     * first non-empty action wins.
     */
    protected void trackFirstAction(String action) {
        if (!TextUtils.isEmpty(action) && TextUtils.isEmpty(mFirstAction)) {
            mFirstAction = action;
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("firstAction", action);
            LBAnalyticsManager.getInstance().recordEvent("pah.Act.firstAction", details, "firstAction");
        }
    }

    /**
     * Builds the analytics details for clip and unclip events, always with the offer source set to
     * gallery.
     */
    protected HashMap<String, String> getDetailsForTracking(LFPrintableOfferModel printableOfferModel) {
        HashMap<String, String> details = new HashMap<String, String>();
        String source = "gallery";
        details.put("offerSource", source);

        return details;
    }
}
