/*
 * Shows a table of featured offers that mixes card-linked offers and coupon-code offers, with one
 * fixed promotional row placed at table index 2, and handles everything that follows a tap on a
 * row. Offer data comes from an LBMixOfferDataBroker created in onSetupModel. Its callbacks hide
 * progress, reload the table, swap the terms header, or show errors. A primary tap activates an
 * offer and a secondary tap pushes a details screen. Card-linked activation passes through
 * account-status alerts that push login, add-card or terms screens onto the legend stack, while
 * coupon codes open overlay fragments added to the activity content view. The fragment keeps a
 * single alert-dialog slot and one reference to each child screen, set while that screen is shown
 * and cleared when it is dismissed.
 */
package com.obletix.ciapp.ui.content.home.featured.podstyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersUpdateTOSFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool.NCCardLinkedToUOldSchoolFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.content.home.featured.NCHomeFeaturedGalleryFragment;
import com.obletix.ciapp.ui.content.home.featured.NCHomeFeaturedGalleryTableHeader;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment;
import com.obletix.ciapp.ui.helper.NCCardLinkedUIHelper;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBMixOfferDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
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

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being the screen, the class is its own table data source and cell-class provider, the
 * broker's best-offers listener, and the listener for both details screens, so every table and
 * broker callback below runs on this one instance.
 */
