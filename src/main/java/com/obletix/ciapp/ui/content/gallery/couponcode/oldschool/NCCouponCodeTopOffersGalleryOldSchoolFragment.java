/*
 * Shows the top coupon-code offers in a single-section table, lets the user search merchants from
 * the legend's filter bar, and opens per-offer overlays or a details screen when a row is tapped.
 * Offer data comes from an LBCouponCodeOfferDataBroker created in onSetupModel. Its top-offers
 * callback swaps in the new list and reloads the table; a refresh starts once setup completes and
 * again when a reachable-network event arrives. Typing in the search bar is delayed through a
 * Handler before a merchant search starts, and results appear in a chooser, while pressing GO or
 * the chooser header lays an offer-search view over the table body. Overlay fragments, the details
 * fragment and the search state live in fields that back presses, legend pops and view teardown
 * clear in a fixed order.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferSearchGalleryView;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeStoreOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeTopOffersGalleryFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBCouponCodeOfferDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.chooser.LUChooserTemplate;
import com.obletix.mobile.ui.templates.chooser.LUChooserTemplateFactory;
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

/**
 * This class is used to display the top offers available from the {@link LFCouponCodeModel}s
 * available, in a table with a merchant search.
 */
public class NCCouponCodeTopOffersGalleryOldSchoolFragment extends NCCouponCodeTopOffersGalleryFragment
        implements LUTableViewTemplate.Listener, NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener,
                   NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener,
                   NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener,
                   NCCouponCodeDetailsFragment.Listener,
                   NCCouponCodeOfferSearchGalleryView.NCCouponCodeOfferSearchGalleryViewListener {

    // Static private members
    private static final String FRAGMENT_TAG_GET_CODE = "top.offers.gallery.get_code";
    /**
     * Tags under which overlay fragments are added to the activity's fragment manager.
     * onRestoreLegendStack looks them up by these same constants to reattach listeners after
     * recreation, so each overlay must be added with its matching tag.
     */
    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "top.offers.gallery.click_save";
    private static final String FRAGMENT_TAG_OFFER_IMAGE = "top.offers.gallery.offer_img";

    // Private members
    private List<LFCouponCodeModel> mOfferModels;
    /**
     * A primary cell tap opens an overlay only when all three overlay fields are null. A non-null
     * field means that overlay was added to the fragment manager and this fragment is its
     * listener; the dismiss methods set it back to null.
     */
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;
    private NCCouponCodeGetCodesFragment mGetCodeFragment;
    private NCCouponCodeOfferImageFragment mOfferImageFragment;
    /**
     * Details screen pushed onto the legend stack by secondary activation. Clearing this field
     * only drops the reference and listener; it does not pop the legend stack.
     */
    private NCCouponCodeDetailsFragment mDetailsFragment;
    private FrameLayout mTableContainer;
    private LUTableViewTemplate mTableView;
    /**
     * Created in onSetupModel and set to null in onDestroyView. SearchRunnable checks it for null
     * before starting a merchant search.
     */
    private LBCouponCodeOfferDataBroker mDataBroker;
    /**
     * First action name recorded by trackFirstAction. Once it is non-empty, later actions are not
     * reported for the rest of this instance's life.
     */
    private String mFirstAction;
    /**
     * Non-null only while the no-network alert exists. Its dismiss listener resets it to null,
     * which lets showNoNetworkAlertView build and show the alert again.
     */
    private AlertDialog mErrorAlertDialog;
    private DataBrokerTopOffersListener mDataBrokerTopOffersListener;
    private ReachabilityChangedListener mReachabilityChangedListener;
    /**
     * Latest text typed into the filter bar. It feeds the chooser header and the header-tap
     * search, and tearDownSearch clears it.
     */
    private String mSearchTerm;
    /**
     * True between setupSearch and tearDownSearch. onSetupLegend reads it to rebuild the filter
     * bar instead of the search icon when the legend is set up again.
     */
    private boolean mIsSearching;
    private LUChooserTemplate<LFMerchantModel> mSearchChooser;
    private NCCouponCodeOfferSearchGalleryView mOfferSearchGalleryView;
    /**
     * Pending delayed search. Posting it, cancelling it and the runnable clearing itself all
     * synchronize on mSearchHandler, so these steps do not interleave.
     */
    private SearchRunnable mSearchRunnable;
    /**
     * Built with the no-argument Handler constructor, so posted searches run on the looper of the
     * thread that creates this fragment.
     */
    private final Handler mSearchHandler = new Handler();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // After recreation the overlays are still in the activity's fragment manager, but this
        // instance holds no references to them. Each overlay is found by its tag and rewired to
        // this listener; a tag with no fragment leaves its field null.
        mGetCodeFragment = (NCCouponCodeGetCodesFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_GET_CODE);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(this);
        }

        mClickToSaveFragment = (NCCouponCodeClickToSaveFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_CLICK_TO_SAVE);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(this);
        }

        mOfferImageFragment = (NCCouponCodeOfferImageFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_OFFER_IMAGE);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(this);
        }

        // The details screen lives on the legend stack, not in the fragment manager under a tag.
        // It is recovered only when it sits directly above this fragment.
        if (fragmentAboveInLegendStack instanceof NCCouponCodeDetailsFragment) {
            mDetailsFragment = (NCCouponCodeDetailsFragment) fragmentAboveInLegendStack;
            mDetailsFragment.setListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The legend is configured only when this fragment is on top. With a proxy listener the
        // controls are routed through it. Otherwise the legend fragment is set up directly,
        // including the title and colour, which the proxy branch does not set here.
        if (topFragment == this) {
            if (mLegendProxyListener != null) {

                // An active search is rebuilt as a filter bar holding mSearchTerm, so the typed
                // text survives a legend rebuild.
                if (mIsSearching) {
                    setupSearch();
                } else {
                    mLegendProxyListener.hideFilterControl(this, false);
                    mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
                }
            } else {
                if (mIsSearching) {
                    setupSearch();
                } else {

                    legendFragment.setPrimaryTitle(getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_title));
                    legendFragment
                            .setPrimaryColor(NCStyleGuide.getInstance().getCouponCodeOffersGalleryLegendColor());
                    legendFragment.showPrimaryControl(R.drawable.android_ic_action_search, false);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        // The table container found here receives the table view in onSetupUI, so onSetupUI must
        // run after this method.
        View view = inflater.inflate(R.layout.nc_couponcode_top_offers_gallery_oldschool_fragment,
                                     container, false);

        mTableContainer = (FrameLayout) view.findViewById(R.id.table);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupModel() {
        // The listener is attached before setupModels and the first getTopOfferModels read, so
        // later refreshes reach this fragment. A null mOfferModels is treated throughout as no
        // data loaded yet.
        mDataBrokerTopOffersListener = new DataBrokerTopOffersListener();
        mDataBroker = new LBCouponCodeOfferDataBroker();
        mDataBroker.setTopOffersListener(mDataBrokerTopOffersListener);
        mDataBroker.setupModels();
        mOfferModels = mDataBroker.getTopOfferModels();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupUI() {
        // The cell and section-header classes come from configuration keys. bindCellView expects
        // the configured cell to accept UI states 0, 1 and 2.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.couponcode.gallery.topoffers.table", this);
        mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.topoffers.table.cell"));
        mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.topoffers.table.section.header"));
        mTableView.setListener(this);
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // disable selected state
        mTableContainer.addView(mTableView);
        // The table reloads here only when onSetupModel found models. Otherwise the first rows
        // appear when onTopOffersUpdated fires.
        if (mOfferModels != null) {
            mTableView.reloadTableData(false);
        }

        // Track the visit to the codes gallery
        LBAnalyticsManager.getInstance().recordEvent("code.Visit.gallery");
        LBKahunaManager.getInstance().trackEvent("visit_codes_gallery");
        // The last-visit date is rewritten on every onSetupUI call, so each creation of the view
        // is recorded as a new gallery visit.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("date_of_last_codes_visit", LBKahunaManager.prepareDateString(new Date()));
        LBKahunaManager.getInstance().setUserAttributes(attributes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // no op - in this case, our fragments are controlled by onRestoreLegendStack()
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Search is ended whenever state is saved. A restored fragment therefore starts with
        // mIsSearching false and shows the search icon, not the filter bar.
        super.onSaveInstanceState(outState);
        if (mIsSearching) {
            tearDownSearch();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRegisterEvents() {
        // Both reachability events go to one listener instance, which acts only on the reachable
        // event. The same instance is kept in a field because onUnregisterEvents must pass it back
        // to unregister.
        mReachabilityChangedListener = new ReachabilityChangedListener();
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.register("event.reachability.changed.reachable",
                              mReachabilityChangedListener);
        eventManager.register("event.reachability.changed.unreachable",
                              mReachabilityChangedListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupCompleted() {
        // The first refresh starts only after setup has created the broker and the table, because
        // startNetworkActivity and the update callback use both.
        startNetworkActivity();
    }

    /**
     * Forwards to the offer search gallery view if it is shown, otherwise ends the search and
     * cleans up the overlay fragments.
     *
     * @param legendFragment The legend fragment.
     */
    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // cleanupFragments only drops references and listeners. Any overlay already added to the
        // fragment manager is not removed by this path.
        if (mOfferSearchGalleryView != null) {
            mOfferSearchGalleryView.onPopToTopByLegend(legendFragment);
        } else {
            if (mIsSearching) {
                tearDownSearch();
            }
            cleanupFragments();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // The table listener is cleared first, so no bind or tap callbacks reach this fragment
        // while the search, broker and dialog are released below.
        mTableView.setListener(null);
        if (mIsSearching) {
            // tearDownSearch still needs mDataBroker, which is why it runs before the broker is
            // released a few lines down.
            tearDownSearch();
        }
        mDataBroker.setTopOffersListener(null);
        mDataBroker = null;
        mDataBrokerTopOffersListener = null;

        // Dismissing a showing dialog also runs its dismiss listener, which sets the field to
        // null. The explicit assignment covers a dialog that exists but is not showing.
        if (mErrorAlertDialog != null && mErrorAlertDialog.isShowing()) {
            mErrorAlertDialog.dismiss();
        }
        mErrorAlertDialog = null;

        cleanupFragments();
        hideProgress();
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUnregisterEvents() {
        // Uses the listener instance stored by onRegisterEvents for both event names, then drops
        // the reference.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.reachability.changed.reachable",
                                mReachabilityChangedListener);
        eventManager.unregister("event.reachability.changed.unreachable",
                                mReachabilityChangedListener);
        mReachabilityChangedListener = null;
    }

    /**
     * {@inheritDoc}
     * This is called when the user taps the magnifying glass.
     */
    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int id) {
        // Activating the search icon again while already searching is ignored, so the chooser and
        // the broker's merchant listener are created once per search.
        if (!mIsSearching) {
            setupSearch();
        }
    }

    /**
     * {@inheritDoc}
     * Called when the user types some text in the search bar, or presses GO on the keyboard
     */
    @Override
    public boolean onRequestFilter(LULegendFragment legend, String filterText, boolean completed) {
        // Three cases: null text means the bar was closed, completed means GO was pressed, and
        // anything else is an edit. For example, typing "sh" then "sho" cancels the search posted
        // for "sh" and posts one for "sho" 200 ms later, so only a pause in typing reaches the
        // broker.
        if (filterText == null) {
            // X button pressed on search bar, terminate the search
            tearDownSearch();
        } else if (completed) {
            // GO button pressed on keyboard
            clearSearchRunnable();

            // GO skips the merchant chooser. The pending typed search is cancelled, the chooser is
            // hidden, and the offer-search view shows results for the full text.
            mSearchChooser.hide();
            LUViewUtils.hideSoftKeyboard(getActivity());

            startOfferSearch(filterText);
        } else {
            // User is typing the search term - update the chooser
            mSearchTerm = filterText;
            clearSearchRunnable();
            // Clearing the text hides the chooser and removes the offer-search overlay. The screen
            // returns to the plain table while search mode stays on.
            if (TextUtils.isEmpty(mSearchTerm)) {
                mSearchChooser.hide();
                resetOfferSearch();
            } else {
                // Posting under the handler lock pairs with clearSearchRunnable and
                // SearchRunnable.run, which read and reset mSearchRunnable under the same lock.
                synchronized (mSearchHandler) {
                    mSearchRunnable = new SearchRunnable(mSearchTerm);
                    mSearchHandler.postDelayed(mSearchRunnable, 200);
                }
            }
        }
        return true; // we handled this
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Back closes one layer per press, in this order: click-to-save, get-code, offer image,
        // details reference, then search. For example, with an offer image overlay open during a
        // search, the first press removes the overlay and the second press steps back in or ends
        // the search.
        boolean handled = true;
        if (mClickToSaveFragment != null) {
            dismissCouponCodeClickToSaveFragment();
        }
        else if (mGetCodeFragment != null) {
            dismissCouponCodeGetCodesFragment();
        }
        else if (mOfferImageFragment != null) {
            dismissCouponCodeOfferImageFragment();
        }
        else if (mDetailsFragment != null) {
            dismissCouponCodeDetailsFragment();
        }
        else if (mIsSearching) {
            if (mOfferSearchGalleryView != null) {
                // The offer-search view gets the first chance at back. If it declines, only the
                // results overlay is removed and the chooser-based search stays active.
                if (!mOfferSearchGalleryView.onBackPressed()) {
                    resetOfferSearch();
                }
            } else {
                tearDownSearch();
            }
        } else {
            // With no overlay, details reference or search left, back is handed to the base
            // gallery fragment.
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {
        // Tracking happens before the search check, so the home control counts as a first action
        // even when it only ends a search.
        trackFirstAction("home.Visit.gallery");

        // While searching, the home control ends the search; otherwise the activity handles it.
        boolean handled = false;
        if (mIsSearching) {
            tearDownSearch();
            handled = true;
        }
        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Goes through the same top-fragment check as a reachability event, so retry does nothing
        // while another fragment covers this one.
        clearErrorAndStartNetworkActivity();
    }

    /**
     * With no network nothing is requested, and the error view appears only when there is no
     * cached data. With a network, progress is shown and the broker's result arrives through
     * DataBrokerTopOffersListener, which hides the progress on both success and failure.
     */
    protected void startNetworkActivity() {
        LMReachabilityManager reachabilityManager = getReachabilityManager();

        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            String progressMessage;
            if (mOfferModels != null) {
                progressMessage = getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_progress_title_refreshing);
            } else {
                progressMessage = getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_progress_title_loading);
            }

            showProgress();
            mDataBroker.startTopOfferModelsUpdate();
        }
    }

    // ---- Protected methods ----------------------------------------------------------------------
    /**
     * Sets up the appropriate UI when the user activates the search button.
     */
    protected void setupSearch() {
        // The merchant search listener is installed on the broker here and removed in
        // tearDownSearch, so merchant results are delivered only while searching. A new chooser is
        // built for every search.
        LULegendFragment legend = getLegendFragment();

        if (mLegendProxyListener != null) {
            mLegendProxyListener.showFilterControl(this, mSearchTerm,
                                                   getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_search_hint),
                                                   true);
            mLegendProxyListener.hidePrimaryControl(this, false);
        } else {
            legend.showFilterControl(mSearchTerm,
                                     getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_search_hint),
                                     true);
            legend.hidePrimaryControl(false);
        }

        // Set up the chooser that displays search results
        mDataBroker.setMerchantSearchListener(new DataBrokerOfferSearchListener());
        mSearchChooser = LUChooserTemplateFactory.getInstance(
                "mobile.ui.couponcode.gallery.topoffers.search", getContext());
        mSearchChooser.setListener(new SearchChooserListener());
        mSearchChooser.setShrinkHeightToContent(false);

        // The flag is set last, after the chooser and broker listener exist, for the methods that
        // branch on it.
        mIsSearching = true;
    }

    /**
     * Resumes the default UI when the user presses the back button or cancels the search.
     */
    protected void tearDownSearch() {
        // The flag is cleared first, and a missing chooser is tolerated, so this can run from
        // onChooserClosed, onSaveInstanceState or onDestroyView. mDataBroker must still be set
        // when it runs.
        mIsSearching = false;

        mSearchTerm = null;
        mDataBroker.setMerchantSearchListener(null);
        if (mSearchChooser != null) {
            mSearchChooser.setListener(null);
            mSearchChooser.hide();
            mSearchChooser = null;
        }
        // Also removes any offer-search overlay, so ending the search returns to the plain
        // top-offers table.
        resetOfferSearch();
        LUViewUtils.hideSoftKeyboard(getActivity());

        LULegendFragment legend = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.hideFilterControl(this, false);
            mLegendProxyListener.showPrimaryControl(this, R.drawable.android_ic_action_search, false);
        } else {
            legend.hideFilterControl(false);
            legend.showPrimaryControl(R.drawable.android_ic_action_search, false);
        }
    }

    /**
     * Pushes onto the legend stack through the proxy listener when one is set, otherwise directly
     * onto the legend fragment. With neither, an assertion failure is logged and nothing is shown.
     */
    protected void showFragment(LUBaseFragment fragment, boolean animate) {
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, animate, false);
        } else {
            if (legendFragment == null) {
                LFLog.assertFail("NCCouponCodeOffersGallery", "Legend fragment is null");
            } else {
                legendFragment.pushFragment(fragment, animate, false);
            }
        }
    }

    /**
     * Mirrors showFragment's routing and returns the popped fragment. It returns null when there
     * is no proxy listener and no legend fragment.
     */
    protected LUBaseFragment popFragment(boolean animate) {
        LUBaseFragment fragment;
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            fragment = mLegendProxyListener.popFragment(this, animate);
        } else {
            if (legendFragment == null) {
                LFLog.assertFail("NCCouponCodeOffersGallery", "Legend fragment is null");
                fragment = null;
            } else {
                fragment = legendFragment.popFragment(animate);
            }
        }
        return fragment;
    }

    /**
     * Clears any existing error and starts a network activity.
     */
    protected void clearErrorAndStartNetworkActivity() {
        // Skipped while another fragment covers this one, so a reachability event or retry does
        // not refresh a hidden gallery. The refresh then waits for the next event, retry or setup.
        if (!doNotRefreshContents()) {
            dismissNoDataNoNetworkErrorMessage();

            startNetworkActivity();
        }
    } // clearErrorAndStartNetworkActivity

    /**
     * Shows a no network message if we have no data otherwise do nothing.
     */
    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        // we have NO data!
        if (CollectionUtils.isEmpty(mOfferModels)) {
            // CollectionUtils.isEmpty treats null and an empty list alike. A failed first load and
            // an empty result both show the error, while existing rows stay on screen without it.
            showNoDataNoNetworkErrorMessage();
        }
    } // showNoDataNoNetworkErrorMessageIfNecessary

    /**
     * Returns the offer model, based on the section index and item index.
     *
     * @param sectionIndex The section index for which model is requested.
     * @param index        The item index for which model is requested.
     *
     * @return The offer model.
     */
    protected LFCouponCodeModel getOfferModel(int sectionIndex, int index) {
        // The table has one section, so a non-zero section, a null list or an index at or past the
        // size returns null. The asserts fire only when Java assertions are enabled. For example,
        // with 3 models, index 3 yields null.
        LFCouponCodeModel model = null;
        if (sectionIndex != 0) {
            assert (false) : "Section index must be zero.";
        } else {
            if (mOfferModels == null) {
                assert (false) : "Offer models are null.";
            } else {
                if (index >= mOfferModels.size()) {
                    assert (false) : "Item index out of bounds: " + index;
                } else {
                    model = mOfferModels.get(index);
                }
            }
        }
        return model;
    }

    /**
     * Shows the offer search results for the given search term.
     *
     * @param term the search term to use
     */
    protected void startOfferSearch(String term) {
        // The search view is created and laid over the table body once per search session. It is
        // reused for later terms until resetOfferSearch removes it.
        if (mOfferSearchGalleryView == null) {
            mOfferSearchGalleryView = NCCouponCodeOfferSearchGalleryView.getInstance(
                    "mobile.ui.couponcode.gallery.offersearch", this);
            mOfferSearchGalleryView.setListener(this);
            mTableView.attachOverlayViewToTableBody(mOfferSearchGalleryView);
        }
        mOfferSearchGalleryView.setSearchTerm(term);
        mTableView.requestFocus();
    }

    /**
     * Clean up offer search results view.
     */
    protected void resetOfferSearch() {
        // Detaching runs even when no search view exists. The field is then set to null, so the
        // next startOfferSearch builds a fresh view.
        mTableView.detachOverlayViewFromTableBody();
        if (mOfferSearchGalleryView != null) {
            mOfferSearchGalleryView.setListener(null);
        }
        mOfferSearchGalleryView = null;
    }

    /**
     * Returns true if refreshing the contents may be skipped.
     */
    protected boolean doNotRefreshContents() {
        // A refresh is allowed when there is no top fragment or when the top fragment is this
        // gallery type. Any other fragment on top, such as the details screen, blocks it.
        LULegendFragment legendFragment = getLegendFragment();
        LUBaseFragment topFragment;
        if (mLegendProxyListener != null) {
            topFragment = mLegendProxyListener.getTopFragment(this);
        } else {
            topFragment = legendFragment.getTopFragment();
        }

        // If another fragment is on top of this one, don't try to refresh
        return (topFragment != null && !(topFragment instanceof NCCouponCodeTopOffersGalleryOldSchoolFragment));
    }

    /**
     * Shows a no network alert message in an alert dialog.
     */
    protected void showNoNetworkAlertView() {
        // Only one alert exists at a time. While the dialog exists, repeated taps do nothing, and
        // the dismiss listener clears the field so a later tap can build a new one.
        if (mErrorAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            mErrorAlertDialog = builder.setTitle(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_no_network_title)
                    .setMessage(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_no_network_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, null).create();
            mErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mErrorAlertDialog = null;
                }
            });
            mErrorAlertDialog.show();
        }
    } // showNoNetworkAlertView

    /**
     * All reachability checks in this class go through this protected method, so a subclass can
     * return a different manager.
     */
    protected LMReachabilityManager getReachabilityManager() {
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    /**
     * Configures and shows the search results chooser
     *
     * @param merchants list of merchants, or null if no results returned
     */
    protected void showSearchChooser(List<LFMerchantModel> merchants) {
        // A null list means no results. The header is built from mSearchTerm, which
        // onRequestFilter sets before posting the search that leads here.
        mSearchChooser.setItems(merchants);
        String header = getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_search_header,
                                  mSearchTerm);
        mSearchChooser.setHeaderItem(header);
        mSearchChooser.show(this);
    }

    /**
     * Removes a posted search that has not run yet. A search already handed to the broker is not
     * affected.
     */
    protected void clearSearchRunnable() {
        synchronized (mSearchHandler) {
            if (mSearchRunnable != null) {
                mSearchHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = null;
            }
        }
    }

    // ---- LUTableViewTemplate.Listener implementation --------------------------------------------
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                        int sectionIndex, int index) {
        // A tap is ignored while the chooser is visible or any overlay is open, which keeps this
        // path to at most one attached overlay.
        boolean handled = false;

        // only act when the search chooser and the overlay fragments are not on screen
        if ((!mIsSearching || mSearchChooser == null || !mSearchChooser.isShowing())
            && mOfferImageFragment == null && mGetCodeFragment == null
            && mClickToSaveFragment == null) {

            if (mOfferModels != null && mOfferModels.size() > index) {
                final LFCouponCodeModel ccModel = getOfferModel(sectionIndex, index);
                LFCouponCodeModel.LFCouponCodeType couponCodeType = ccModel.getCouponCodeType();

                // The coupon type picks the overlay: HOSTED_PRINTABLE opens the offer image,
                // GET_CODE shows the code and its URL, and CLICK_TO_SAVE and EXTERNAL_PRINTABLE
                // share the click-to-save screen. UNKNOWN logs and leaves the tap unhandled. With
                // no network an alert is shown, but the tap still counts as handled.
                if (couponCodeType == LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
                    // Unknown coupon type, don't know how to handle since it's unknown
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type - don't know how to handle");
                } else if (!getReachabilityManager().isActiveNetworkReachable()) {
                    // No reachability - don't launch click to action if no network activity
                    showNoNetworkAlertView();
                    handled = true;
                } else {
                    // If showing the store chooser, hide the keyboard
                    if (mSearchChooser != null) {
                        LUViewUtils.hideSoftKeyboard(getActivity());
                    }

                    if (couponCodeType == LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE) {
                        mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                        mOfferImageFragment.setListener(this);
                        mOfferImageFragment.setCouponCodeModel(ccModel);
                        attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);
                        trackFirstAction("codes.Visit.offerImage");
                    }
                    if (couponCodeType == LFCouponCodeModel.LFCouponCodeType.GET_CODE) {
                        mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                        mGetCodeFragment.setListener(this);
                        // The broker builds the offer's URL, and its string form is passed to the
                        // fragment.
                        mGetCodeFragment.setUrl(mDataBroker.getUrlForCouponCode(ccModel).toString());
                        mGetCodeFragment.setCodeToDisplay(ccModel.getCouponCode());
                        mGetCodeFragment.setCouponCodeModel(ccModel);
                        attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);
                        trackFirstAction("codes.Visit.getCode");
                    }
                    if (couponCodeType == LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE
                            || couponCodeType == LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE) {
                        mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                        mClickToSaveFragment.setListener(this);
                        mClickToSaveFragment.setCouponCodeModel(ccModel);
                        mClickToSaveFragment.setUrl(mDataBroker.getUrlForCouponCode(ccModel).toString());
                        attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                        trackFirstAction("codes.Visit.tapToSave");
                    }
                    // Runs for every opened overlay, after that type's first-action event, with an
                    // empty string and -1 as the last two arguments.
                    NCTrackingUtils.trackCouponCodeSelected(ccModel, "", -1);
                    handled = true;
                }
            }
            else {
                LFLog.assertFail("NCCouponCodeOffersGallery",
                        "primary table cell activated for model that doesn't exist: section " + sectionIndex + " index " + index);
            }
        } // !mIsSearching || mSearchChooser == null || !mSearchChooser.isShowing()

        return handled;
    }

    /**
     * Secondary activation pushes a details screen onto the legend stack instead of adding an
     * overlay. It is blocked only while the chooser is visible or a details reference is held, so
     * it does not check the overlay fields.
     */
    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             final int sectionIndex, final int index) {
        // only act when the search chooser and the detail fragment are not on screen
        if ((!mIsSearching || mSearchChooser == null || !mSearchChooser.isShowing()) && mDetailsFragment == null) {
            // handle secondary action
            if (mOfferModels != null && mOfferModels.size() > index) {

                LFCouponCodeModel couponCodeModel = getOfferModel(sectionIndex, index);
                mDetailsFragment = NCCouponCodeDetailsFragment.getInstance(couponCodeModel);
                mDetailsFragment.setListener(this);
                showFragment(mDetailsFragment, true);

                LFCouponCodeModel.LFCouponCodeType couponCodeType = couponCodeModel.getCouponCodeType();
                // A null or UNKNOWN type still opens the details screen but records no first
                // action.
                if (couponCodeType != null && couponCodeType != LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
                    switch (couponCodeType) {
                    case GET_CODE:
                        trackFirstAction("codes.Visit.getCodeDetail");
                        break;
                    case CLICK_TO_SAVE:
                    case EXTERNAL_PRINTABLE:
                        trackFirstAction("codes.Visit.tapToSaveDetail");
                        break;
                    case HOSTED_PRINTABLE:
                        trackFirstAction("codes.Visit.offerImageDetail");
                        break;
                    }
                }
            } else {
                LFLog.assertFail("NCCouponCodeOffersGallery",
                                 "secondary table cell activated for model that doesn't exist: section "
                                 + sectionIndex + " index " + index);
            }
        } // !mIsSearching || mSearchChooser == null || !mSearchChooser.isShowing()
    }

    /**
     * Tertiary activation is not used by this gallery.
     */
    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                     int sectionIndex, int index) {
        // do nothing
    }

    /**
     * Header taps are left unhandled, and isHeaderEnabled reports every header as disabled.
     */
    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table,
                                                       LUTableSectionHeaderTemplate header, int index) {
        return false;
    }

    /**
     * The single header gets its title only once models exist, so before the first load it
     * receives no title.
     */
    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        if (mOfferModels != null) {
            header.setSectionTitle((String)getHeaderItem(table, index));
        }
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        return getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_section_title);
    }

    /**
     * One section only, matching getOfferModel, which rejects any section index other than zero.
     */
    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        return 1;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        // headers never enabled
        return false;
    }

    /**
     * The cell's UI state follows the coupon type: GET_CODE uses state 1, CLICK_TO_SAVE and
     * EXTERNAL_PRINTABLE use state 0, and HOSTED_PRINTABLE uses state 2.
     */
    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        LFCouponCodeModel offer = getOfferModel(sectionIndex, index);
        if (offer != null) {
            switch (offer.getCouponCodeType()) {
                case GET_CODE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
                    break;
                case CLICK_TO_SAVE:
                case EXTERNAL_PRINTABLE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
                    break;
                case HOSTED_PRINTABLE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
                    break;
                // Any other type, including UNKNOWN, returns before the context, texts or image
                // are set for this offer.
                default:
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type");
                    return;
            }

            // The offer itself becomes the cell's context, so the cell can reach its model.
            cell.setCellContext(offer);

            // Sets the description of the coupon code (i.e. 10 off a total order.)
            cell.setPrimaryText(offer.getShortDescription());

            // Sets the image url of the merchant.
            cell.setPrimaryImageURL(offer.getMerchant().getImageUrlLarge());

            // Sets the merchant name.
            cell.setAttributeText(offer.getMerchant().getMerchantName());

            // Set the expiration date
            Resources resources = getResources();
            // The expiry text comes from LBOfferUtils, given a four-digit-year date format for
            // this context, the use-by prefix, null and the invalid-date string. The result
            // becomes the cell's secondary text.
            String expirationDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()),
                    offer,
                    resources.getString(R.string.nc_fragment_use_by_date_prefix),
                    null,
                    resources.getString(R.string.nc_fragment_exp_date_invalid));
            cell.setSecondaryText(expirationDate);
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
        // return the item
        return getOfferModel(sectionIndex, index);
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
        // A null list counts as zero rows, so the table stays empty until models arrive.
        return mOfferModels != null ? mOfferModels.size() : 0;
    }


    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int index) {
        // Every row is enabled. Taps are filtered in the activation handlers instead.
        return true;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
                                    final int sectionIndex, final int index) {
        // no op
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        // Scrolling counts as a first action, so a user who scrolls before tapping anything is
        // recorded as "codes.Act.scroll".
        trackFirstAction("codes.Act.scroll");
    }

    // ---- NCCouponCodeOfferSearchGalleryViewListener  implementation -----------------------------
    @Override
    public void onCouponCodeOfferSearchGalleryViewPushFragment(
            NCCouponCodeOfferSearchGalleryView searchGalleryView,
            LUBaseFragment fragment, boolean animate) {
        // Pushes from the offer-search view use the same proxy-or-legend routing as this
        // fragment's own screens.
        showFragment(fragment, animate);
    }

    @Override
    public LUBaseFragment onCouponCodeOfferSearchGalleryViewPopFragment(boolean animated) {
        // Pops requested by the offer-search view return whatever popFragment returns, including
        // null when no legend is reachable.
        return popFragment(animated);
    }

    // ---- NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener implementation --
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment) {
        // Called by the click-to-save screen when it is done. It shares the dismissal path with
        // the back button.
        dismissCouponCodeClickToSaveFragment();
    }

    /**
     * Removes the overlay from the fragment manager, then drops the reference. Once the field is
     * null, primary row taps work again.
     */
    private void dismissCouponCodeClickToSaveFragment() {
        detachFragmentOverlay(mClickToSaveFragment);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
    }

    // ---- NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener implementation -------
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment) {
        // Called by the get-code screen when it is done. It shares the dismissal path with the
        // back button.
        dismissCouponCodeGetCodesFragment();
    }

    /**
     * After removal the field is null again, which re-enables primary row taps and lets the next
     * back press fall through to the next layer.
     */
    private void dismissCouponCodeGetCodesFragment() {
        detachFragmentOverlay(mGetCodeFragment);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
    }

    // ---- NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener implementation ---
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment) {
        // Called by the offer image screen when it is done. It shares the dismissal path with the
        // back button.
        dismissCouponCodeOfferImageFragment();
    }

    /**
     * Same order as the other dismiss methods: schedule removal, then clear the listener and the
     * reference.
     */
    private void dismissCouponCodeOfferImageFragment() {
        detachFragmentOverlay(mOfferImageFragment);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    // ---- NCCouponCodeDetailsFragment.Listener implementation ------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismissCouponCodeDetailsFragment() {
        // Called by the details screen when it closes.
        dismissCouponCodeDetailsFragment();
    }

    /**
     * Dismisses the details fragment.
     */
    protected void dismissCouponCodeDetailsFragment() {
        // Does not pop the legend stack. Clearing the field re-enables secondary row taps and
        // removes details from the back-press order.
        if (mDetailsFragment != null) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
    }

    /**
     * Attaches the fragment as overlay view in details view.
     *
     * @param fragment The fragment to attach.
     * @param tag      The fragment tag.
     */
    protected void attachFragmentOverlay(LUBaseFragment fragment, String tag) {
        // Adds the fragment over the activity's root content view under the given tag, so
        // onRestoreLegendStack can find it later. commit schedules the transaction, so the
        // fragment is not attached the moment this returns.
        getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                fragment, tag).commit();
    }

    /**
     * Detaches the fragment as overlay view.
     *
     * @param fragment The fragment to detach.
     */
    protected void detachFragmentOverlay(LUBaseFragment fragment) {
        // Pairs with attachFragmentOverlay. The removal is also scheduled by commit rather than
        // done immediately.
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Tracks the user's first action in this view.  This event will only be tracked for the
     * first such action.
     *
     * @param actionType the name of the action
     */
    protected void trackFirstAction(String actionType) {
        // Empty names are ignored and do not claim the slot. For example, "codes.Act.scroll"
        // followed by "codes.Visit.getCode" records only the scroll, with the name stored under
        // "firstAction" in the details and that key also passed as the third argument.
        if (!TextUtils.isEmpty(actionType)) {
            if (TextUtils.isEmpty(mFirstAction)) {
                mFirstAction = actionType;
                HashMap<String, String> details = new HashMap<String, String>();
                details.put("firstAction", actionType);
                final LBAnalyticsManager analytics = LBAnalyticsManager.getInstance();
                analytics.recordEvent("codes.Act.firstAction", details, "firstAction");
            }
        }
    }

    // ---- Inner classes --------------------------------------------------------------------------

    /**
     * Listener for events from the mDataBroker
     */
    private class DataBrokerTopOffersListener implements LBCouponCodeOfferDataBroker.TopOffersListener {

        /**
         * Replaces mOfferModels with the broker's latest list, reloads the table, and clears any
         * no-data error and the progress indicator.
         */
        @Override
        public void onTopOffersUpdated(LBCouponCodeOfferDataBroker broker) {
            NCCouponCodeTopOffersGalleryOldSchoolFragment.this.mOfferModels = mDataBroker.getTopOfferModels();
            mTableView.reloadTableData(false);
            dismissNoDataNoNetworkErrorMessage();
            hideProgress();
        }

        @Override
        public void onTopOffersNotUpdated(LBCouponCodeOfferDataBroker broker) {
            showNoDataNoNetworkErrorMessageIfNecessary();
            hideProgress();
        }
    }


    /**
     * A listener for reachability state changes that may occur.  When the network becomes
     * reachable again, we clear the error and refresh the content.
     */
    private class ReachabilityChangedListener implements LMEventManager.LMEventListener {

        /**
         * Unreachable events are received but ignored. Taps and refreshes check reachability on
         * their own.
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            if ("event.reachability.changed.reachable".equals(eventType)) {
                // Duplicates behavior of retryActionOnError
                clearErrorAndStartNetworkActivity();
            }
        }
    }


    /**
     * Listen for search completion event from data broker
     */
    private class DataBrokerOfferSearchListener implements LBCouponCodeOfferDataBroker.MerchantSearchListener {

        /**
         * Results that arrive after the search ended are dropped, because tearDownSearch sets the
         * chooser to null. Results that arrive after the text was cleared hide the chooser instead
         * of showing merchants for old text.
         */
        @Override
        public void onMerchantSearchResultsUpdated(LBCouponCodeOfferDataBroker broker) {
            if (mSearchChooser != null) {
                if (TextUtils.isEmpty(mSearchTerm)) {
                    mSearchChooser.hide();
                } else {
                    LBCouponCodeOfferDataBroker.MerchantsSearchResultModels models =
                            broker.getMerchantsSearchResultModels();
                    showSearchChooser(models != null ? models.merchants : null);
                }
            }
        }

        /**
         * A failed merchant search still shows the chooser with no items, so the header for the
         * term can still be tapped.
         */
        @Override
        public void onMerchantSearchResultsNotUpdated(LBCouponCodeOfferDataBroker broker) {
            if (mSearchChooser != null) {
                if (TextUtils.isEmpty(mSearchTerm)) {
                    mSearchChooser.hide();
                } else {
                    showSearchChooser(null);
                }
            }
        }
    }


    /**
     * Handle search result record selection
     */
    private class SearchChooserListener implements LUChooserTemplate.Listener<LFMerchantModel> {

        /**
         * Tracking runs before tearDownSearch because teardown clears mSearchTerm. The store
         * offers screen for the chosen merchant is then pushed.
         */
        @Override
        public void onItemSelected(LUChooserTemplate template,
                                   final LFMerchantModel item, final int position) {
            NCTrackingUtils.trackCouponCodeStoreResultSelected(item, mSearchTerm, position);
            tearDownSearch();
            NCCouponCodeStoreOffersGalleryFragment fragment = NCCouponCodeStoreOffersGalleryFragment.getInstance(
                    item, null);
            showFragment(fragment, true);
        }

        /**
         * Tapping the header shows offer results for the current term, the same as pressing GO on
         * the keyboard.
         */
        @Override
        public void onHeaderItemSelected(LUChooserTemplate template) {
            // Hide chooser and kick off a search
            mSearchChooser.hide();
            LUViewUtils.hideSoftKeyboard(getActivity());
            startOfferSearch(mSearchTerm);
        }

        /**
         * Closing the chooser ends the whole search, including the filter bar and any offer-search
         * overlay.
         */
        @Override
        public void onChooserClosed(LUChooserTemplate template) {
            tearDownSearch();
        }
    }

    /**
     * Starts the merchant search for a search term after the typing delay
     */
    private class SearchRunnable implements Runnable {

        /**
         * Each runnable keeps the text it was created with, so a later edit does not change a
         * search that is already posted.
         */
        private final String mFilterText;

        public SearchRunnable(String filterText) {
            mFilterText = filterText;
        }

        @Override
        public void run() {
            // Checks that the broker, which onDestroyView releases, is still set before starting a
            // merchant search.
            if (mDataBroker == null) {
                LFLog.assertFail("NCCouponCodeOffersGallery", "DataBroker is null");
                return;
            }
            // Clearing mSearchRunnable under the lock marks that nothing is pending, so
            // clearSearchRunnable will not try to remove a search that has already run.
            synchronized (mSearchHandler) {
                mDataBroker.startLoadingMerchantSearch(mFilterText);
                trackFirstAction("codes.Act.search");
                mSearchRunnable = null;
            }
        }
    }

    /**
     * Cleans up when we change views - kill the fragments
     */
    private void cleanupFragments() {
        // Only drops references and listeners. Overlays already added to the fragment manager are
        // not removed here, and the details screen stays on the legend stack.
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
        if (mDetailsFragment != null) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
    }
}
