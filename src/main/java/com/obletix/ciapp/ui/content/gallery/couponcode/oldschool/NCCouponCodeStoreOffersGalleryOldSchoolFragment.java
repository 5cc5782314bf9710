/*
 * Shows one merchant's coupon offers in a table, split into an online tab (click-to-save and
 * get-code types) and an in-store tab (hosted and external printable types). onSetupModel creates
 * the data broker, onSetupCompleted asks it for the merchant's top offers, and the broker's
 * callbacks run refreshUI. refreshUI picks a tab, stores that tab's list in mOfferModels, and
 * reloads the table, whose data-source callbacks all read that one list. A primary tap on a cell
 * opens an overlay fragment over the activity content, and a secondary tap pushes a details
 * fragment onto the legend stack. Back presses, legend pops and view teardown drop those
 * references, while reachability events and the error view's retry fetch the offers again.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeStoreOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeStoreOffersGalleryTableHeader;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBCouponCodeOfferDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel.LFCouponCodeType;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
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
import com.obletix.mobile.ui.widget.LUTabWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The old school coupon code store offers gallery.
 */
public class NCCouponCodeStoreOffersGalleryOldSchoolFragment extends NCCouponCodeStoreOffersGalleryFragment implements
        LUTableViewTemplate.Listener,
        NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener,
        NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener,
        NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener,
        NCCouponCodeDetailsFragment.Listener {

    /**
     * Tags under which overlay fragments are added to the activity's fragment manager;
     * onRestoreLegendStack finds them again by these same tags after recreation, so each tag must
     * stay unique and unchanged.
     */
    private static final String FRAGMENT_TAG_GET_CODE = "store.offers.gallery.get_code";
    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "store.offers.gallery.click_save";
    private static final String FRAGMENT_TAG_OFFER_IMAGE = "store.offers.gallery.offer_img";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateContentView: the
     * merchant as a serialized string and the last chosen tab index.
     */
    private static final String STATE_MERCHANT_MODEL = "merchant.model";
    private static final String STATE_TAB_INDEX_LAST_SELECTED = "tab.index.last_selected";

    /**
     * Coupon types listed under the online tab at index 0; refreshUI asks the broker for offers
     * filtered by this list.
     */
    private static List<LFCouponCodeType> sOnlineOfferTypes = LFCollectionUtils.listOf(LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE, LFCouponCodeModel.LFCouponCodeType.GET_CODE);
    private static final int TAB_INDEX_ONLINE_OFFERS = 0;
    /**
     * Coupon types listed under the in-store tab at index 1; refreshUI also checks a preselected
     * coupon against this list, and any type not in it sends the coupon to the online tab.
     */
    private static List<LFCouponCodeType> sInStoreOfferTypes = LFCollectionUtils.listOf(LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE, LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE);
    private static final int TAB_INDEX_INSTORE_OFFERS = 1;
    /**
     * Means no tab is chosen; refreshUI leaves this value when both lists are empty, and it is the
     * default when a restored bundle lacks the tab key.
     */
    private static final int TAB_INDEX_NONE = -1;

    /**
     * Holder inside the inflated layout that receives the table view built in onSetupUI.
     */
    private FrameLayout mTableContainer;
    private ReachabilityChangedListener mReachabilityChangedListener;
    private LUTableViewTemplate mTableView;
    /**
     * Routes broker results to refreshUI or to the error display; onDestroyView detaches it from
     * the broker and drops it along with the broker.
     */
    private DataBrokerTopOffersForMerchantListener mDataBrokerTopOffersForMerchantListener;
    private LBCouponCodeOfferDataBroker mDataBroker;
    /**
     * Each overlay or details field is non-null only while that screen is open; primary taps open
     * an overlay only when all three overlay fields are null, and onBackPressed closes them in a
     * fixed order.
     */
    private NCCouponCodeGetCodesFragment mGetCodeFragment;
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;
    private NCCouponCodeOfferImageFragment mOfferImageFragment;
    private NCCouponCodeDetailsFragment mDetailsFragment;
    /** The tab widget containing online vs in-store offer tabs. */
    private LUTabWidget mTabWidget;
    /** The index of the last selected tab (online or in-store). */
    private int mTabIndexLastSelected;
    /** This list is either the online or in-store offer list. */
    private List<LFCouponCodeModel> mOfferModels;
    /**
     * Non-null only while the no-network dialog is showing; its dismiss listener clears the field
     * so a later tap can show a new dialog.
     */
    private AlertDialog mErrorAlertDialog;
    /**
     * Overlay covering the table body when the chosen list is empty; null means none is attached,
     * which lets show and dismiss be called repeatedly without stacking views.
     */
    private LUErrorViewTemplate mNoResultsView;

    /**
     * Tabs are added online first, then in-store, so their positions match TAB_INDEX_ONLINE_OFFERS
     * and TAB_INDEX_INSTORE_OFFERS; on recreation the tab index and merchant are read back from
     * the bundle before setup continues.
     */
    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nc_couponcode_store_offers_gallery_oldschool_fragment, container, false);
        mTableContainer = (FrameLayout) view.findViewById(R.id.table);

        // Setup tabs.
        mTabWidget = (LUTabWidget) view.findViewById(android.R.id.tabs);
        // The listener refreshes the list only when the new index differs from
        // mTabIndexLastSelected.
        mTabWidget.setTabSelectionChangedListener(new TabSelectionChangedListener());
        // Only the first tab keeps its divider; the false flag makes createTabView hide it on the
        // second.
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_tab_online, true));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_tab_instore, false));
        if (savedInstanceState == null) {
            // Tabs stay hidden until offers have been loaded.
            mTabWidget.setVisibility(View.GONE);
        } else {
            // A bundle without this key yields TAB_INDEX_NONE, which is -1.
            mTabIndexLastSelected = savedInstanceState.getInt(STATE_TAB_INDEX_LAST_SELECTED, TAB_INDEX_NONE);
            mTabWidget.setCurrentTab(mTabIndexLastSelected, false);
            // The merchant comes back from the JSON string written in onSaveInstanceState; an
            // empty string or a failed deserialization is reported through assertFail and leaves
            // the merchant unset.
            String merchant = savedInstanceState.getString(STATE_MERCHANT_MODEL);
            if (TextUtils.isEmpty(merchant)) {
                LFLog.assertFail("NCCouponCodeOffersGallery", "Merchant JSON string is empty");
            } else {
                LFMerchantModel merchantModel = LFMerchantModel.deserialize(merchant, LFMerchantModel.class);
                if (merchantModel != null) {
                    setMerchantModel(merchantModel);
                } else {
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Deserialized merchant model is null");
                }
            }
        }

        return view;
    }

    /**
     * Left empty because the tab index and merchant are already restored in onCreateContentView.
     */
    @Override
    protected void onRestoreFragmentState(final Bundle savedInstanceState) {
    }

    /**
     * Creates a new broker for each setup and wires its update callbacks to this fragment;
     * startNetworkActivity later uses this broker to request the merchant's top offers.
     */
    @Override
    protected void onSetupModel() {
        mDataBrokerTopOffersForMerchantListener = new DataBrokerTopOffersForMerchantListener();
        mDataBroker = new LBCouponCodeOfferDataBroker();
        mDataBroker.setTopOffersForMerchantListener(mDataBrokerTopOffersForMerchantListener);
        mDataBroker.setupModels();
    }

    @Override
    protected void onSetupUI() {
        // Records a store-visit analytics event for the merchant; getMerchantModel must already be
        // set here, because its name is read without a null check.
        String cleanedUpMerchantName = LBAnalyticsManager.cleanupAnalyticString(getMerchantModel().getMerchantName(), false);
        Map<String, String> details = new HashMap<String, String>();
        // When the cleaned name is null, the event is still recorded, just without the merchant
        // detail.
        if (cleanedUpMerchantName != null) {
            details.put("merchant", cleanedUpMerchantName);
        }
        LBAnalyticsManager.getInstance().recordEvent("codes.Visit.Store", details, "merchant");

        // The table, its cell class and its section header class all come from configuration keys;
        // this fragment serves as both its listener and its data source.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.couponcode.gallery.storeoffers.table", this);
        mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
        mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.storeoffers.table.cell"));
        mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.storeoffers.table.section.header"));
        mTableView.setTableHeaderView(NCCouponCodeStoreOffersGalleryTableHeader.getInstance(getContext(), getMerchantModel()));
        mTableView.setListener(this);
        // A transparent selector removes the list's pressed-row highlight.
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Adding the table to the container is the last step, once its style, header and listener
        // are set.
        mTableContainer.addView(mTableView);
    }

    @Override
    protected void onRegisterEvents() {
        // One listener instance handles both events so that onUnregisterEvents can remove it with
        // the same reference; only the reachable event makes it act.
        mReachabilityChangedListener = new ReachabilityChangedListener();
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.register("event.reachability.changed.reachable", mReachabilityChangedListener);
        eventManager.register("event.reachability.changed.unreachable", mReachabilityChangedListener);
    }

    @Override
    protected void onSetupCompleted() {
        // The fetch starts only after setup finishes, so the broker and table already exist when
        // results arrive.
        startNetworkActivity();
    }

    @Override
    public void onSetupLegend(final LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The title and color are applied only while this fragment is the top of the legend stack.
        if (topFragment == this) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_title));
            legendFragment.setPrimaryColor(NCStyleGuide.getInstance().getCouponCodeOffersGalleryLegendColor());
        }
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment) {
        // Popping to top clears the listeners on overlay and details fragments and drops this
        // fragment's references to them.
        cleanupFragments();
    }

    @Override
    public void onDestroyView() {
        // The table and broker links back to this fragment are cut before the broker is dropped,
        // so a late broker result cannot call refreshUI on a torn-down view.
        mTableView.setListener(null);
        mDataBroker.setTopOffersForMerchantListener(null);

        mDataBroker = null;
        mDataBrokerTopOffersForMerchantListener = null;

        if (mErrorAlertDialog != null && mErrorAlertDialog.isShowing()) {
            mErrorAlertDialog.dismiss();
        }
        // Need to null this out as it gets used otherwise when trying to
        // show the alert dialog
        mErrorAlertDialog = null;

        // Only clears listeners and references; no fragment transaction is made here.
        cleanupFragments();

        hideProgress();
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // Must use the same listener instance that was registered, which is why the field is
        // nulled only afterwards.
        eventManager.unregister("event.reachability.changed.reachable", mReachabilityChangedListener);
        eventManager.unregister("event.reachability.changed.unreachable", mReachabilityChangedListener);
        mReachabilityChangedListener = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreateContentView; a null merchant is reported and is not
        // written.
        outState.putInt(STATE_TAB_INDEX_LAST_SELECTED, mTabIndexLastSelected);
        LFMerchantModel merchantModel = getMerchantModel();
        if (merchantModel != null) {
            outState.putString(STATE_MERCHANT_MODEL, merchantModel.serialize());
        } else {
            LFLog.assertFail("NCCouponCodeOffersGallery", "Merchant model is null");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closes at most one screen per press, checked in the order click-to-save, get-code, offer
        // image, details; the parent class handles the press only when none of them is open.
        boolean handledBackPress = false;

        if (mClickToSaveFragment != null) {
            dismissCouponCodeClickToSaveFragment();
            handledBackPress = true;
        } else if (mGetCodeFragment != null) {
            dismissCouponCodeGetCodesFragment();
            handledBackPress = true;
        } else if (mOfferImageFragment != null) {
            dismissCouponCodeOfferImageFragment();
            handledBackPress = true;
        } else if (mDetailsFragment != null) {
            dismissCouponCodeDetailsFragment();
            handledBackPress = true;
        } else {
            handledBackPress = super.onBackPressed();
        }

        return handledBackPress;
    }

    @Override
    protected void retryActionOnError(final LUErrorViewTemplate errorView) {
        // The error view's retry goes through the same guard as a reachability event, so nothing
        // reloads while another fragment covers this one.
        clearErrorAndStartNetworkActivity();
    }

    //--------------------------------------------------------------------------------------------
    // Protected methods.
    //--------------------------------------------------------------------------------------------

    protected void startNetworkActivity() {
        // When offline, the error appears only if no list has loaded yet. When online, progress
        // shows until one of the broker callbacks in DataBrokerTopOffersForMerchantListener hides
        // it.
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            LFMerchantModel merchantModel = getMerchantModel();
            if (merchantModel == null) {
                LFLog.assertFail("NCCouponCodeOffersGallery", "Merchant model is null");
            } else {
                showProgress();
                mDataBroker.startTopMerchantOfferModelsUpdate(merchantModel.getMerchantId());
            }
        }
    }

    protected View createTabView(final ViewGroup tabWidget, final int title, final boolean showDivider) {
        // Inflates a single tab view labelled with the given string resource; a false showDivider
        // hides the view's divider child.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nc_couponcode_store_offers_gallery_oldschool_fragment_tab_view, tabWidget, false);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setText(title);
        if (!showDivider) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return view;
    }

    protected void showNoDataNoNetworkErrorMessageIfNecessary() {
        // The error is shown only when there is nothing to display, so offers that are already
        // loaded stay visible after a failed refresh or a lost network.
        if (CollectionUtils.isEmpty(mOfferModels)) {
            showNoDataNoNetworkErrorMessage();
        }
    }

    protected void clearErrorAndStartNetworkActivity() {
        // Does nothing while another fragment is on top; otherwise it clears the no-data error
        // before fetching again.
        if (!doNotRefreshContents()) {
            dismissNoDataNoNetworkErrorMessage();
            startNetworkActivity();
        }
    }

    protected boolean doNotRefreshContents() {
        // Returns true when the legend stack has a top fragment that is not a gallery of this
        // type, for example the details fragment pushed by a secondary tap; a null top fragment
        // allows the refresh.
        LULegendFragment legendFragment = getLegendFragment();
        LUBaseFragment topFragment = legendFragment.getTopFragment();
        return topFragment != null && !(topFragment instanceof NCCouponCodeStoreOffersGalleryOldSchoolFragment);
    }

    /**
     * The table has a single section; section 1, a null list or an index at or past the end
     * returns null after assertFail, while a negative index is not checked here.
     */
    protected LFCouponCodeModel getOfferModel(final int sectionIndex, final int index) {
        LFCouponCodeModel model = null;

        if (sectionIndex != 0) {
            LFLog.assertFail("NCCouponCodeOffersGallery", "Section index must be zero.");
        } else if (mOfferModels == null) {
            LFLog.assertFail("NCCouponCodeOffersGallery", "Offer models are null.");
        } else if (index >= mOfferModels.size()) {
            LFLog.assertFail("NCCouponCodeOffersGallery", "Item index out of bounds.");
        } else {
            model = mOfferModels.get(index);
        }

        return model;
    }

    protected void refreshUI() {
        // Both filtered lists are fetched on every refresh; a null broker result counts the same
        // as an empty list.
        LBCouponCodeOfferDataBroker.TopMerchantOfferModelsWithTypeData onlineOfferData = mDataBroker.getTopMerchantOffers(sOnlineOfferTypes);
        List<LFCouponCodeModel> onlineOffers = (onlineOfferData != null) ? onlineOfferData.filteredOffers : null;
        LBCouponCodeOfferDataBroker.TopMerchantOfferModelsWithTypeData inStoreOfferData = mDataBroker.getTopMerchantOffers(sInStoreOfferTypes);
        List<LFCouponCodeModel> inStoreOffers = (inStoreOfferData != null) ? inStoreOfferData.filteredOffers : null;

        int selectedTab = TAB_INDEX_NONE;

        // With both lists non-empty the tabs show and the current tab is kept, falling back to
        // online when none is chosen. For example, with 2 online and 4 in-store offers and tab 1
        // current, the in-store list is chosen.
        if (CollectionUtils.isNotEmpty(onlineOffers) && CollectionUtils.isNotEmpty(inStoreOffers)) {
            // There is both online and in-store offers.
            mTabWidget.setVisibility(View.VISIBLE);
            selectedTab = mTabWidget.getCurrentTab();
            if (selectedTab == TAB_INDEX_NONE) {
                selectedTab = TAB_INDEX_ONLINE_OFFERS;
            }
        } else {
            mTabWidget.setVisibility(View.GONE);

            // At most one list is non-empty at this point, so at most one of these branches picks
            // a tab. For example, 3 online and 0 in-store offers hide the tabs and choose online,
            // and two empty lists leave TAB_INDEX_NONE.
            if (CollectionUtils.isNotEmpty(onlineOffers)) {
                selectedTab = TAB_INDEX_ONLINE_OFFERS;
            }
            if (CollectionUtils.isNotEmpty(inStoreOffers)) {
                selectedTab = TAB_INDEX_INSTORE_OFFERS;
            }
        }

        // A coupon set through setCouponCodeModel overrides the choice above by its type, for
        // example GET_CODE forces the online tab, even when that tab's list is empty.
        LFCouponCodeModel couponCodeModel = getCouponCodeModel();
        if (couponCodeModel != null) {
            LFCouponCodeModel.LFCouponCodeType couponCodeType = couponCodeModel.getCouponCodeType();
            if (sInStoreOfferTypes.contains(couponCodeType)) {
                selectedTab = TAB_INDEX_INSTORE_OFFERS;
            } else {
                selectedTab = TAB_INDEX_ONLINE_OFFERS;
            }
        }

        // Defaults to an empty string so the analytics map always has a merchant entry.
        String merchantName = "";
        if (getMerchantModel() != null && getMerchantModel().getMerchantName() != null) {
            merchantName = LBAnalyticsManager.cleanupAnalyticString(getMerchantModel().getMerchantName(), false);
        }
        Map<String, String> details = LFMapUtils.mapOf(new String[]{"merchant"}, new String[]{merchantName}
        );

        // The chosen list becomes mOfferModels, which every table data-source callback reads; each
        // tab records its own visit event.
        if (selectedTab == TAB_INDEX_ONLINE_OFFERS) {
            mOfferModels = onlineOffers;

            LBAnalyticsManager.getInstance().recordEvent("codes.Visit.online", details, "merchant");
        } else if (selectedTab == TAB_INDEX_INSTORE_OFFERS) {
            mOfferModels = inStoreOffers;

            NCTrackingUtils.trackCouponCodeInStoreOffersSelected(getMerchantModel());
            LBAnalyticsManager.getInstance().recordEvent("codes.Visit.inStore", details, "merchant");
        } else {
            mOfferModels = null;
        }

        // Runs after mOfferModels is chosen so the preselected coupon can be moved within the list
        // that is actually displayed.
        if (couponCodeModel != null) {
            highlightTopDeal();
        }

        // A null list counts as empty, so TAB_INDEX_NONE always ends with the no-results overlay.
        if (CollectionUtils.isNotEmpty(mOfferModels)) {
            dismissNoResultsErrorMessage();
        } else {
            showNoResultsErrorMessage();
        }

        if (selectedTab != TAB_INDEX_NONE) {
            mTabWidget.setCurrentTab(selectedTab, false);
        }

        // Runs last so the table binds against the final list, including the reordering from
        // highlightTopDeal.
        mTableView.reloadTableData(false);
    }

    protected void highlightTopDeal() {
        // Uses indexOf, which relies on the model's equals. For example, [A, B, C] with coupon C
        // becomes [C, A, B], and the coupon is then cleared so later refreshes no longer force its
        // tab; if it is not found, the coupon stays set.
        LFCouponCodeModel couponCodeModel = getCouponCodeModel();
        if (couponCodeModel != null && mOfferModels != null) {
            // Move the top deal to the front of the list.
            int index = mOfferModels.indexOf(couponCodeModel);
            if (index != -1) {
                mOfferModels.remove(index);
                mOfferModels.add(0, couponCodeModel);
                setCouponCodeModel(null);
            }
        }
    }

    protected void dismissNoResultsErrorMessage() {
        // Safe to call repeatedly, because the overlay is detached only when one is attached.
        if (mNoResultsView != null) {
            mTableView.detachOverlayViewFromTableBody();
            mNoResultsView = null;
        }
    }

    protected void showNoResultsErrorMessage() {
        // Builds and attaches the overlay only once; later calls do nothing until
        // dismissNoResultsErrorMessage clears the field.
        if (mNoResultsView == null) {
            mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());
            mNoResultsView.setMessage(getString(R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_no_coupons));
            mNoResultsView.setBackgroundColor(getResources().getColor(R.color.fragment_background_color));
            mTableView.attachOverlayViewToTableBody(mNoResultsView);
        }
    }

    protected void showNoNetworkAlertView() {
        // Only one no-network dialog exists at a time; repeated taps while it is open do nothing.
        if (mErrorAlertDialog == null) {
            mErrorAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_no_network_title)
                    .setMessage(R.string.nc_couponcode_store_offers_gallery_oldschool_fragment_no_network_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, null)
                    .create();
            mErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    mErrorAlertDialog = null;
                }
            });
            mErrorAlertDialog.show();
        }
    }

    /**
     * Looks up the shared reachability manager on each call instead of keeping a reference.
     */
    private LMReachabilityManager getReachabilityManager() {
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    //
    // LUTableViewTemplate.Listener methods.
    //

    @Override
    public void onTableViewBeginScroll(final LUTableViewTemplate tableView) {
        // Nothing to do.
    }

    @Override
    public boolean onPrimaryActivationForCell(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index) {
        // Ignored and returns false while any overlay is open. When offline, the no-network dialog
        // counts as handling the tap. The coupon type picks the overlay: HOSTED_PRINTABLE opens
        // the image overlay, GET_CODE opens the get-code overlay with the broker URL and the code,
        // and CLICK_TO_SAVE or EXTERNAL_PRINTABLE opens click-to-save with the URL.
        boolean handled = false;
        if (mOfferImageFragment == null && mGetCodeFragment == null && mClickToSaveFragment == null) {
            if (mOfferModels != null && mOfferModels.size() >= index) {
                LFCouponCodeModel ccModel = getOfferModel(sectionIndex, index);
                if (ccModel == null) {
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Coupon code model is null");
                } else if (!getReachabilityManager().isActiveNetworkReachable()) {
                    showNoNetworkAlertView();
                    handled = true;
                } else {
                    LFCouponCodeType couponCodeType = ccModel.getCouponCodeType();
                    // UNKNOWN is reported and returns false; any other type that matches none of
                    // the branches below opens nothing yet is still reported as handled.
                    if (couponCodeType == LFCouponCodeType.UNKNOWN) {
                        LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type - don't know how to handle");
                    } else {
                        if (couponCodeType == LFCouponCodeType.HOSTED_PRINTABLE) {
                            mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                            mOfferImageFragment.setListener(this);
                            mOfferImageFragment.setCouponCodeModel(ccModel);
                            attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);
                        }
                        if (couponCodeType == LFCouponCodeType.GET_CODE) {
                            mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                            mGetCodeFragment.setListener(this);

                            // The broker builds the destination URL for each coupon.
                            String url = mDataBroker.getUrlForCouponCode(ccModel).toString();
                            mGetCodeFragment.setUrl(url);
                            mGetCodeFragment.setCodeToDisplay(ccModel.getCouponCode());
                            mGetCodeFragment.setCouponCodeModel(ccModel);

                            attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);
                        }
                        if (couponCodeType == LFCouponCodeType.CLICK_TO_SAVE ||
                            couponCodeType == LFCouponCodeType.EXTERNAL_PRINTABLE) {
                            mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                            mClickToSaveFragment.setListener(this);

                            mClickToSaveFragment.setCouponCodeModel(ccModel);
                            mClickToSaveFragment.setUrl(mDataBroker.getUrlForCouponCode(ccModel).toString());

                            attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                        }
                        handled = true;
                        NCTrackingUtils.trackCouponCodeSelected(ccModel, "", -1);
                    }
                }
            } else {
                LFLog.assertFail("NCCouponCodeOffersGallery", "primary table cell activated for model that doesn't exist: section " + sectionIndex + " index " + index);
            }
        }

        return handled;
    }

    @Override
    public void onSecondaryActivationForCell(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index) {
        // Opens at most one details fragment at a time and pushes it onto the legend stack through
        // showFragment; unlike the primary tap, it makes no network check.
        if (mDetailsFragment == null) {
            if (mOfferModels != null && mOfferModels.size() > index) {
                LFCouponCodeModel couponCodeModel = getOfferModel(sectionIndex, index);

                mDetailsFragment = NCCouponCodeDetailsFragment.getInstance(couponCodeModel);
                mDetailsFragment.setListener(this);
                showFragment(mDetailsFragment, true);
            } else {
                LFLog.assertFail("NCCouponCodeOffersGallery", "secondary table cell activated for model that doesn't exist: section " + sectionIndex + " index " + index);
            }
        }
    }

    @Override
    public void onTertiaryActivationForCell(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index) {
        // Nothing to do.
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(final LUTableViewTemplate table, final LUTableSectionHeaderTemplate header, final int index) {
        return false;
    }

    @Override
    public void onRequestDeleteCell(final LUTableViewTemplate tableView, final LUTableCellTemplate cell, final int sectionIndex, final int index) {
        // Nothing to do.
    }

    @Override
    public void bindHeaderView(final LUTableViewTemplate table, final LUTableSectionHeaderTemplate header, final int index) {
        // Nothing to do.
    }

    @Override
    public void bindCellView(final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index) {
        // The cell's UI state follows the coupon type: CLICK_TO_SAVE and EXTERNAL_PRINTABLE use
        // UI_STATE_0, GET_CODE uses UI_STATE_1 and HOSTED_PRINTABLE uses UI_STATE_2.
        LFCouponCodeModel offer = getOfferModel(sectionIndex, index);
        if (offer != null) {
            // Setup the UI state because can show the button to click for
            // printable coupon codes, click to save, or the actual code
            // details.
            switch (offer.getCouponCodeType()) {
                case CLICK_TO_SAVE:
                case EXTERNAL_PRINTABLE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
                    break;

                case GET_CODE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
                    break;

                case HOSTED_PRINTABLE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
                    break;

                default:
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type");
                    // An unrecognized type returns before any text or image is bound, so the cell
                    // keeps whatever it showed before.
                    return;
            }

            // The offer is stored as the cell's context, and the merchant's large image and name
            // fill the cell's image and attribute text.
            cell.setCellContext(offer);
            cell.setPrimaryText(offer.getShortDescription());
            cell.setPrimaryImageURL(offer.getMerchant().getImageUrlLarge());
            cell.setAttributeText(offer.getMerchant().getMerchantName());
            Resources resources = getResources();
            // Formats the expiry with a four-digit-year date format and the use-by prefix,
            // substituting the invalid-date string when the date cannot be formatted.
            String expirationDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()), offer, resources.getString(R.string.nc_fragment_use_by_date_prefix), null, resources.getString(R.string.nc_fragment_exp_date_invalid));
            cell.setSecondaryText(expirationDate);
        }
    }

    @Override
    public Object getHeaderItem(final LUTableViewTemplate table, final int index) {
        return null;
    }

    @Override
    public int getHeaderCount(final LUTableViewTemplate table) {
        // No section headers are used; all offers sit in section 0.
        return 0;
    }

    @Override
    public Object getCellItem(final LUTableViewTemplate table, final int sectionIndex, final int index) {
        // Makes the same bounds checks as getOfferModel, including negative indexes, but uses Java
        // assert, which fires only when assertions are enabled; otherwise the method returns null.
        Object item = null;

        if (sectionIndex != 0) {
            assert(false) : "Section index must be 0";
        } else if (mOfferModels == null) {
            assert(false) : "Offers are null";
        } else if (index < 0 || index > mOfferModels.size() - 1) {
            assert(false) : "Index out of bounds: " + index;
        } else {
            item = mOfferModels.get(index);
        }

        return item;
    }

    @Override
    public int getCellCount(final LUTableViewTemplate table, final int sectionIndex) {
        // A null list gives 0 rows, leaving only the table header and any no-results overlay.
        return (mOfferModels != null) ? mOfferModels.size() : 0;
    }

    @Override
    public boolean isHeaderEnabled(final LUTableViewTemplate table, final int index) {
        return false;
    }

    @Override
    public boolean isCellEnabled(final LUTableViewTemplate table, final int sectionIndex, final int index) {
        return true;
    }

    //
    // Fragment listener methods.
    //

    @Override
    public void onCouponCodeClickToSaveFragmentComplete(final NCCouponCodeClickToSaveFragment fragment) {
        dismissCouponCodeClickToSaveFragment();
    }

    private void dismissCouponCodeClickToSaveFragment() {
        // The overlay is removed through a fragment transaction before its listener is cleared and
        // its reference dropped.
        detachFragmentOverlay(mClickToSaveFragment);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
    }

    @Override
    public void onCouponCodeGetCodesFragmentComplete(final NCCouponCodeGetCodesFragment fragment) {
        dismissCouponCodeGetCodesFragment();
    }

    private void dismissCouponCodeGetCodesFragment() {
        detachFragmentOverlay(mGetCodeFragment);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
    }

    @Override
    public void onCouponCodeOfferImageFragmentComplete(final NCCouponCodeOfferImageFragment fragment) {
        dismissCouponCodeOfferImageFragment();
    }

    private void dismissCouponCodeOfferImageFragment() {
        detachFragmentOverlay(mOfferImageFragment);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    @Override
    public void onDismissCouponCodeDetailsFragment() {
        dismissCouponCodeDetailsFragment();
    }

    protected void dismissCouponCodeDetailsFragment() {
        // The details fragment lives on the legend stack, so only the listener and reference are
        // cleared here; no fragment transaction is made.
        if (mDetailsFragment != null) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
    }

    protected void showFragment(final LUBaseFragment fragment, final boolean animate) {
        LULegendFragment legendFragment = getLegendFragment();
        // The inherited proxy listener takes priority; the legend fragment is used only when no
        // proxy is set.
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, animate, false);
        } else if (legendFragment == null) {
            LFLog.assertFail("NCCouponCodeOffersGallery", "Legend fragment is null");
        } else {
            legendFragment.pushFragment(fragment, animate, false);
        }
    }

    @Override
    public void onRestoreLegendStack(final LULegendFragment legendFragment, final LUBaseFragment fragmentAboveInLegendStack) {
        // After recreation the fields are empty, so each overlay is found again by its tag and
        // relinked to this fragment as listener.
        mGetCodeFragment = (NCCouponCodeGetCodesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GET_CODE);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(this);
        }

        mClickToSaveFragment = (NCCouponCodeClickToSaveFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLICK_TO_SAVE);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(this);
        }

        mOfferImageFragment = (NCCouponCodeOfferImageFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_OFFER_IMAGE);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(this);
        }

        // The details fragment is not kept under a tag, so it is recovered only when it sits
        // directly above this fragment in the legend stack.
        if (fragmentAboveInLegendStack instanceof NCCouponCodeDetailsFragment) {
            mDetailsFragment = (NCCouponCodeDetailsFragment) fragmentAboveInLegendStack;
            mDetailsFragment.setListener(this);
        }
    }

    private void cleanupFragments() {
        // Clears every overlay and details reference and its listener without any fragment
        // transaction.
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

    protected void attachFragmentOverlay(final LUBaseFragment fragment, final String tag) {
        // Overlays go into android.R.id.content, above the whole activity content rather than
        // inside this fragment; commit schedules the change rather than applying it immediately.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .commit();
    }

    protected void detachFragmentOverlay(final LUBaseFragment fragment) {
        // Uses the same fragment manager that attachFragmentOverlay added the overlay to.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commit();
    }

    private class DataBrokerTopOffersForMerchantListener implements LBCouponCodeOfferDataBroker.TopOffersForMerchantListener {
        @Override
        public void onTopOffersForMerchantUpdated(final LBCouponCodeOfferDataBroker broker) {
            // On success the list and tabs are rebuilt first, then the no-data error and the
            // progress indicator are cleared.
            refreshUI();

            dismissNoDataNoNetworkErrorMessage();
            hideProgress();
        }

        @Override
        public void onTopOffersForMerchantNotUpdated(final LBCouponCodeOfferDataBroker broker) {
            // On failure any loaded list stays visible, and the error appears only when nothing
            // has loaded.
            showNoDataNoNetworkErrorMessageIfNecessary();
            hideProgress();
        }
    }

    private class ReachabilityChangedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> event) {
            // Only regaining the network triggers a refetch, still skipped while another fragment
            // covers this one; losing it does nothing here.
            if ("event.reachability.changed.reachable".equals(eventType)) {
                clearErrorAndStartNetworkActivity();
            }
        }
    }

    private class TabSelectionChangedListener implements LUTabWidget.OnTabSelectionChangedListener {
        @Override
        public void onTabSelectionChanged(final int tabIndex, final boolean clicked) {
            // Refreshes only on a real change of tab; the stored index is also the value that
            // onSaveInstanceState saves.
            if (tabIndex != mTabIndexLastSelected) {
                mTabIndexLastSelected = tabIndex;
                refreshUI();
            }
        }
    }
}