public class NCHomeFeaturedGalleryPodStyleFragment extends NCHomeFeaturedGalleryFragment
        implements LUTableViewTemplate.Listener, LBMixOfferDataBroker.BestOffersListener,
        NCCardLinkedOfferDetailsFragment.Listener, NCCouponCodeDetailsFragment.Listener,
        LUTableViewTemplate.OnGetCellClassTypeListener {

    /**
     * Fragment-manager tags used by attachFragmentOverlay when each coupon overlay is added to the
     * activity content view.
     */
    private static final String FRAGMENT_TAG_OFFER_IMAGE = "top.offers.gallery.offer_img";
    private static final String FRAGMENT_TAG_GET_CODE = "top.offers.gallery.get_code";
    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "top.offers.gallery.click_save";

    /**
     * Table row index that shows the promotional cell instead of an offer. Every row at or after
     * this index is shifted by one against the broker's offer list (see getBestOfferCellIndex).
     */
    private static final int PROMOTED_CELL_INDEX = 2;

    /**
     * FrameLayout found in onCreateContentView. onSetupUI adds the table view into it, so the view
     * must be created before the UI setup runs.
     */
    private FrameLayout mTableViewContainer;

    /**
     * Table built in onSetupUI. It asks this fragment for cell counts, items, cell classes and
     * bindings, and reports taps back to it.
     */
    private LUTableViewTemplate mTableView;

    /**
     * Single slot shared by every alert this fragment shows. Most show methods refuse to open a
     * new alert while this one is showing, and each dialog listener sets the field back to null on
     * click or dismiss so the next alert can open.
     */
    private AlertDialog mAlertDialog;

    /**
     * Created in onSetupModel and set to null in onDestroyView. Most table callbacks and helpers
     * dereference it without a null check, so they depend on being called between those two
     * points.
     */
    private LBMixOfferDataBroker mMixOfferDataBroker;
    /**
     * Kept so onUnregisterEvents can unregister the same listener instance that onRegisterEvents
     * registered.
     */
    private ReachabilityChangedReachableListener mReachabilityListener;

    /**
     * Non-null while a card-linked details screen is pushed. showCardLinkedOfferDetails uses a
     * null value as its guard against pushing a second details screen.
     */
    private NCCardLinkedOfferDetailsFragment mCardLinkedOfferDetailsFragment;
    /**
     * Same role as the card-linked details reference, for coupon-code details. A non-null value
     * blocks showCouponCodeDetails from pushing a second one.
     */
    private NCCouponCodeDetailsFragment mNCCouponCodeDetailsFragment;

    // Secondary control (gear) symbol
    private NCSettingsFragment mSettingsFragment;

    /**
     * Coupon overlays, each non-null while its fragment is attached over the activity content.
     * onBackPressed checks these three fields to decide whether Back closes an overlay or goes to
     * the superclass.
     */
    private NCCouponCodeOfferImageFragment mOfferImageFragment;
    private NCCouponCodeGetCodesFragment mGetCodeFragment;
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;

    // CLiQ Activation UI
    private boolean mActivateOfferInProgress;   // set while an activation started from this fragment is pending
    /**
     * Login, register, add-card and terms-update screens pushed during card-linked activation.
     * Each is non-null while shown, and the matching show method asserts instead of pushing a
     * second copy.
     */
    private NCLoginFragment mLoginFragment;
    private NCRegisterFragment mRegisterFragment;
    private NCCardLinkedAddCardFragment mAddCardFragment;
    private NCCardLinkedOffersUpdateTOSFragment mUpdateTOSFragment;
    /**
     * Set when the add-card screen reports completion while this fragment is not resumed. onStart
     * then pops that screen, reloads the table and clears the flag.
     */
    private boolean mAddCardFragmentCompletedOnPause = false;
    // Minor TOS update table header
    private View mMinorTOSTableHeaderView;
    /**
     * Default table header, created in onSetupUI. The dismiss button on the minor terms header
     * puts this header back.
     */
    private View mNormalTableHeaderView;
    /**
     * Terms-of-use screen pushed from the minor terms header. It gets no listener, so cleanup only
     * drops the reference.
     */
    private NCCardLinkedToUOldSchoolFragment mTouFragment;

    /***************
     * LIFECYCLE
     ***************/

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Popping the legend to its top removes every screen above this one, so all child
        // references and their listeners are dropped here. Nothing is popped or detached by this
        // call.
        cleanupFragments();
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
                                     LUBaseFragment fragmentAboveInLegendStack) {
        // After the legend stack is rebuilt, the fragment directly above this one is a new
        // instance. Its type decides which field is set again and which listener is attached, so
        // its later completion callbacks reach this fragment. Any other type, or a null argument,
        // is ignored.
        if(null != fragmentAboveInLegendStack) {
            if(fragmentAboveInLegendStack instanceof NCCardLinkedOfferDetailsFragment) {
                mCardLinkedOfferDetailsFragment = (NCCardLinkedOfferDetailsFragment)fragmentAboveInLegendStack;
                mCardLinkedOfferDetailsFragment.setListener(this);
            } else if(fragmentAboveInLegendStack instanceof NCCouponCodeDetailsFragment) {
                mNCCouponCodeDetailsFragment = (NCCouponCodeDetailsFragment)fragmentAboveInLegendStack;
                mNCCouponCodeDetailsFragment.setListener(this);
            } else if(fragmentAboveInLegendStack instanceof NCLoginFragment) {
                mLoginFragment = (NCLoginFragment)fragmentAboveInLegendStack;
                mLoginFragment.setListener(new LoginFragmentListener());
            } else if (fragmentAboveInLegendStack instanceof NCRegisterFragment){
                mRegisterFragment = (NCRegisterFragment)fragmentAboveInLegendStack;
                mRegisterFragment.setListener(new RegisterFragmentListener());
            } else if(fragmentAboveInLegendStack instanceof NCCardLinkedAddCardFragment) {
                mAddCardFragment = (NCCardLinkedAddCardFragment)fragmentAboveInLegendStack;
                mAddCardFragment.setListener(new AddCardFragmentListener());
            } else if(fragmentAboveInLegendStack instanceof  NCCardLinkedOffersUpdateTOSFragment) {
                mUpdateTOSFragment = (NCCardLinkedOffersUpdateTOSFragment)fragmentAboveInLegendStack;
                mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
            } else if(fragmentAboveInLegendStack instanceof NCCouponCodeOfferImageFragment) {
                mOfferImageFragment = (NCCouponCodeOfferImageFragment)fragmentAboveInLegendStack;
                mOfferImageFragment.setListener(new CouponCodeOfferImageListener());
            } else if (fragmentAboveInLegendStack instanceof NCCouponCodeGetCodesFragment) {
                mGetCodeFragment = (NCCouponCodeGetCodesFragment)fragmentAboveInLegendStack;
                mGetCodeFragment.setListener(new CouponCodeGetCodeListener());
            } else if(fragmentAboveInLegendStack instanceof NCCouponCodeClickToSaveFragment) {
                mClickToSaveFragment = (NCCouponCodeClickToSaveFragment)fragmentAboveInLegendStack;
                mClickToSaveFragment.setListener(new CouponCodeClickToSaveListener());
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // Title image and gear control are set only when this fragment is the top of the legend.
        // Calls made for other top fragments leave the legend as it is.
        if(topFragment == this) {
            Drawable titleDrawable = getResources().getDrawable(R.drawable.nc_coupons_logo);
            legendFragment.setTitleImage(titleDrawable);
            legendFragment.showSecondaryControl(R.drawable.nc_home_featured_gallery_settings_gear, false);
        }
    }

    @Override
    public void onSecondaryControlActivated(LULegendFragment legend, int id) {
        // A non-null settings reference means settings are already pushed, so a second tap on the
        // gear does nothing. Any open alert is dismissed first so it does not stay over the
        // settings screen. The reference is cleared again by cleanupFragments or
        // dismissSettingsFragment.
        if(null == mSettingsFragment) {
            cleanupDialogs();
            mSettingsFragment = NCSettingsFragment.getInstance();
            legend.pushFragment(mSettingsFragment, true, false);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        final String LOG_TAG = "NCFeaturedGallery";

        // Inflated without attaching to the container. A null result only logs an assert failure
        // and is returned, and the table container and terms header stay unset in that case.
        View view = inflater.inflate(R.layout.nc_home_featured_gallery_fragment, container, false);

        if(null == view) {
            LFLog.assertFail(LOG_TAG, "Inflated view is null");
        } else {
            mTableViewContainer = (FrameLayout)view.findViewById(R.id.table);
            // The minor terms header is built here because it needs the inflater. updateTOSUI
            // checks it for null before using it.
            setupTOSHeader(inflater);
        }

        return view;
    }

    @Override
    protected void onSetupModel() {
        // The broker is created before the UI, and this fragment is registered as its listener
        // before setupModels runs, so any result the broker reports reaches this fragment.
        mMixOfferDataBroker = new LBMixOfferDataBroker();
        mMixOfferDataBroker.setBestOffersListener(this);
        mMixOfferDataBroker.setupModels();
    }

    @Override
    protected void onSetupUI() {
        // Setup up the table view
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.home.featured.gallery.table", this);
        mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
        mNormalTableHeaderView = NCHomeFeaturedGalleryTableHeader.getInstance(getContext());
        // Starts with the normal header. updateTOSUI may replace it with the minor terms header
        // once the broker reports a minor terms update.
        mTableView.setTableHeaderView(mNormalTableHeaderView);
        // Lets getCellLayoutClassType choose a different cell class for the promotional row.
        mTableView.setOnGetCellClassTypeListener(this);
        // A transparent selector keeps rows from showing the list's default highlight when
        // pressed.
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTableView.setListener(this);
        // The table only appears once it is added to the container found in onCreateContentView.
        mTableViewContainer.addView(mTableView);

        // Each time the UI is set up, a visit event is recorded for analytics and for the Kahuna
        // manager.
        LBAnalyticsManager.getInstance().recordEvent("featured.Visit.gallery");
        LBKahunaManager.getInstance().trackEvent("visit_featured_gallery");
        Map<String, String> attributes = new HashMap<>();
        // The current date, formatted by LBKahunaManager.prepareDateString, is stored as the
        // user's last featured-visit date.
        attributes.put("date_of_last_featured_visit",
                LBKahunaManager.prepareDateString(new Date()));
        LBKahunaManager.getInstance().setUserAttributes(attributes);
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = getEventManager();

        mReachabilityListener = new ReachabilityChangedReachableListener();
        // When the network becomes reachable again, the listener runs
        // clearErrorsAndStartNetworkActivity, which reloads only if this fragment is on top.
        eventManager.register("event.reachability.changed.reachable", mReachabilityListener);
    }

    @Override
    protected void onSetupCompleted() {
        // The network request comes first. It may hide the table when no offers are loaded, and
        // updateOfferUI then shows it again if cached offers exist. Offline, the error message
        // appears only when there is nothing to show.
        startNetworkActivity();

        // Kick off an offer UI update - this will handle the case where the model has a set
        // of best offers loaded already. If the set is valid, the UI wil be updated. If it isn't
        // the table will be hidden and a progress view will be shown - presumably the model data
        // broker is getting some fresh data.
        updateOfferUI(true);
        // Checks the broker for a minor terms update once setup is finished, so the header can be
        // swapped on first display.
        updateTOSUI();
    }

    // This is called when the retry button is pressed on the no data/no network error message
    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Goes through the same top-fragment check as the reachability event before dismissing the
        // error and reloading.
        clearErrorsAndStartNetworkActivity();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = getEventManager();

        // Unregisters the exact listener instance registered in onRegisterEvents, then drops it.
        eventManager.unregister("event.reachability.changed.reachable",
                                mReachabilityListener);
        mReachabilityListener = null;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the broker reference is dropped. Broker callbacks such as
        // onBestOffersUpdated dereference mMixOfferDataBroker and would fail if they still arrived
        // after it is null.
        mTableView.setListener(null);
        mMixOfferDataBroker.setBestOffersListener(null);
        mMixOfferDataBroker = null;

        // Dialogs and child references are cleared and both progress indicators are hidden while
        // the view still exists. The superclass teardown runs last.
        cleanupDialogs();
        cleanupFragments();
        hideProgress();
        dismissProgressView();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Completes an add-card flow that finished while this fragment was not resumed. It pops
        // the add-card screen, reloads the offers table and clears the flag so this runs only once
        // per deferred completion.
        if(mAddCardFragmentCompletedOnPause) {
            onDismissAddCardFragment();
            updateOfferUI(true);
            mAddCardFragmentCompletedOnPause = false;
        }
    }

    /** Back button was pressed */
    @Override
    public boolean onBackPressed() {
        // Back closes the coupon overlays first, checked in the order click-to-save, get-code,
        // then offer image. Only when none is attached does the superclass decide, and its result
        // is returned.
        boolean handled = true;

        if (mClickToSaveFragment != null) {
            dismissCouponCodeClickToSaveFragment();
        } else if (mGetCodeFragment != null) {
            dismissCouponCodeGetCodesFragment();
        } else if (mOfferImageFragment != null) {
            dismissCouponCodeOfferImageFragment();
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }


    /*****************
     * CONTENT CONTROL
     *****************/
    protected void startNetworkActivity() {
        // Offline, this shows the no-data error only if no offers are cached. Online, it shows
        // progress, asks the broker for fresh offers, and hides the table when none are loaded
        // yet. The result comes back through onBestOffersUpdated or onBestOffersNotUpdated, and
        // both hide the progress.
        LMReachabilityManager reachabilityManager = getReachabilityManager();

        if(!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            // Show progress
            showProgress();
            // Reload the top offer models
            mMixOfferDataBroker.startBestOfferModelsUpdate();

            // Hide table view if necessary
            if(CollectionUtils.isEmpty(mMixOfferDataBroker.getBestOfferModels())) {
                // INVISIBLE rather than GONE keeps the table's layout space while progress is
                // shown.
                hideOffersTableView();
            }
        }
    }

    protected void updateOfferUI(boolean reloadTableData) {
        // Ensure table view is visible if it has items to show
        if(CollectionUtils.isNotEmpty(mMixOfferDataBroker.getBestOfferModels())) {
            showOffersTableView();
        }
        // The caller's flag is passed straight to the table. Every call in this fragment passes
        // true.
        mTableView.reloadTableData(reloadTableData);
    }

    private void updateTOSUI() {
        // The header is swapped only when the broker reports a minor terms update and the header
        // view was built in onCreateContentView. The table is then reloaded so the new header is
        // drawn.
        if(shouldShowMinorTOSUI() && mMinorTOSTableHeaderView != null) {
            mTableView.setTableHeaderView(mMinorTOSTableHeaderView);
            mTableView.reloadTableData(true);

            // The broker may be null after onDestroyView, so the acceptance call is skipped in
            // that case.
            if(mMixOfferDataBroker != null) {
                // Record the fact that we just showed a minor TOS update UI with the MDB
                mMixOfferDataBroker.userAcceptedLatestCardLinkedTOS();
            }
        }
    }

    /**
     * Detaches listeners and drops references to every child screen without popping or removing
     * any of them. It is used when the legend pops to top and when the view is destroyed.
     */
    protected void cleanupFragments() {
        if(null != mCardLinkedOfferDetailsFragment) {
            mCardLinkedOfferDetailsFragment.setListener(null);
            mCardLinkedOfferDetailsFragment = null;
        }
        if(null != mNCCouponCodeDetailsFragment) {
            mNCCouponCodeDetailsFragment.setListener(null);
            mNCCouponCodeDetailsFragment = null;
        }
        if(null != mLoginFragment) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }
        if(null != mRegisterFragment) {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;
        }
        if(null != mAddCardFragment) {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;
        }
        if(null != mUpdateTOSFragment) {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;
        }
        // The terms-of-use screen was given no listener, so only the reference is cleared.
        if(null != mTouFragment) {
            mTouFragment = null;
        }
        if(null != mOfferImageFragment) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
        if(null != mGetCodeFragment) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
        if(null != mClickToSaveFragment) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
        if(null != mSettingsFragment) {
            mSettingsFragment.setListener(null);
            mSettingsFragment = null;
        }
    }

    protected void cleanupDialogs() {
        // Dialogs
        if(null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    /******************
     * TABLE VIEW DELEGATE
     ******************/
    @Override
    public Class<? extends LUTableCellTemplate> getCellLayoutClassType(LUTableViewTemplate table,
                                                                       int sectionIndex,
                                                                       int index) {
        // Every row uses the default cell class from config except the promotional row. For
        // example, index 2 resolves the ".promo" key and indexes 0, 1, 3 and above resolve the
        // plain key.
        String classTypeConfigKey =
                "mobile.ui.home.featured.gallery.table.cell";
        if(PROMOTED_CELL_INDEX == index) {
            classTypeConfigKey = "mobile.ui.home.featured.gallery.table.cell.promo";
        }
        // The class is looked up by config key, so the actual cell types come from configuration
        // rather than from this file.
        return LMClassUtils.getClassTypeFromConfigKey(classTypeConfigKey);
    }

    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                              int sectionIndex, int index) {
        final String LOG_TAG = "NCFeaturedGallery";

        // The returned value tells the table whether the tapped cell counts as selected. It stays
        // false for the promotional row and for every failure path.
        boolean cellSelectable = false;

        // The promoted row navigates to the printable section. Other rows are checked against
        // the shifted offer index.
        if(PROMOTED_CELL_INDEX == index) {
            // A tap on the promotional row asks the listener to switch to the printable section.
            getListener().requestNavigateToSection(NCUISection.ALL_PRINTABLE,
                                                    NCUISection.ALL_PRINTABLE);
        } else if(CollectionUtils.isEmpty(mMixOfferDataBroker.getBestOfferModels()) ||
            mMixOfferDataBroker.getBestOfferModels().size() <= getBestOfferCellIndex(index)) {
            LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
        } else {
            // getCellItem applies the same index shift as the guard above, so the model matches
            // the row that was tapped.
            LFBaseOfferModel offerModel = (LFBaseOfferModel)getCellItem(table, sectionIndex, index);
            if(offerModel instanceof LFCardLinkedOfferModel) {
                // Card-linked rows report selectable even when activation ends in an alert or does
                // nothing because the offer is already activated.
                activateCardLinkedOffer((LFCardLinkedOfferModel)offerModel);
                cellSelectable = true;
            } else if(offerModel instanceof LFCouponCodeModel) {
                // For coupon codes the selectable result comes from activateCouponCode, which is
                // false only for a null model or the UNKNOWN type.
                cellSelectable = activateCouponCode((LFCouponCodeModel)offerModel);
            } else {
                LFLog.assertFail(LOG_TAG, "Encountered unsupported offer model type!");
            }
        }

        return cellSelectable;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             int sectionIndex, int index) {
        final String LOG_TAG = "NCFeaturedGallery";

        if(PROMOTED_CELL_INDEX == index) {
            // The secondary action on the promotional row records a hint event, then navigates the
            // same way as the primary action.
            LBAnalyticsManager.getInstance().recordEvent(
                    "featured.Act.hint");
            getListener().requestNavigateToSection(NCUISection.ALL_PRINTABLE,
                                                    NCUISection.ALL_PRINTABLE);
        } else if(CollectionUtils.isEmpty(mMixOfferDataBroker.getBestOfferModels()) ||
                mMixOfferDataBroker.getBestOfferModels().size() <= getBestOfferCellIndex(index)) {
            LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
        } else {
            // The secondary action opens a details screen instead of activating. The model type
            // picks card-linked or coupon-code details.
            LFBaseOfferModel offerModel = (LFBaseOfferModel)getCellItem(table, sectionIndex, index);
            if(offerModel instanceof LFCardLinkedOfferModel) {
                showCardLinkedOfferDetails((LFCardLinkedOfferModel)offerModel);
            } else if(offerModel instanceof LFCouponCodeModel) {
                showCouponCodeDetails((LFCouponCodeModel)offerModel);
            } else {
                LFLog.assertFail(LOG_TAG, "Encountered unsupported offer model type!");
            }
        }
    }

    /**
     * Tertiary activation is ignored for every row.
     */
    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {

    }

    /**
     * Section header is inactive
     *
     * @param table
     * @param header
     * @param index
     * @return
     */
    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        // The section header does not respond to taps, so the table receives false.
        return false;
    }

    /**
     * Section header is inactive
     *
     * @param table
     * @param header
     * @param index
     */
    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {

    }

    /**
     * Section header is inactive
     *
     * @param table
     * @param index
     * @return
     */
    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        // No header item exists, matching the header count of zero.
        return null;
    }

    /**
     * Section header is inactive
     *
     * @param table
     * @return
     */
    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        // The table is flat, with a single section and no section headers.
        return 0;
    }

    /**
     * Section header is inactive
     *
     * @param table
     * @param index
     * @return
     */
    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        // Headers are reported disabled at every index.
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell,
                             int sectionIndex, int index) {
        final String LOG_TAG = "NCFeaturedGallery";

        // The promotional row is bound from a PromotedItem instead of an offer model.
        if(PROMOTED_CELL_INDEX == index) {
            bindPromotedCell(table, cell, sectionIndex, index);
        } else {
            // Bound rows read the offer at the shifted index. For example, row 3 shows offer 2 and
            // row 1 shows offer 1.
            int currentBestOfferCellIndex = getBestOfferCellIndex(index);
            if(CollectionUtils.isEmpty(mMixOfferDataBroker.getBestOfferModels()) ||
                    mMixOfferDataBroker.getBestOfferModels().size() <= currentBestOfferCellIndex) {
                LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
            } else {
                // The model is read straight from the broker list rather than through getCellItem,
                // with the same shifted index.
                LFBaseOfferModel offerModel = mMixOfferDataBroker.getBestOfferModels().get(
                        currentBestOfferCellIndex);
                if(offerModel instanceof LFCardLinkedOfferModel) {
                    bindCardLinkedOfferCell(cell, (LFCardLinkedOfferModel)offerModel);
                } else if(offerModel instanceof LFCouponCodeModel) {
                    bindCouponCodeCell(cell, (LFCouponCodeModel)offerModel);
                } else {
                    LFLog.assertFail(LOG_TAG, "Encountered unsupported offer model type!");
                    // Returning here skips the expiration text, so an unsupported model leaves the
                    // cell without a date.
                    return;
                }

                Resources res = getResources();
                // Builds the expiration line from a four-digit-year date format, a "use by" prefix
                // string, and a separate string used when the date is invalid. Both strings come
                // from resources.
                String dateText = LBOfferUtils.getFormattedExpirationDate(
                        LFDateUtils.getFourDigitYearDateFormat(getContext()), offerModel,
                        res.getString(R.string.nc_fragment_use_by_date_prefix), null,
                        res.getString(R.string.nc_fragment_exp_date_invalid));
                // The date text goes in the cell's attribute text, after the type-specific binding
                // has set its other fields.
                cell.setAttributeText(dateText);
            }
        }
    }

    /**
     * The cell item is either a LFBaseOfferModel or a PromotedItem depending on whether or not the
     * cell is a promoted cell
     */
    @Override
    public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
        Object item = null;
        if(PROMOTED_CELL_INDEX == index) {
            // A new PromotedItem is built from two string resources on every call. It is never
            // cached.
            item = new PromotedItem(
                    getString(R.string.nc_home_featured_gallery_podstyle_promo_cell_grocery_title),
                    getString(R.string.nc_home_featured_gallery_podstyle_promo_cell_grocery_action_title));
        } else if(null != mMixOfferDataBroker.getBestOfferModels()) {
            // Non-promotional rows return the offer at the shifted index. A null offer list yields
            // a null item.
            item = mMixOfferDataBroker.getBestOfferModels().get(getBestOfferCellIndex(index));
        }
        return item;
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int sectionIndex) {

        // Return count of top offers plus 1 for the promoted cell
        return (null == mMixOfferDataBroker.getBestOfferModels()) ?
                0 : mMixOfferDataBroker.getBestOfferModels().size() + 1;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex,
                                 int index) {
        // Every row, the promotional one included, is enabled.
        return true;
    }

    /**
     * Table is immutable
     *
     * @param tableView
     * @param cell
     * @param sectionIndex
     * @param index
     */
    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
                                    int sectionIndex, int index) {

    }

    /**
     * No need to monitor scroll for now
     *
     * @param tableView
     */
    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {

    }

    /******************
     * PRIVATE HELPERS *
     ******************/

    private void setupTOSHeader(LayoutInflater inflater) {
        // Inflated without a parent because the view is later handed to the table as its header
        // view, not added to this fragment's layout.
        mMinorTOSTableHeaderView = inflater.inflate(R.layout.nc_cardlinked_offers_gallery_oldschool_tos_header, null, false);

        TextView tosHeaderTextView = (TextView)mMinorTOSTableHeaderView.findViewById(R.id.tosHeaderTextView);
        // Tapping the header text pushes the terms-of-use screen.
        tosHeaderTextView.setClickable(true);
        tosHeaderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToULinkFragment();
            }
        });

        ImageButton dismissTOSHeaderButton = (ImageButton)mMinorTOSTableHeaderView.findViewById(R.id.dismissTOSHeaderButton);
        // The dismiss button swaps the normal header back in and reloads the table. It makes no
        // broker call, since the broker was already told about the terms when the header was
        // shown.
        dismissTOSHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTableView.setTableHeaderView(mNormalTableHeaderView);
                mTableView.reloadTableData(true);             }
        });
    }

    private void showToULinkFragment() {
        String touLinkText = getString(R.string.nc_cardlinked_offers_update_tos_oldschool_fragment_tos_link);
        // The terms link text comes from a string resource and the URL from the configuration key
        // for the card-linked terms server.
        String touLinkUrl = LMManagerFactory.getInstance().getConfigurationManager().getStringValueForKey("servers.card.linked.tos.url");

        mTouFragment = NCCardLinkedToUOldSchoolFragment.getInstance(touLinkText, touLinkUrl);
        LBAnalyticsManager.getInstance().recordEvent("legal.Visit.cliqTerms");
        LULegendFragment legendFragment = getLegendFragment();
        // The terms screen is pushed animated onto the legend, and the visit is recorded just
        // before.
        legendFragment.pushFragment(mTouFragment, true /* animate */, false);
    }

    /**
     * Whether or not we need to show the minor TOS update table header view
     *
     * @return Whether or not we should showing the minor TOS UI
     */
    private boolean shouldShowMinorTOSUI() {
        // Delegates to the broker, so it needs mMixOfferDataBroker to be non-null.
        return mMixOfferDataBroker.isMinorCardLinkedTOSUpdate();
    }

    /**
     * If the top of the legend stack is not this fragment then we should not refresh anything
     *
     * @return true if we should not yet refresh
     */
    private boolean doNotRefreshContents() {

        // The top fragment comes from the legend proxy listener when one is set, otherwise from
        // the legend itself. If neither exists, an assert failure is logged and the top stays
        // null.
        LULegendFragment legendFragment = getLegendFragment();
        LUBaseFragment currentTopFragment = null;

        LULegendFragment.LegendProxyListener legendProxyListener = getLegendProxyListener();
        if (legendProxyListener != null) {
            currentTopFragment = legendProxyListener.getTopFragment(this);
        } else if (legendFragment != null) {
            currentTopFragment = legendFragment.getTopFragment();
        } else {
            LFLog.assertFail("NCFeaturedGallery", "A valid legend fragment or proxy listener must be set");
        }

        // Returns true only when a known top fragment is not of this class. For example, with the
        // login screen on top this returns true and the reload is skipped. With this fragment on
        // top, or with no top found, it returns false and the reload proceeds.
        return currentTopFragment != null && !(currentTopFragment instanceof NCHomeFeaturedGalleryPodStyleFragment);
    }

    /*************
     * UI HELPERS
     *************/

    private void showOffersTableView() {
        // Only visibility changes, and the table's adapter and data stay as they are.
        mTableView.setVisibility(View.VISIBLE);
    }

    private void hideOffersTableView() {
        // INVISIBLE hides the table but keeps its place in the layout.
        mTableView.setVisibility(View.INVISIBLE);
    }

    private void showNoDataNoNetworkErrorMessageIfNecessary() {
        // The error is shown only when the broker has no offers, so cached offers stay on screen
        // while the device is offline.
        if(CollectionUtils.isEmpty(mMixOfferDataBroker.getBestOfferModels())) {

            // There are no offers to display and we can't get them as there is no network
            // We have to show an error message.
            showNoDataNoNetworkErrorMessage();
        }
    }

    private void clearErrorsAndStartNetworkActivity() {

        // We may have received a reachable event instead of the user tapping the 'retry' button so
        // need to ensure we are on the correct fragment before starting network stuff.
        if(!doNotRefreshContents()) {
            // Remove the no data, no network error message
            dismissNoDataNoNetworkErrorMessage();

            startNetworkActivity();
        }
    }

    /**
     * Maps a table row to an offer index by removing the promotional row. For example, rows 0 and
     * 1 map to 0 and 1, and rows 3 and 4 map to 2 and 3. Row 2 itself maps to 1, but callers check
     * for it before using this method.
     */
    private int getBestOfferCellIndex(int index) {

        // Cells at or after the promoted cell are shifted by one against the offer list
        int bestOfferIndex = index;
        if(index >= PROMOTED_CELL_INDEX) {
            bestOfferIndex--;
        }
        return bestOfferIndex;
    }

    private void bindPromotedCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                  int sectionIndex, int index) {
        final String LOG_TAG = "NCFeaturedGallery";

        // A wrong cell type only logs an assert failure. The cast below still runs.
        if(!(cell instanceof NCHomeFeaturedGalleryPodStylePromoCell)) {
            LFLog.assertFail(LOG_TAG, "Cell is not an instance of NCHomeFeaturedGalleryPodStylePromoCell");
        }
        NCHomeFeaturedGalleryPodStylePromoCell podCell = (NCHomeFeaturedGalleryPodStylePromoCell)cell;
        // getCellItem returns a PromotedItem for this index, so the cast matches the row.
        PromotedItem item = (PromotedItem)getCellItem(table, sectionIndex, index);
        podCell.setPrimaryText(item.getPrimaryText());
        podCell.setPrimaryActivationText(item.getPrimaryActionText());
    }

    private void bindCardLinkedOfferCell(LUTableCellTemplate cell,
                                         LFCardLinkedOfferModel model) {
        // First of all set the cell UI state appropriately
        LUTableCellTemplate.UIState uiState = (
                model.getOfferState() == LFCardLinkedOfferModel.OfferState.ACTIVATED) ?
                LUTableCellTemplate.UIState.UI_STATE_1 :
                LUTableCellTemplate.UIState.UI_STATE_0;

        // When the offer has no large image URL, null or empty, the merchant's image is used
        // instead.
        String imageUrl = model.getImageUrlLarge();
        if(TextUtils.isEmpty(imageUrl)) {
            imageUrl = model.getMerchant().getImageUrl();
        }

        cell.setUIState(uiState);
        cell.setPrimaryImageURL(imageUrl);
        cell.setPrimaryText(model.getShortDescription());
        // Short description, merchant name and long description fill the primary, secondary and
        // detail text.
        cell.setSecondaryText(model.getMerchant().getMerchantName());
        cell.setDetailDescription(model.getLongDescription());
    }

    private void bindCouponCodeCell(LUTableCellTemplate cell,
                                    LFCouponCodeModel couponCodeModel) {

        // Set the UI state appropriately
        switch (couponCodeModel.getCouponCodeType()) {
            case HOSTED_PRINTABLE:
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_4);
                break;
            case CLICK_TO_SAVE:
            case EXTERNAL_PRINTABLE:
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
                break;
            case GET_CODE:
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_3);
                break;
            default:
                // An unknown type returns before any text or image is bound.
                LFLog.assertFail("NCFeaturedGallery", "Unknown coupon code type");
                return;
        }

        // The coupon model is stored as the cell context, which the card-linked binding does not
        // do.
        cell.setCellContext(couponCodeModel);
        cell.setPrimaryText(couponCodeModel.getShortDescription());
        cell.setSecondaryText(couponCodeModel.getMerchant().getMerchantName());
        cell.setDetailDescription(couponCodeModel.getLongDescription());
        // Coupon rows always use the merchant's large image, while card-linked rows use the
        // offer's own image first.
        cell.setPrimaryImageURL(couponCodeModel.getMerchant().getImageUrlLarge());
    }

    private void activateCardLinkedOffer(LFCardLinkedOfferModel offer) {
        final String LOG_TAG = "NCFeaturedGallery";

        if(null == offer) {
            LFLog.assertFail(LOG_TAG, "Can't activate null offer!");
        } else {
            LFCardLinkedOfferModel.OfferState offerState = offer.getOfferState();
            // Offers that are already activated or redeemed are left alone, with no dialog and no
            // network call.
            if((offerState == LFCardLinkedOfferModel.OfferState.ACTIVATED) ||
                    (offerState == LFCardLinkedOfferModel.OfferState.REDEEMED)) {

                // We've already activated this offer. Therefore we return and don't bother
                // doing anything else.
                return;
            }

            // The reachability manager comes straight from the factory here. This is the same
            // source getReachabilityManager uses.
            LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
            if (!reachabilityManager.isActiveNetworkReachable()) {                                                                              // If the network isn't active, raise the network required alert
                // The no-network alert opens only when this fragment is on top and no other alert
                // is showing.
                showNoNetworkAlertDialog();
            } else {
                // Account status decides the next step. Missing login, password or card each open
                // the matching alert, and only a complete setup can start an activation. Any other
                // status does nothing.
                LBMixOfferDataBroker.CardLinkedAccountStatus status = mMixOfferDataBroker.getCardLinkedAccountStatus();
                switch (status) {
                    case LOGIN_REQUIRED:
                        showCardLinkedOffersRequireLoginAlert();
                        break;

                    case PASSWORD_REQUIRED:
                        showVerifyAccountAlert();
                        break;

                    case CREDIT_CARD_REQUIRED:
                        showLinkCardAlert();
                        break;

                    case SETUP_COMPLETE:
                        // A major terms update blocks activation and shows the re-accept alert
                        // instead.
                        if (mMixOfferDataBroker.isMajorCardLinkedTOSUpdate()) {// the MDB tells us there is a major TOS update that we need to deal with
                            showCardLinkedMajorTOSAlert();
                        } else if (mMixOfferDataBroker.activateCardLinkedOffer(offer)) {
                            mActivateOfferInProgress = true;
                            showProgressView(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_progress_title_activating);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Handles failures to activate a card linked offer
    private void handleActivateCardLinkedOfferFailed(LBCardLinkedOffersReason reason,
                                                     String errorMessage, Object payload) {
        final String LOG_TAG = "NCCardLinkedOfferDetails";

        // The payload is cast to a card-linked offer. A null payload skips failure tracking but
        // still reaches the dialog helper.
        LFCardLinkedOfferModel payloadOffer = (LFCardLinkedOfferModel) payload;
        if(payloadOffer != null) {
            NCCardLinkedUIHelper.trackActivateOfferFailed(reason, payloadOffer);
        }

        // This switch statement serves to ensure that new cases are properly handled
        // Intentional fall through should be used for all known enum values
        switch(reason) {
            case ESTABLISH_SESSION_SUCCESS:
            case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
            case ESTABLISH_SESSION_FAILED:
            case CLEAR_SESSION_SUCCESS:
            case ADD_CARD_SUCCESS:
            case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
            case ADD_CARD_FAILED_INVALID_PHONE_NUMBER:
            case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
            case ADD_CARD_FAILED_SERVER_ERROR:
            case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
            case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
            case ADD_CARD_FAILED_UNKNOWN:
            case DELETE_CARD_SUCCESS:
            case DELETE_CARD_FAILED_INVALID_CARD:
            case DELETE_CARD_FAILED:
            case LOAD_CARDS_SUCCESS:
            case LOAD_CARDS_FAILED:
            case ACTIVATE_OFFER_SUCCESS:
            case LOAD_OFFERS_SUCCESS:
            case LOAD_OFFERS_FAILED:
            case LOAD_REDEEMED_OFFERS_SUCCESS:
            case LOAD_REDEEMED_OFFERS_FAILED:
                // Do nothing
                break;

            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED:
                // The failure dialog appears only when this fragment is on top and no other alert
                // is showing.
                if (isTopFragment()) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        LFLog.assertFail(LOG_TAG, "Alert dialog is already showing");
                    } else {
                        AlertDialogListener dialogListener = new AlertDialogListener();
                        // The dialog content is built by the helper from the reason, the offer and
                        // the broker's error message. One AlertDialogListener handles both clicks
                        // and dismissal.
                        mAlertDialog = NCCardLinkedUIHelper.createActivateOfferFailedDialog(reason, payloadOffer, errorMessage, getContext(), dialogListener, dialogListener);
                        mAlertDialog.show();
                    }
                }
                break;

            default:
                LFLog.assertFail(LOG_TAG, "Unhandled enum: " + reason);
                break;
        }
    }

    private boolean activateCouponCode(LFCouponCodeModel couponCodeModel) {
        final String LOG_TAG = "NCFeaturedGallery";

        // Stays false only for a null model or the UNKNOWN type. Every other path sets it true.
        boolean cellSelectable = false;

        if(null == couponCodeModel) {
            LFLog.assertFail(LOG_TAG, "Can not activate null model!");
        } else if(couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
            LFLog.assertFail(LOG_TAG, "Can't activate unknown coupon code type!");
        } else {
            // The hosted-printable overlay is attached before the network check, so it opens even
            // offline. Offline, the no-network alert is then shown as well.
            if (couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE) {
                mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                mOfferImageFragment.setListener(new CouponCodeOfferImageListener());
                mOfferImageFragment.setCouponCodeModel(couponCodeModel);
                attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);
                LBAnalyticsManager.getInstance().recordEvent(
                        "featured.Act.offerImage");
            }

            // Offline, the alert is shown and the row still counts as selectable. No get-code or
            // click-to-save overlay is opened.
            if(!getReachabilityManager().isActiveNetworkReachable()) {
                showNoNetworkAlert();
                cellSelectable = true;
            } else {
                cellSelectable = true;
                // Get-code overlays receive the broker's URL for this coupon, the code to display,
                // and the model. An analytics event is recorded when the overlay is attached.
                if (couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.GET_CODE) {
                    mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                    mGetCodeFragment.setListener(new CouponCodeGetCodeListener());
                    mGetCodeFragment.setUrl(mMixOfferDataBroker.urlForCouponCodeOffer(couponCodeModel).toString());
                    mGetCodeFragment.setCodeToDisplay(couponCodeModel.getCouponCode());
                    mGetCodeFragment.setCouponCodeModel(couponCodeModel);
                    attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);
                    LBAnalyticsManager.getInstance().recordEvent(
                            "featured.Act.getCode");
                }

                // Click-to-save and external-printable coupons share one overlay, loaded with the
                // broker's URL for the coupon.
                if (couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE ||
                        couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE) {
                    mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                    mClickToSaveFragment.setListener(new CouponCodeClickToSaveListener());
                    mClickToSaveFragment.setCouponCodeModel(couponCodeModel);
                    mClickToSaveFragment.setUrl(mMixOfferDataBroker.urlForCouponCodeOffer(couponCodeModel).toString());
                    attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                    LBAnalyticsManager.getInstance().recordEvent(
                            "featured.Act.tapToSave");
                }
            }
        }

        return cellSelectable;
    }

    private void showCouponCodeDetails(LFCouponCodeModel offer) {
        // The null check keeps repeated taps from pushing more than one details screen until
        // onDismissCouponCodeDetailsFragment clears the field.
        if(null == mNCCouponCodeDetailsFragment) {
            mNCCouponCodeDetailsFragment = NCCouponCodeDetailsFragment.getInstance(offer);
            mNCCouponCodeDetailsFragment.setListener(this);
            getLegendFragment().pushFragment(mNCCouponCodeDetailsFragment, true, false);

            LFCouponCodeModel.LFCouponCodeType couponCodeType = offer.getCouponCodeType();
            // The details screen is already pushed at this point. An unknown or null type only
            // skips the analytics event and logs an assert failure.
            if (couponCodeType == null || couponCodeType == LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
                LFLog.assertFail("NCFeaturedGallery", "Unknown coupon code type - don't know how to handle");
            } else {
                LBAnalyticsManager analyticsManager = LBAnalyticsManager.getInstance();
                // Each known coupon type records its own detail event. CLICK_TO_SAVE and
                // EXTERNAL_PRINTABLE share one event.
                switch (couponCodeType) {
                    case HOSTED_PRINTABLE:
                        analyticsManager.recordEvent("featured.Act.offerImageDetail");
                        break;

                    case GET_CODE:
                        analyticsManager.recordEvent("featured.Act.getCodeDetail");
                        break;

                    case CLICK_TO_SAVE:
                    case EXTERNAL_PRINTABLE:
                        analyticsManager.recordEvent("featured.Act.tapToSaveDetail");
                        break;
                }
            }
        }
    }

    private void showCardLinkedOfferDetails(LFCardLinkedOfferModel offer) {
        // Pushes at most one card-linked details screen until onDismissDetailsFragment clears the
        // reference, and records a detail event each time one is pushed.
        if(null == mCardLinkedOfferDetailsFragment) {
            mCardLinkedOfferDetailsFragment = NCCardLinkedOfferDetailsFragment.getInstance(offer);
            mCardLinkedOfferDetailsFragment.setListener(this);
            getLegendFragment().pushFragment(mCardLinkedOfferDetailsFragment, true, false);

            LBAnalyticsManager.getInstance().recordEvent("featured.Act.cliqDetail");
        }
    }

    private void showCardLinkedOffersRequireLoginAlert() {
        // The login alert opens only when this fragment is on top and the shared slot holds no
        // showing dialog. Its listener pushes the login screen on the positive button.
        if(isTopFragment()) {
            if(mAlertDialog != null && mAlertDialog.isShowing()) {
                LFLog.assertFail("NCFeaturedGallery", "Alert dialog is already showing");
            } else {
                LoginAlertDialogListener dialogListener = new LoginAlertDialogListener();
                mAlertDialog = NCCardLinkedUIHelper.createLoginAlertDialog(getContext(),
                                                                           dialogListener,
                                                                           dialogListener);
                mAlertDialog.show();
            }
        }
    }

    /**
     * Shows a dialog box that asks the user to re-accept the card linked offers terms of service
     */
    protected void showCardLinkedMajorTOSAlert() {
        // Same guards as the other alerts. The positive button of this dialog pushes the
        // terms-update screen.
        if (isTopFragment()) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                LFLog.assertFail("NCFeaturedGallery", "Major TOS alert dialog is already showing");
            } else {
                MajorTOSAlertDialogListener dialogListener = new MajorTOSAlertDialogListener();
                mAlertDialog = NCCardLinkedUIHelper.createMajorTOSUpdateAlertDialog(getContext(),
                        dialogListener,
                        dialogListener);
                mAlertDialog.show();
            }
        }
    }

    private void showVerifyAccountAlert() {
        // Used both for PASSWORD_REQUIRED status and for an incorrect-password session failure.
        // Its positive button opens the login screen.
        if (isTopFragment()) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                LFLog.assertFail("NCFeaturedGallery", "VerifyAccount alert dialog is already showing");
            } else {
                VerifyAccountAlertDialogListener dialogListener = new VerifyAccountAlertDialogListener();
                mAlertDialog = NCCardLinkedUIHelper.createVerifyAccountAlertDialog(getContext(),
                        dialogListener,
                        dialogListener);
                mAlertDialog.show();
            }
        }
    }

    protected void showLinkCardAlert() {
        // The link-card alert opens only when this fragment is on top, and its positive button
        // pushes the add-card screen.
        if (isTopFragment()) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                LFLog.assertFail("NCFeaturedGallery", "LinkCard alert dialog is already showing");
            }
            LinkCardAlertDialogListener dialogListener = new LinkCardAlertDialogListener();
            mAlertDialog = NCCardLinkedUIHelper.createLinkCardAlertDialog(getContext(),
                    dialogListener,
                    dialogListener);
            mAlertDialog.show();
        }
    }

    protected void showCardLinkedOfferNotActivatedAlert(String title, String errorMessage, LFCardLinkedOfferModel offer) {
        // A null title falls back to the merchant's name, or to a generic activation-error string
        // when the merchant or its name is missing. In that case the offer must not be null.
        if (title == null) {
            LFMerchantModel merchantModel = offer.getMerchant();
            if (merchantModel != null && !TextUtils.isEmpty(merchantModel.getMerchantName())) {
                title = merchantModel.getMerchantName();
            } else {
                final Context context = getContext();
                title = context.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_alert_dialog_title_activate_offer_error);
            }
        }

        if (isTopFragment()) {
            // The top check happens after the title is resolved, so nothing is shown when another
            // screen is on top.
            showAlertDialog(title, errorMessage);
        }
    }

    protected void showAlertDialog(String title, String message) {
        final String LOG_TAG = "NCCardLinkedOfferDetails";

        if (!isTopFragment()) {
            LFLog.assertFail(LOG_TAG, "Cannot show dialog, fragment is not on top");
        } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail(LOG_TAG, "Alert dialog is already showing");
        } else {

            AlertDialogListener mAlertDialogListener = new AlertDialogListener();
            // A plain dialog with one neutral OK button. AlertDialogListener handles that button
            // (BUTTON3) and also clears the slot on dismiss.
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(R.string.lu_dialog_button_ok, mAlertDialogListener)
                    .create();
            mAlertDialog.setOnDismissListener(mAlertDialogListener);
            mAlertDialog.show();
        }
    }

    protected void showNoNetworkAlertDialog() {
        final String LOG_TAG = "NCCardLinkedOfferDetails";

        if (!isTopFragment()) {
            LFLog.assertFail(LOG_TAG, "Cannot show dialog, fragment is not on top");
        } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail(LOG_TAG, "Alert dialog is already showing");
        } else {

            NoNetworkAlertDialogListener noNetworkAlertDialogListener = new NoNetworkAlertDialogListener();
            // The helper builds the network-required dialog. Its listener dismisses it on any
            // button and clears the slot.
            mAlertDialog = NCCardLinkedUIHelper.createNetworkRequiredToAddOfferAlertDialog(getContext(), noNetworkAlertDialogListener, noNetworkAlertDialogListener);
            mAlertDialog.show();
        }
    }

    protected void showNoNetworkAlert() {

        // Unlike the alerts above, this checks only that the slot is empty, not that a dialog is
        // showing, and it has no top-fragment check. The dismiss listener empties the slot so the
        // alert can be shown again later.
        if(null == mAlertDialog) {
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_no_network_title)
                    .setMessage(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_no_network_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, null)
                    .create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDialog = null;
                }
            });
            mAlertDialog.show();
        }
    }

    private void showError(String msg) {
        // Same pattern as showNoNetworkAlert. The message is shown under a fixed title only when
        // no dialog is held, and the slot is cleared on dismiss.
        if(null == mAlertDialog) {
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_home_featured_gallery_podstyle_fragment_alert_title)
                    .setMessage(msg)
                    .setNegativeButton(R.string.lu_dialog_button_ok, null)
                    .create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDialog = null;
                }
            });
            mAlertDialog.show();
        }
    }

    protected void showFragment(LUBaseFragment fragmentToShow, boolean animate) {
        final String LOG_TAG = "NCFeaturedGallery";

        LULegendFragment legendFragment = getLegendFragment();

        // The legend proxy listener, when set, takes priority over the legend fragment for
        // pushing. If neither exists, nothing is pushed and an assert failure is logged.
        if(mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragmentToShow, animate, false);
        } else if(legendFragment != null) {
            legendFragment.pushFragment(fragmentToShow, animate, false);
        } else {
            LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
        }
    }

    // Progress view
    private void showProgressView(int stringResId) {
        // The progress view is shown only while this fragment is on top. Its title comes from the
        // given string resource.
        if(isTopFragment()) {
            String title = getString(stringResId);
            FragmentActivity activity = getActivity();

            LBUIUtils.showProgressView(title, activity);
        }
    }

    private void dismissProgressView() {
        // Dismissal is also limited to the top fragment, so a progress view is not closed while
        // another screen covers this one.
        if(isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    private void showLoginFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // An existing login reference means the screen is already pushed. Only an assert failure
        // is logged in that case.
        if(null != mLoginFragment) {
            LFLog.assertFail(LOG_TAG, "Login fragment already showing");
        } else {
            mLoginFragment = NCLoginFragment.getInstance();
            mLoginFragment.setListener(new LoginFragmentListener());
            showFragment(mLoginFragment, true);
        }
    }

    private void showRegisterFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // Same guard as the login screen, for the register screen.
        if (null != mRegisterFragment) {
            LFLog.assertFail(LOG_TAG, "Register fragment already showing");
        } else {
            mRegisterFragment = NCRegisterFragment.getInstance();
            mRegisterFragment.setListener(new RegisterFragmentListener());
            showFragment(mRegisterFragment, true);
        }
    }

    private void showLinkCardFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // Same guard, for the add-card screen. A second push is refused while one is referenced.
        if (null != mAddCardFragment) {
            LFLog.assertFail(LOG_TAG, "Register fragment already showing");
        } else {
            mAddCardFragment = NCCardLinkedAddCardFragment.getInstance();
            mAddCardFragment.setListener(new AddCardFragmentListener());
            showFragment(mAddCardFragment, true);
        }
    }

    private void showTOSFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // Same guard, for the terms-update screen.
        if (null != mUpdateTOSFragment) {
            LFLog.assertFail(LOG_TAG, "TOS fragment already showing");
        } else {
            mUpdateTOSFragment = NCCardLinkedOffersUpdateTOSFragment.getInstance();
            mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
            showFragment(mUpdateTOSFragment, true);
        }
    }

    protected void onDismissLoginFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // The reference and listener are cleared before popping. The proxy pops one screen, while
        // the legend pops every screen above this fragment. A repeat call finds null and does
        // nothing.
        if (null != mLoginFragment) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;

            LULegendFragment legendFragment = getLegendFragment();

            if(mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if(legendFragment != null) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    protected void onDismissRegisterFragment() {
        final String LOG_TAG = "NCCardLinkedOffersGallery";

        // Same dismissal sequence as login: clear the reference, then pop through the proxy or the
        // legend.
        if (null != mRegisterFragment) {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;

            LULegendFragment legendFragment = getLegendFragment();

            if(mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if(legendFragment != null) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    protected void onDismissAddCardFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // Runs directly from the add-card listener when resumed, or from onStart when completion
        // was deferred.
        if(null != mAddCardFragment) {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;

            LULegendFragment legendFragment = getLegendFragment();

            if(mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if(legendFragment != null) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    protected void onDismissUpdateTOSFragment() {
        final String LOG_TAG = "NCFeaturedGallery";

        // Same dismissal sequence, for the terms-update screen.
        if(null != mUpdateTOSFragment) {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;

            LULegendFragment legendFragment = getLegendFragment();

            if(mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if(legendFragment != null) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    private void dismissCouponCodeOfferImageFragment() {
        // The overlay is removed through a fragment transaction first, and then its listener and
        // reference are cleared.
        detachFragmentOverlay(mOfferImageFragment);
        if (null != mOfferImageFragment) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    private void dismissCouponCodeClickToSaveFragment() {
        // Removes the click-to-save overlay, then drops its listener and reference, so Back no
        // longer finds it.
        detachFragmentOverlay(mClickToSaveFragment);
        if (null != mClickToSaveFragment) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
    }

    private void dismissCouponCodeGetCodesFragment() {
        // Removes the get-code overlay, then drops its listener and reference.
        detachFragmentOverlay(mGetCodeFragment);
        if (null != mGetCodeFragment) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
    }

    private void dismissSettingsFragment() {
        // Runs the same removal sequence for the settings fragment.
        detachFragmentOverlay(mSettingsFragment);
        if (null != mSettingsFragment) {
            mSettingsFragment.setListener(null);
            mSettingsFragment = null;
        }
    }

    protected void attachFragmentOverlay(LUBaseFragment fragment, String tag) {
        // The overlay is added to android.R.id.content, so it covers the whole activity content
        // rather than this fragment's view. commit schedules the transaction rather than running
        // it at once.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, fragment, tag);
        ft.commit();
    }

    protected void detachFragmentOverlay(LUBaseFragment fragment) {
        // Removes the given fragment in its own transaction, committed the same way as the add.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /*************
     * LISTENERS
     *************/

    /**
     * MIX OFFER DATA BROKER DELGATE METHODS *
     */
    @Override
    public void onBestOffersUpdated(LBMixOfferDataBroker mixOfferDataBroker,
            LBMixOfferDataBroker.Reason reason) {
        // Every successful update hides progress, reloads the table with a reset, and checks again
        // for a minor terms update.
        hideProgress();
        mMixOfferDataBroker.getBestOfferModels();
        boolean resetAdapter = true;
        updateOfferUI(resetAdapter);
        updateTOSUI();
    }

    @Override
    public void onBestOffersNotUpdated(LBMixOfferDataBroker mixOfferDataBroker,
            LBMixOfferDataBroker.Reason reason) {
        hideProgress();

        // Only a load failure leads to a message, and only when no offers are cached. Any other
        // reason just hides progress.
        switch (reason) {
            case BEST_OFFERS_LOAD_FAILED:
                showNoDataNoNetworkErrorMessageIfNecessary();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardLinkedOffersChanged(LBMixOfferDataBroker dataBroker,
                                          LBCardLinkedOffersReason reason, String errorMessage, Object payload) {

        // This switch statement serves to ensure that new cases are properly handled
        // Intentional fall through should be used for all known enum values
        switch (reason) {
            // General status reports
            case ESTABLISH_SESSION_SUCCESS:
                // Don't care
                break;

            // Card and Offer management status reports
            case ADD_CARD_SUCCESS:
                break;

            case DELETE_CARD_SUCCESS:
                break;

            case LOAD_CARDS_SUCCESS:
                break;

            case LOAD_OFFERS_SUCCESS:
                break;

            case LOAD_REDEEMED_OFFERS_SUCCESS:
                break;

            // Progress is dismissed for every activation success, but tracking and user attributes
            // are updated only when this fragment started the activation.
            case ACTIVATE_OFFER_SUCCESS:
                dismissProgressView();
                if (mActivateOfferInProgress) {// This is to ensure we don't do anything when activation was started outside
                    // of this fragment.
                    mActivateOfferInProgress = false;
                    // The payload is the activated offer. The tracking helper also receives the
                    // full best-offer list.
                    LFCardLinkedOfferModel payloadOffer = (LFCardLinkedOfferModel) payload;
                    List<LFBaseOfferModel> bestOfferModels = dataBroker.getBestOfferModels();
                    NCCardLinkedUIHelper.trackActivateOfferSuccess(payloadOffer, bestOfferModels, "featured.Act.cliqClip");

                    // Starts empty so the analytics map always has a merchant value, even when the
                    // payload, its merchant or the name is null.
                    String merchantName = "";
                    if ((payloadOffer != null) && (payloadOffer.getMerchant() != null) && (payloadOffer.getMerchant().getMerchantName() != null)) {
                        merchantName = LBAnalyticsManager.cleanupAnalyticString(payloadOffer.getMerchant().getMerchantName(), false);
                    }

                    // Keys and values pair by position, giving merchant and offerSource, with
                    // "featured" as the source.
                    Map<String, String> clipCouponDetails = LFMapUtils.mapOf(new String[]{"merchant", "offerSource"},
                            new String[]{merchantName, "featured"});
                    LBAnalyticsManager.getInstance().recordEvent("cliq.Clip.activate", clipCouponDetails, "merchant");

                    List<LFCardLinkedOfferModel> activatedCardLinkedOffers =
                            mMixOfferDataBroker.getActivatedCardLinkedOffers();
                    if (null == activatedCardLinkedOffers) {
                        LFLog.assertFail("NCFeaturedGallery", "Retrieved null activated CLiQ offers list in activate offer success handler!");
                    } else {
                        // The activated offers list is copied into an array of the same size for
                        // the Kahuna attribute call.
                        LFBaseOfferModel[] offerModels = new LFBaseOfferModel[activatedCardLinkedOffers.size()];
                        activatedCardLinkedOffers.toArray(offerModels);
                        LBKahunaManager.getInstance().setUserAttributesForOffers(offerModels, "cliq_offers_in_cart");
                        // Records the just-activated offer as the last one added, using the
                        // cleaned merchant name.
                        LBKahunaManager.getInstance().setUserAttributesForOffer(payloadOffer, merchantName, "last_cliq_offer_added", null);
                    }
                }
                break;

            // Error scenarios
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED:
                // Progress is dismissed for every activation failure, but the failure dialog
                // appears only for activations started from this fragment.
                dismissProgressView();
                if (mActivateOfferInProgress) {
                    mActivateOfferInProgress = false;
                    handleActivateCardLinkedOfferFailed(reason, errorMessage, payload);
                }
                break;

            case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
            case ADD_CARD_FAILED_INVALID_PHONE_NUMBER:
            case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
            case ADD_CARD_FAILED_SERVER_ERROR:
            case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
            case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
            case ADD_CARD_FAILED_UNKNOWN:
            case DELETE_CARD_FAILED_INVALID_CARD:
            case DELETE_CARD_FAILED:
            case LOAD_CARDS_FAILED:
            case LOAD_OFFERS_FAILED:
            case LOAD_REDEEMED_OFFERS_FAILED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardLinkedOffersNotChanged(LBMixOfferDataBroker dataBroker,
                                             LBCardLinkedOffersReason reason, String errorMessage, Object payload) {

        // This switch statement serves to ensure that new cases are properly handled
        // Intentional fall through should be used for all known enum values
        switch (reason) {
            // General status updates
            case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
                // Prompt the user to re-enter their password
                showVerifyAccountAlert();
                break;
            case ESTABLISH_SESSION_FAILED:
                break;
            case CLEAR_SESSION_SUCCESS:
                break;

            // Card and Offer Management Status Report
            case ADD_CARD_FAILED_UNKNOWN:
                break;
            case DELETE_CARD_FAILED:
                break;
            case LOAD_CARDS_FAILED:
                break;
            case LOAD_OFFERS_FAILED:
                break;
            case LOAD_REDEEMED_OFFERS_FAILED:
                break;
            case DELETE_CARD_FAILED_INVALID_CARD:
                break;
            case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
                break;
            case ADD_CARD_FAILED_INVALID_PHONE_NUMBER:
                break;
            case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
                break;
            case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
                break;
            case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
                break;
            case ADD_CARD_FAILED_SERVER_ERROR:
                break;
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED:
                // In this callback activation failures clear the flag, dismiss progress and handle
                // the failure without first checking whether this fragment started the activation.
                mActivateOfferInProgress = false;
                dismissProgressView();
                handleActivateCardLinkedOfferFailed(reason, errorMessage, payload);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissDetailsFragment() {
        // Called by the card-linked details screen when it closes. Clearing the reference lets the
        // next secondary tap push a new one.
        if(null != mCardLinkedOfferDetailsFragment) {
            mCardLinkedOfferDetailsFragment.setListener(null);
            mCardLinkedOfferDetailsFragment = null;
        }
    }

    @Override
    public void onDismissCouponCodeDetailsFragment() {
        // Same as the card-linked case, for coupon-code details.
        if(null != mNCCouponCodeDetailsFragment) {
            mNCCouponCodeDetailsFragment.setListener(null);
            mNCCouponCodeDetailsFragment = null;
        }
    }

    /**
     * Only drops the login reference and listener. Unlike LoginFragmentListener, it pops nothing
     * from the legend.
     */
    public void onLoginFragmentComplete(final NCLoginFragment fragment) {
        if(null != mLoginFragment) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }
    }

    /*****************
     * FRAGMENT LISTENERS
     *****************/

    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {
        @Override
        public void onLoginFragmentComplete(NCLoginFragment fragment) {
            // Login completion pops back to this fragment through onDismissLoginFragment.
            onDismissLoginFragment();
        }
    }

    private class RegisterFragmentListener implements NCRegisterFragment.NCRegisterFragmentListener {
        @Override
        public void onRegisterFragmentComplete(NCRegisterFragment fragment) {
            // Register completion pops back to this fragment through onDismissRegisterFragment.
            onDismissRegisterFragment();
        }
    }

    private class AddCardFragmentListener implements NCCardLinkedAddCardFragment.NCCardLinkedAddCardListener {
        @Override
        public void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment) {
            // While not resumed, only the flag is set, and onStart pops the screen and reloads the
            // table later. When resumed, the screen is popped at once without reloading the table.
            if(!isResumed()) {
                mAddCardFragmentCompletedOnPause = true;
            } else {
                onDismissAddCardFragment();
            }
        }
    }

    private class UpdateTOSFragmentListener implements NCCardLinkedOffersUpdateTOSFragment.Listener {
        @Override
        public void onUpdateTOSFragmentComplete() {
            // Terms-update completion pops back to this fragment.
            onDismissUpdateTOSFragment();
        }
    }

    private class CouponCodeOfferImageListener implements NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener {
        @Override
        public void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment) {
            // Closing the offer image removes its overlay and clears its reference.
            dismissCouponCodeOfferImageFragment();
        }
    }

    private class CouponCodeGetCodeListener implements NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener {
        @Override
        public void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment) {
            // Closing the get-code screen removes its overlay and clears its reference.
            dismissCouponCodeGetCodesFragment();
        }
    }

    private class CouponCodeClickToSaveListener
            implements NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener {
        @Override
        public void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment) {
            // Closing click-to-save removes its overlay and clears its reference.
            dismissCouponCodeClickToSaveFragment();
        }
    }

    /******************
     * DIALOG LISTENERS
     *****************/

    private class AlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal, including from cleanupDialogs, empties the shared slot.
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON3 is the neutral button, which is the OK button set in showAlertDialog. Other
            // buttons leave the dialog and slot alone.
            if (which == DialogInterface.BUTTON3) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        }
    }

    private class LoginAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String LOG_TAG = "NCFeaturedGallery";

            // BUTTON1 is the positive button and opens login. BUTTON2 is the negative button and
            // dismisses. Whatever was pressed, the slot is cleared afterwards.
            switch (which) {
                case DialogInterface.BUTTON1:
                    showLoginFragment();
                    break;

                case DialogInterface.BUTTON2:
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    break;

                default:
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
                    break;
            }

            mAlertDialog = null;
        }
    }

    private class VerifyAccountAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String LOG_TAG = "NCFeaturedGallery";

            switch (which) {
                // Verifying the account also goes through the login screen. The negative button
                // dismisses, and the slot is cleared in every case.
                case DialogInterface.BUTTON1:
                    showLoginFragment();
                    break;

                case DialogInterface.BUTTON2:
                    mAlertDialog.dismiss();
                    break;

                default:
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
                    break;
            }

            mAlertDialog = null;
        }
    }

    private class LinkCardAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String LOG_TAG = "NCCardLinkedOffersGallery";

            switch(which) {
                // The positive button opens the add-card screen and the negative one dismisses.
                // The slot is cleared after either.
                case DialogInterface.BUTTON1:
                    showLinkCardFragment();
                    break;
                case DialogInterface.BUTTON2:
                    mAlertDialog.dismiss();
                    break;

                default:
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
                    break;
            }

            mAlertDialog = null;
        }
    }


    private class MajorTOSAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String LOG_TAG = "NCCardLinkedOffersGallery";

            switch (which) {
                // The positive button opens the terms-update screen. Unknown buttons only assert,
                // and the slot is cleared in every case.
                case DialogInterface.BUTTON1:
                    showTOSFragment();
                    break;
                case DialogInterface.BUTTON2:
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    break;

                default:
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
            }

            mAlertDialog = null;
        }
    }

    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button closes the dialog and empties the slot. A later dismiss callback finds
            // the slot already null.
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }
    }

    /******************
     * NOTIFICATION LISTENERS
     ******************/

    private class ReachabilityChangedReachableListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String event, Map<String, Object> data) {
            // A reachable event retries only if this fragment is on top, and the retry dismisses
            // the error and starts loading again.
            clearErrorsAndStartNetworkActivity();
        }
    }

    /******************
     * FRAGMENT HELPERS
     *****************/

    protected LMEventManager getEventManager() {
        // Protected and overridable. Registration and unregistration both get the event manager
        // through this method.
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMReachabilityManager getReachabilityManager() {
        // Protected and overridable. startNetworkActivity and activateCouponCode read reachability
        // through this method.
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    // Texts shown in the promoted cell
    class PromotedItem {

        /**
         * Primary text is the promotional title and the action text labels its button. Both come
         * from string resources in getCellItem.
         */
        private String mPrimaryText;
        private String mPrimaryActionText;

        public PromotedItem(String primaryText, String primaryActionText) {
            mPrimaryText = primaryText;
            mPrimaryActionText = primaryActionText;
        }

        public String getPrimaryText() {
            return mPrimaryText;
        }

        public String getPrimaryActionText() {
            return mPrimaryActionText;
        }
    }
}
