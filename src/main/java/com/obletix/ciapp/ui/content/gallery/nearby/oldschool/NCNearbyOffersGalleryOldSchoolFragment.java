/*
 * Shows the nearby (geo-fenced) offers from NCGeoOfferNotificationDataBroker in a single-section
 * table, and lets the user activate an offer or open its details. onSetupModel creates the broker
 * and registers this fragment as its listener. onSetupCompleted then starts a refresh, and the
 * broker's onOffersChanged and onOffersNotChanged callbacks reload the table, whose delegate
 * methods read the broker's offer list by row index. A card-linked activation first checks the
 * account status and may route the user through login, account verification, card linking or a
 * terms update, each pushed onto the legend stack. Coupon-code activations instead add full-screen
 * overlays to the activity's content view. A single mAlertDialog slot and one reference per child
 * fragment are shared state; the dismiss handlers and cleanupFragments clear them.
 */
package com.obletix.ciapp.ui.content.gallery.nearby.oldschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferModel;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferNotificationDataBroker;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersUpdateTOSFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool.NCCardLinkedToUOldSchoolFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryTableHeader;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.helper.NCCardLinkedUIHelper;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCNearbyOffersGalleryOldSchoolFragment extends NCNearbyOffersGalleryFragment
                                                    implements LUTableViewTemplate.Listener,
                                                               NCGeoOfferNotificationDataBroker.NCGeoOfferNotificationDataBrokerListener,
                                                               NCCardLinkedOfferDetailsFragment.Listener,
                                                               NCCouponCodeDetailsFragment.Listener {
    private static final String LOG_TAG = "NCNearbyOffersGallery";

    // Tags attached to the various fragment-backed overlays (Click to Save, Get Code, etc.)
    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "top.offers.gallery.click_save";
    private static final String FRAGMENT_TAG_GET_CODE = "top.offers.gallery.get_code";
    private static final String FRAGMENT_TAG_OFFER_IMAGE = "top.offers.gallery.offer_img";

    // Reference to the data broker which provides the geo offers
    private NCGeoOfferNotificationDataBroker mGeoOffersDataBroker;

    /**
     * Held so that onUnregisterEvents can unregister the same instance that onRegisterEvents
     * registered.
     */
    private ReachabilityChangedReachableListener mReachabilityListener;

    // Currently shown alert dialog
    private AlertDialog mAlertDialog;

    // Reference to data and configurable view which renders the geo-fenced offers
    private FrameLayout mTableViewContainer;
    /**
     * Built in onSetupUI and added to mTableViewContainer; the fragment itself supplies its rows
     * through getCellCount, getCellItem and bindCellView.
     */
    private LUTableViewTemplate mTableView;
    /**
     * Default table header; the dismiss button on the terms header switches the table back to this
     * one.
     */
    private View mNormalTableHeaderView;
    /**
     * Terms-update header, inflated in setupTOSHeader and installed only by updateTOSUI when the
     * broker reports a minor terms update.
     */
    private View mMinorTOSTableHeaderView;

    // References to the offer detail screens
    private NCCardLinkedOfferDetailsFragment mCardLinkedOfferDetailsFragment;
    private NCCouponCodeDetailsFragment mNCCouponCodeDetailsFragment;
    /**
     * Set only when activateCardLinkedOffer has started a request; onCardLinkedOffersChanged runs
     * its success analytics and failure dialog only while this is true, then clears it.
     */
    private boolean mActivateOfferInProgress;

    // References to the card linked flows
    private NCLoginFragment mLoginFragment;
    private NCRegisterFragment mRegisterFragment;
    private NCCardLinkedAddCardFragment mAddCardFragment;
    private NCCardLinkedOffersUpdateTOSFragment mUpdateTOSFragment;

    // Coupon code activation flow references
    private NCCouponCodeOfferImageFragment mOfferImageFragment;
    private NCCouponCodeGetCodesFragment mGetCodeFragment;
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;
    /**
     * Set when the add-card flow finishes while this fragment is not resumed; onStart consumes it
     * to perform the deferred dismissal and reload.
     */
    private boolean mAddCardFragmentCompletedOnPause = false;

    // Map fragment reference
    private NCNearbyOffersGalleryOldSchoolMapFragment mMapFragment;

    // CLiQ terms of use fragment
    private NCCardLinkedToUOldSchoolFragment mTouFragment;

    // Session level flag to determine if we've tracked an analytics event for this viewing of the offers in this session
    private static boolean sSessionTracked = false;

    @Override
    public void onPopToTopByLegend(LULegendFragment legend) {
        cleanupFragments();
        if (CollectionUtils.isNotEmpty(mGeoOffersDataBroker.getOfferModels())) {
            showMapButton();
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment fragmentAboveInLegendStack) {
        // Reattach listeners to the fragment restored above this one so that their callback actions
        // can be executed properly
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCCardLinkedOfferDetailsFragment) {
                mCardLinkedOfferDetailsFragment = (NCCardLinkedOfferDetailsFragment) fragmentAboveInLegendStack;
                mCardLinkedOfferDetailsFragment.setListener(this);
            }
            else if (fragmentAboveInLegendStack instanceof NCCouponCodeDetailsFragment) {
                mNCCouponCodeDetailsFragment = (NCCouponCodeDetailsFragment) fragmentAboveInLegendStack;
                mNCCouponCodeDetailsFragment.setListener(this);
            }
            else if (fragmentAboveInLegendStack instanceof NCLoginFragment) {
                mLoginFragment = (NCLoginFragment) fragmentAboveInLegendStack;
                mLoginFragment.setListener(new LoginFragmentListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCRegisterFragment) {
                mRegisterFragment = (NCRegisterFragment) fragmentAboveInLegendStack;
                mRegisterFragment.setListener(new RegisterFragmentListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCCardLinkedAddCardFragment) {
                mAddCardFragment = (NCCardLinkedAddCardFragment) fragmentAboveInLegendStack;
                mAddCardFragment.setListener(new AddCardFragmentListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCCardLinkedOffersUpdateTOSFragment) {
                mUpdateTOSFragment = (NCCardLinkedOffersUpdateTOSFragment) fragmentAboveInLegendStack;
                mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
            }
            // Coupon code fragments
            else if (fragmentAboveInLegendStack instanceof NCCouponCodeOfferImageFragment) {
                mOfferImageFragment = (NCCouponCodeOfferImageFragment) fragmentAboveInLegendStack;
                mOfferImageFragment.setListener(new CouponCodeOfferImageListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCCouponCodeGetCodesFragment) {
                mGetCodeFragment = (NCCouponCodeGetCodesFragment) fragmentAboveInLegendStack;
                mGetCodeFragment.setListener(new CouponCodeGetCodeListener());
            }
            else if (fragmentAboveInLegendStack instanceof NCCouponCodeClickToSaveFragment) {
                mClickToSaveFragment = (NCCouponCodeClickToSaveFragment) fragmentAboveInLegendStack;
                mClickToSaveFragment.setListener(new CouponCodeClickToSaveListener());
            }
            // Nearby offers
            else if (fragmentAboveInLegendStack instanceof NCNearbyOffersGalleryOldSchoolMapFragment) {
                mMapFragment = (NCNearbyOffersGalleryOldSchoolMapFragment) fragmentAboveInLegendStack;
                mMapFragment.setListener(new MapListener());
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment topFragment) {
        // The title is set only when this fragment is on top, so a child fragment's legend title
        // is left alone.
        if (isTopFragment()) {
            legend.setPrimaryTitle(getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated without attaching it to the container; the base class is
        // responsible for placing it.
        View rv = inflater.inflate(R.layout.nc_nearby_offers_gallery_fragment, container, false);
        if (rv == null) {
            // On a null inflation, mTableViewContainer and the terms header are not set up, and
            // null is returned to the caller.
            LFLog.assertFail(LOG_TAG, "Inflated view is null");
        } else {
            mTableViewContainer = (FrameLayout) rv.findViewById(R.id.table);
            // The terms header is built here from the same inflater. updateTOSUI checks it for
            // null before swapping it into the table.
            setupTOSHeader(inflater);
        }
        return rv;
    }

    @Override
    protected void onSetupModel() {
        // Acquire our geo offer models
        mGeoOffersDataBroker = new NCGeoOfferNotificationDataBroker();
        mGeoOffersDataBroker.setListener(this);
        mGeoOffersDataBroker.setupModels();
    }

    @Override
    protected void onSetupUI() {
        mNormalTableHeaderView = NCNearbyOffersGalleryTableHeader.getInstance(getContext());

        // The table is created from the configuration key and this fragment; the cell class used
        // for every row is also read from configuration on the next lines, so the row layout is
        // chosen outside this code.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.nearby.offers.gallery.table", this);
        mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
        mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.nearby.offers.gallery.table.cell"));
        mTableView.setTableHeaderView(mNormalTableHeaderView);
        // A transparent selector means tapping a row draws no highlight; activation is handled
        // through the cell callbacks instead.
        mTableView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mTableView.setListener(this);
        mTableViewContainer.addView(mTableView);

        // Analytics event for visiting the nearby gallery section
        LBAnalyticsManager.getInstance().recordEvent("nearby.Visit.gallery");
        LBKahunaManager.getInstance().trackEvent("visit_nearby_gallery");
        Map<String, String> attributes = new HashMap<>();
        attributes.put("date_of_last_nearby_visit",
                LBKahunaManager.prepareDateString(new Date()));
        LBKahunaManager.getInstance().setUserAttributes(attributes);
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {}

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = getEventManager();
        mReachabilityListener = new ReachabilityChangedReachableListener();
        // When the network becomes reachable again, ReachabilityChangedReachableListener retries
        // the load through clearErrorsAndStartNetworkActivity.
        eventManager.register("event.reachability.changed.reachable", mReachabilityListener);
    }

    @Override
    protected void onSetupCompleted() {
        // Order matters: startNetworkActivity may hide the table and map button while the list is
        // empty. updateOfferUI then shows them again if offers are already loaded, and updateTOSUI
        // may swap the header and reload the table once more.
        startNetworkActivity();
        updateOfferUI();
        updateTOSUI();
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // The error view's retry goes through the same guard as onResume, so nothing reloads while
        // another fragment is on top.
        clearErrorsAndStartNetworkActivity();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = getEventManager();
        eventManager.unregister("event.reachability.changed.reachable", mReachabilityListener);
        // Nulled after unregistering so a later onRegisterEvents creates and registers a fresh
        // listener.
        mReachabilityListener = null;
    }

    @Override
    public void onDestroyView() {
        // Both listeners are detached before the broker reference is dropped, so no table or
        // broker callback reaches this fragment after its views are gone.
        mTableView.setListener(null);
        mGeoOffersDataBroker.setListener(null);
        mGeoOffersDataBroker = null;

        // Dialogs and child fragment references are released before the view goes away;
        // dismissProgressView acts only when this fragment is on top, while hideProgress is called
        // unconditionally.
        cleanupDialogs();
        cleanupFragments();

        hideProgress();
        dismissProgressView();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make sure that we dismiss the Add Card fragment, if it completed while this fragment was not resumed
        if (mAddCardFragmentCompletedOnPause) {
            onDismissAddCardFragment();
            updateOfferUI();
            mAddCardFragmentCompletedOnPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling to row 0 is skipped on an empty list, which has no row 0.
        if (CollectionUtils.isNotEmpty(mGeoOffersDataBroker.getOfferModels())) {
            // Scroll to top explicitly
            mTableView.scrollToRowAtIndex(0, false);
        }

        // A map left open when the user navigated elsewhere is popped on return, so the list is
        // what the user sees.
        if (mMapFragment != null) {
            // If we were showing the map fragment and then user went offscreen for some other reason,
            // we should dismiss the map fragment when we return
            onDismissMapFragment();
        }
        // Each resume refreshes the offers, unless a different fragment is on top (see
        // doNotRefreshContents).
        clearErrorsAndStartNetworkActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when a back press was consumed here. The coupon overlays are checked first,
        // then the map, and one press closes only one of them; otherwise the base class decides.
        boolean rv = true;

        if (mClickToSaveFragment != null) {
            dismissCouponCodeClickToSaveFragment();
        } else if (mGetCodeFragment != null) {
            dismissCouponCodeGetCodesFragment();
        } else if (mOfferImageFragment != null) {
            dismissCouponCodeOfferImageFragment();
        } else if (mMapFragment != null) {
            onDismissMapFragment();
        } else {
            rv = super.onBackPressed();
        }
        return rv;
    }

    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int primaryControlId) {
        // The primary legend control is the map button shown by showMapButton, so activating it
        // opens the map.
        showMap();
    }

    /**
     * LUTableViewTemplate DataSource and Listener delegates
     */
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                              int section, int index) {
        boolean rv;

        // Validating preconditions
        if (CollectionUtils.isEmpty(mGeoOffersDataBroker.getOfferModels()) ||
                mGeoOffersDataBroker.getOfferModels().size() <= index) {
            LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
            rv = false;
        } else {
            NCGeoOfferModel geoOfferModel = mGeoOffersDataBroker.getOfferModels().get(index);
            LFBaseOfferModel baseOfferModel = geoOfferModel.getOfferModel();

            rv = false;
            // Acting on the base offer model type, since that's necessary for differentiating card-linked from
            // coupon code offers
            if (baseOfferModel instanceof LFCardLinkedOfferModel) {
                activateCardLinkedOffer((LFCardLinkedOfferModel) baseOfferModel);
                rv = true;
            } else if (baseOfferModel instanceof LFCouponCodeModel) {
                rv = activateCouponCode((LFCouponCodeModel) baseOfferModel);
            }
            else {
                LFLog.assertFail(LOG_TAG,"Encountered unsupported geo offer model type!");
            }
        }

        return rv;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             int section, int index) {
        if (CollectionUtils.isEmpty(mGeoOffersDataBroker.getOfferModels()) ||
                mGeoOffersDataBroker.getOfferModels().size() <= index) {
            LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
        } else {
            NCGeoOfferModel geoOfferModel = mGeoOffersDataBroker.getOfferModels().get(index);
            LFBaseOfferModel baseOfferModel = geoOfferModel.getOfferModel();

            if (baseOfferModel instanceof LFCardLinkedOfferModel) {
                showCardLinkedOfferDetails((LFCardLinkedOfferModel) baseOfferModel, geoOfferModel.getStoreOfferModel());
            } else if (baseOfferModel instanceof LFCouponCodeModel) {
                showCouponCodeDetails((LFCouponCodeModel) baseOfferModel, geoOfferModel.getStoreOfferModel());
            } else {
                LFLog.assertFail(LOG_TAG,"Encountered unsupported geo offer model type!");
            }
        }
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                            int section, int index) {
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table,
                                                       LUTableSectionHeaderTemplate header, int index) {
        return false;
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {}

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        return null;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        return 0;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int section, int index) {
        if (CollectionUtils.isEmpty(mGeoOffersDataBroker.getOfferModels()) ||
                mGeoOffersDataBroker.getOfferModels().size() <= index) {
            LFLog.assertFail(LOG_TAG, "Invalid index, no models or not enough models!");
        } else {
            NCGeoOfferModel geoOfferModel = mGeoOffersDataBroker.getOfferModels().get(index);
            LFBaseOfferModel baseOfferModel = geoOfferModel.getOfferModel();

            if (baseOfferModel instanceof LFCardLinkedOfferModel) {
                bindCardLinkedOfferCell(cell, (LFCardLinkedOfferModel) baseOfferModel);
            } else if (baseOfferModel instanceof LFCouponCodeModel) {
                bindCouponCodeCell(cell, (LFCouponCodeModel) baseOfferModel);
            } else {
                LFLog.assertFail(LOG_TAG,"Encountered unsupported geo offer model type!");
                return;
            }

            // Create expiration date string
            Resources res = getResources();
            // The expiration text uses a four-digit-year date format with the "use by" prefix; the
            // last argument is the text shown when the offer's date cannot be used.
            String dateDescr = LBOfferUtils.getFormattedExpirationDate(
                    LFDateUtils.getFourDigitYearDateFormat(getContext()),
                    baseOfferModel,
                    res.getString(R.string.nc_fragment_use_by_date_prefix),
                    null,
                    res.getString(R.string.nc_fragment_exp_date_invalid));
            cell.setAttributeText(dateDescr);

            // The distance is passed as the single format argument of the string resource, so its
            // wording and decimal places come from that resource, not from this code.
            float distanceInMiles = geoOfferModel.getStoreOfferModel().getDistanceToStore();
            String distanceDescr = getString(R.string.nc_nearby_offers_gallery_oldschool_distance_to_offer,
                    distanceInMiles);
            cell.setDetailDescription(distanceDescr);
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int section, int index) {
        return (mGeoOffersDataBroker.getOfferModels() == null) ?
                null : mGeoOffersDataBroker.getOfferModels().get(index);
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int section) {
        // A null list counts as zero rows, so the table shows nothing before the first load.
        return (mGeoOffersDataBroker.getOfferModels() == null) ?
                0 : mGeoOffersDataBroker.getOfferModels().size();
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int section, int index) {
        // Every row can be tapped; the activation callbacks do the type checks.
        return true;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate table, LUTableCellTemplate cell, int section, int index) {
        // No-op
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        // No-op, this is an empty implementation of the listener
    }

    /**
     * Offline, the error is shown only when nothing is loaded, so offers that are already on
     * screen stay visible. Online, a progress indicator is shown and updates are requested. If the
     * list is still empty, the table and map button stay hidden until onOffersChanged calls
     * updateOfferUI. The progress is hidden again in onOffersChanged or onOffersNotChanged.
     */
    protected void startNetworkActivity() {
        LMReachabilityManager reachabilityManager = getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoDataNoNetworkErrorMessageIfNecessary();
        } else {
            showProgress();
            mGeoOffersDataBroker.startOfferModelUpdates();

            if (CollectionUtils.isEmpty(mGeoOffersDataBroker.getOfferModels())) {
                hideOffersTableView();
                hideMapButton();
            }
        }
    }

    protected void updateOfferUI() {
        // This only ever shows the table and map button; hiding them is left to
        // startNetworkActivity. The table is reloaded in both cases.
        if (CollectionUtils.isNotEmpty(mGeoOffersDataBroker.getOfferModels())) {
            showOffersTableView();
            showMapButton();
        }

        mTableView.reloadTableData(false);
    }

    private void updateTOSUI() {
        // When the broker reports a minor terms update, the terms header replaces the normal one,
        // and the latest terms are marked accepted as soon as the header is in place. Nothing
        // happens if the header was never inflated.
        if (shouldShowMinorTOSUI()) {
            if (mMinorTOSTableHeaderView != null) {
                mTableView.setTableHeaderView(mMinorTOSTableHeaderView);
                mTableView.reloadTableData(true);

                // The broker may already be null if this runs after onDestroyView.
                if (mGeoOffersDataBroker != null) {
                    // TOS header is in place, mark the latest TOS as accepted
                    mGeoOffersDataBroker.userAcceptedLatestCardLinkedTOS();
                }
            }
        }
    }

    /**
     * Drops every child reference and detaches its listener, so no child callback reaches this
     * fragment afterwards. It does not pop or remove the fragments themselves. The terms-of-use
     * fragment never had a listener, so only its reference is cleared.
     */
    protected void cleanupFragments() {
        if (mCardLinkedOfferDetailsFragment != null) {
            mCardLinkedOfferDetailsFragment.setListener(null);
            mCardLinkedOfferDetailsFragment = null;
        }

        if (mNCCouponCodeDetailsFragment != null) {
            mNCCouponCodeDetailsFragment.setListener(null);
            mNCCouponCodeDetailsFragment = null;
        }

        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }

        if (mRegisterFragment != null) {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;
        }

        if (mAddCardFragment != null) {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;
        }

        if (mUpdateTOSFragment != null) {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;
        }

        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }

        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }

        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }

        if (mTouFragment != null) {
            mTouFragment = null;
        }

        if (mMapFragment != null) {
            mMapFragment.setListener(null);
            mMapFragment = null;
        }
    }

    protected void cleanupDialogs() {
        // A dialog that is not showing is not dismissed, but the slot is cleared either way.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    protected LMEventManager getEventManager() {
        // Looked up from the factory on each call rather than cached in a field.
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMReachabilityManager getReachabilityManager() {
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    /**
     *  Legalese TOS header creation.
     */
    private void setupTOSHeader(LayoutInflater inflater) {
        mMinorTOSTableHeaderView = inflater.inflate(R.layout.nc_cardlinked_offers_gallery_oldschool_tos_header,
                null, false);

        // Make TOS text clickable - opens up the terms of use fragment
        TextView tosHeaderTextView = (TextView) mMinorTOSTableHeaderView.findViewById(R.id.tosHeaderTextView);
        tosHeaderTextView.setClickable(true);
        tosHeaderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToULinkFragment();
            }
        });

        ImageButton tosHeaderImageButton = (ImageButton) mMinorTOSTableHeaderView.findViewById(R.id.dismissTOSHeaderButton);
        tosHeaderImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the header is swapped back; acceptance was already recorded in updateTOSUI
                // when the header was installed.
                mTableView.setTableHeaderView(mNormalTableHeaderView);
                mTableView.reloadTableData(true);
            }
        });
    }

    private void showToULinkFragment() {
        // The page URL comes from the configuration key "servers.card.linked.tos.url". The
        // fragment is pushed onto the legend directly, not through showFragment's proxy-listener
        // path.
        String toUTitle = getString(R.string.nc_cardlinked_offers_update_tos_oldschool_fragment_tos_link);
        String touUrl = LMManagerFactory.getInstance().getConfigurationManager().getStringValueForKey("servers.card.linked.tos.url");
        mTouFragment = NCCardLinkedToUOldSchoolFragment.getInstance(toUTitle, touUrl);

        LBAnalyticsManager.getInstance().recordEvent("legal.Visit.cliqTerms");

        getLegendFragment().pushFragment(mTouFragment, true, false);
    }

    private boolean shouldShowMinorTOSUI() {
        return mGeoOffersDataBroker.isMinorCardLinkedTOSUpdate();
    }

    /**
     * Returns true when some other kind of fragment sits on top of the legend. A proxy listener,
     * when set, is asked first; otherwise the legend is used. If neither exists, the top fragment
     * stays null and the result is false, so the refresh goes ahead.
     */
    private boolean doNotRefreshContents() {
        // If some other view (e.g. details) is on top of this fragment, then either:
        //    a) the user is going to come right back to this fragment
        //    or
        //    b) this fragment is about to be popped
        //  In either case, we don't want to update availability of the offers in the list/map
        LULegendFragment legend = getLegendFragment();
        LUBaseFragment topFragment = null;

        LULegendFragment.LegendProxyListener proxyListener = getLegendProxyListener();
        if (proxyListener != null) {
            topFragment = proxyListener.getTopFragment(this);
        } else if (legend != null) {
            topFragment = legend.getTopFragment();
        } else {
            LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
        }

        // Example: with an offer details fragment on top, the result is true and onResume skips
        // the refresh. With this fragment, or another instance of this class, on top, the result
        // is false.
        return topFragment != null && !(topFragment instanceof NCNearbyOffersGalleryOldSchoolFragment);
    }

    private void showOffersTableView() {
        mTableView.setVisibility(View.VISIBLE);
    }

    private void hideOffersTableView() {
        // INVISIBLE rather than GONE, so the table keeps its place in the layout while it is
        // hidden.
        mTableView.setVisibility(View.INVISIBLE);
    }

    private void showMapButton() {
        // Google Play services' MapsInitializer must report SUCCESS, and this fragment must be on
        // top; otherwise the map button is not shown and the map cannot be opened.
        boolean result = (MapsInitializer.initialize(getContext()) == ConnectionResult.SUCCESS);
        if (result && isTopFragment()) {
            String title = getString(R.string.nc_nearby_offers_gallery_oldschool_map_button_title);
            getLegendFragment().showPrimaryControl(title, false);
        }
    }

    private void hideMapButton() {
        getLegendFragment().hidePrimaryControl(false);
    }

    private void showNoDataNoNetworkErrorMessageIfNecessary() {
        // The no-data error appears only when no offers are loaded; with cached offers the failure
        // stays silent.
        if (CollectionUtils.isEmpty(mGeoOffersDataBroker.getOfferModels())) {
            showNoDataNoNetworkErrorMessage();
        }
    }

    private void clearErrorsAndStartNetworkActivity() {
        // Any no-data error is cleared before a new load, and neither step runs while another
        // fragment is on top.
        if (!doNotRefreshContents()) {
            dismissNoDataNoNetworkErrorMessage();
            startNetworkActivity();
        }
    }


    /**
     * Cell binding
     */

    private void bindCardLinkedOfferCell(LUTableCellTemplate cell, LFCardLinkedOfferModel cardLinkedOfferModel) {
        // Activated offers use UI_STATE_1; every other state, including REDEEMED, uses UI_STATE_0.
        LUTableCellTemplate.UIState uiState = (cardLinkedOfferModel.getOfferState() == LFCardLinkedOfferModel.OfferState.ACTIVATED) ?
                LUTableCellTemplate.UIState.UI_STATE_1 : LUTableCellTemplate.UIState.UI_STATE_0;
        String primaryImageUrl = cardLinkedOfferModel.getImageUrlLarge();
        // Falls back to the merchant's image when the offer has no large image URL, for example
        // when it is null or "".
        if (TextUtils.isEmpty(primaryImageUrl)) {
            primaryImageUrl = cardLinkedOfferModel.getMerchant().getImageUrl();
        }

        cell.setUIState(uiState);
        cell.setPrimaryImageURL(primaryImageUrl);
        cell.setPrimaryText(cardLinkedOfferModel.getShortDescription());
        cell.setSecondaryText(cardLinkedOfferModel.getMerchant().getMerchantName());
        cell.setDetailDescription(cardLinkedOfferModel.getLongDescription());
    }

    private void bindCouponCodeCell(LUTableCellTemplate cell, LFCouponCodeModel couponCodeModel) {
        // Coupon codes always use the same UI state
        cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
        // The coupon model is also set as the cell context, so the configured cell class can read
        // it.
        cell.setCellContext(couponCodeModel);
        cell.setPrimaryText(couponCodeModel.getShortDescription());
        cell.setSecondaryText(couponCodeModel.getMerchant().getMerchantName());
        cell.setDetailDescription(couponCodeModel.getLongDescription());
        // Coupon rows always take the merchant's large image, never an offer image.
        cell.setPrimaryImageURL(couponCodeModel.getMerchant().getImageUrlLarge());
    }

    /**
     *  Activate card linked offer -- the behavioral divergence from this point in the flow is that we're expecting a card to be registered
     */
    private void activateCardLinkedOffer(LFCardLinkedOfferModel cardLinkedOfferModel) {
        if (cardLinkedOfferModel == null) {
            LFLog.assertFail(LOG_TAG, "Can't activate null offer!");
        }
        else {
            LFCardLinkedOfferModel.OfferState state = cardLinkedOfferModel.getOfferState();
            if (state == LFCardLinkedOfferModel.OfferState.ACTIVATED || state == LFCardLinkedOfferModel.OfferState.REDEEMED) {
                // No-op
            } else {
                LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
                if (!reachabilityManager.isActiveNetworkReachable()) {
                    showNoNetworkAlertDialog();
                } else {
                    // Behave differently based on account state
                    NCGeoOfferNotificationDataBroker.CardLinkedAccountStatus status = mGeoOffersDataBroker.getCardLinkedAccountStatus();
                    // Status values without a case here do nothing.
                    switch (status) {
                        case LOGIN_REQUIRED: {
                            showCardLinkedOffersRequireLoginAlert();
                            break;
                        }
                        case PASSWORD_REQUIRED: {
                            showVerifyAccountAlert();
                            break;
                        }
                        case CREDIT_CARD_REQUIRED: {
                            showLinkCardAlert();
                            break;
                        }
                        case SETUP_COMPLETE: {
                            // A major terms update blocks activation until the user goes through
                            // the update terms fragment from the alert.
                            if (mGeoOffersDataBroker.isMajorCardLinkedTOSUpdate()) {
                                showCardLinkedMajorTOSAlert();
                            } else {
                                // The progress view and the in-progress flag are set only when the
                                // broker reports that the request was started; a false return
                                // leaves the UI unchanged.
                                if (mGeoOffersDataBroker.activateCardLinkedOffer(cardLinkedOfferModel)) {
                                    mActivateOfferInProgress = true;
                                    showProgressView(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_progress_title_activating);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The data object is cast to a card-linked offer; a null cast is allowed, and then failure
     * tracking is skipped. Reasons from other operations (session, cards, loading) are ignored.
     * Activation failures show a failure dialog built for the reason, but only when this fragment
     * is on top and no dialog is showing.
     */
    private void handleActivateCardLinkedOfferFailed(LBCardLinkedOffersReason reason, String errorMessage, Object model) {
        LFCardLinkedOfferModel offer = (LFCardLinkedOfferModel) model;
        if (offer != null) {
            NCCardLinkedUIHelper.trackActivateOfferFailed(reason, offer);
        }

        switch (reason) {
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
                // Nothing to do
                break;
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR: {
                if (!isTopFragment()) {
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
                    break;
                } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing");
                    break;
                }
                AlertDialogListener alertDialogListener = new AlertDialogListener();
                // The failure dialog shares AlertDialogListener, so its neutral button and its
                // dismissal both free mAlertDialog.
                mAlertDialog = NCCardLinkedUIHelper.createActivateOfferFailedDialog(reason, offer, errorMessage, getContext(), alertDialogListener, alertDialogListener);
                mAlertDialog.show();
                break;
            }
            default:
                LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled enum: " + reason);
                break;
        }
    }

    /**
     *
     * @param couponCodeModel - The coupon code offer model to activate
     * @return True if the activation was handled without any critical failure, otherwise false.  Non-critical (even disruptive)
     *           failures would still return true
     */
    private boolean activateCouponCode(LFCouponCodeModel couponCodeModel) {
        boolean rv = false;
        if (couponCodeModel == null) {
            LFLog.assertFail(LOG_TAG, "Can not activate null model!");
        }
        else if (couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
            LFLog.assertFail(LOG_TAG, "Can't activate unknown coupon code type!");
        }
        else {
            // "show me the image" modal -- show it!
            if ( couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE ) {
                mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                mOfferImageFragment.setListener(new CouponCodeOfferImageListener());
                mOfferImageFragment.setCouponCodeModel(couponCodeModel);
                attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);

                // Analytics event - when an offer is activated we first show the image
                LBAnalyticsManager.getInstance().recordEvent("nearby.Act.offerImage");
            }

            LMReachabilityManager reachabilityManager = getReachabilityManager();
            if (!reachabilityManager.isActiveNetworkReachable()) {
                showNoNetworkAlert();
                rv = true;
            } else {
                if ( couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.GET_CODE ) {
                    mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                    mGetCodeFragment.setListener(new CouponCodeGetCodeListener());
                    // The overlay gets the broker-built URL for this offer as a string, together
                    // with the code to display.
                    mGetCodeFragment.setUrl(mGeoOffersDataBroker.urlForCouponCodeOffer(couponCodeModel).toString());
                    mGetCodeFragment.setCodeToDisplay(couponCodeModel.getCouponCode());
                    mGetCodeFragment.setCouponCodeModel(couponCodeModel);
                    attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);

                    // Analytics event - when an offer is activated we first show the 'get your code' screen
                    LBAnalyticsManager.getInstance().recordEvent("nearby.Act.getCode");
                }

                // CLICK_TO_SAVE and EXTERNAL_PRINTABLE share the click-to-save overlay and the
                // same analytics event.
                if ( couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE ||
                        couponCodeModel.getCouponCodeType() == LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE) {
                    mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                    mClickToSaveFragment.setListener(new CouponCodeClickToSaveListener());
                    mClickToSaveFragment.setCouponCodeModel(couponCodeModel);
                    String urlForOffer = mGeoOffersDataBroker.urlForCouponCodeOffer(couponCodeModel).toString();
                    mClickToSaveFragment.setUrl(urlForOffer);
                    attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                    // Analytics event - when an offer is activated we first show the 'tap to save' screen
                    LBAnalyticsManager.getInstance().recordEvent("nearby.Act.tapToSave");
                }

                rv = true; // Made it through the gauntlet of non-critical errors to reach success
            }
        }
        return rv;
    }

    /**
     * The null check stops a second details screen from being pushed, for example on a quick
     * second tap. The reference is cleared in onDismissDetailsFragment, and analytics are recorded
     * only when the push actually happens.
     */
    private void showCardLinkedOfferDetails(LFCardLinkedOfferModel cardLinkedOfferModel,
                                            LFStoreOfferModel storeOfferModel) {
        if (mCardLinkedOfferDetailsFragment == null) {
            mCardLinkedOfferDetailsFragment =
                    NCCardLinkedOfferDetailsFragment.getInstance(cardLinkedOfferModel, storeOfferModel);
            // Clients should be careful to make sure that they unset themselves as listeners
            mCardLinkedOfferDetailsFragment.setListener(this);

            getLegendFragment().pushFragment(mCardLinkedOfferDetailsFragment, true, false);

            // Analytics event - when a details are accessed
            LBAnalyticsManager.getInstance().recordEvent("nearby.Act.cliqDetail");
        }
    }

    /**
     * Same single-instance guard as the card-linked details. The analytics event depends on the
     * coupon type; a null or UNKNOWN type asserts after the screen is already pushed, and no event
     * is recorded for it.
     */
    private void showCouponCodeDetails(LFCouponCodeModel couponCodeModel,
                                       LFStoreOfferModel storeOfferModel) {
        if (mNCCouponCodeDetailsFragment == null) {
            mNCCouponCodeDetailsFragment =
                    NCCouponCodeDetailsFragment.getInstance(couponCodeModel, storeOfferModel);
            // Clients should be careful to make sure that they unset themselves as listeners
            mNCCouponCodeDetailsFragment.setListener(this);

            getLegendFragment().pushFragment(mNCCouponCodeDetailsFragment, true, false);

            // Analytics event - when a details are accessed
            LFCouponCodeModel.LFCouponCodeType couponCodeType = couponCodeModel.getCouponCodeType();
            if (couponCodeType == null || couponCodeType == LFCouponCodeModel.LFCouponCodeType.UNKNOWN) {
                LFLog.assertFail(LOG_TAG, "Unknown coupon code type - don't know how to handle");
            } else {
                LBAnalyticsManager analyticsManager = LBAnalyticsManager.getInstance();
                switch (couponCodeType) {
                    case GET_CODE: {
                        analyticsManager.recordEvent("nearby.Act.getCodeDetail");
                        break;
                    }
                    case CLICK_TO_SAVE:
                    case EXTERNAL_PRINTABLE: {
                        analyticsManager.recordEvent("nearby.Act.tapToSaveDetail");
                        break;
                    }
                    case HOSTED_PRINTABLE: {
                        analyticsManager.recordEvent("nearby.Act.offerImageDetail");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Map fragment
     */
    private void showMap() {
        // The map is pushed at most once; the field stays set until onDismissMapFragment pops it.
        if (mMapFragment == null) {
            mMapFragment = new NCNearbyOffersGalleryOldSchoolMapFragment();
            mMapFragment.setListener(new MapListener());
            getLegendFragment().pushFragment(mMapFragment, true, false);
        }
    }

    /**
     * Alert dialog
     */
    private void showNoNearbyOffersError() {
        // Each location-related error below reads its title and message from resources and goes
        // through showError, which shows nothing while an alert dialog is held.
        String noNearbyOffersTitle = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_no_nearby_offers_title);
        String noNearbyOffersMessage = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_no_nearby_offers_message);
        showError(noNearbyOffersMessage, noNearbyOffersTitle);
    }

    private void showExplicitLocationSetError() {
        String explicitLocationSetTitle = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_explicit_location_set_title);
        String explicitLocationSetMessage = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_explicit_location_set_message);
        showError(explicitLocationSetMessage, explicitLocationSetTitle);
    }

    private void showLocationTimedOutError() {
        String locationTimedOutTitle = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_location_timed_out_title);
        String locationTimedOutMessage = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_location_timed_out_message);
        showError(locationTimedOutMessage, locationTimedOutTitle);
    }

    private void showLocationFailedError() {
        String locationFailedTitle = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_location_failed_title);
        String locationFailedMessage = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_location_failed_message);
        showError(locationFailedMessage, locationFailedTitle);
    }

    /**
     *  Card-linked action modals
     */
    private class LoginAlertDialogListener implements DialogInterface.OnClickListener,
                                                      DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    showLoginFragment();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    break;
                }
                default: {
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
                }
            }
            mAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }
    }

    private void showCardLinkedOffersRequireLoginAlert() {
        // An alert that is already showing is not replaced; the request is only asserted and
        // dropped.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail(LOG_TAG, "Alert dialog is already showing");
        } else {
            LoginAlertDialogListener dialogListener = new LoginAlertDialogListener();
            mAlertDialog = NCCardLinkedUIHelper.createLoginAlertDialog(getContext(), dialogListener, dialogListener);
            mAlertDialog.show();
        }
    }

    /**
     * The positive button opens the update terms fragment; the other paths behave as in the login
     * alert listener.
     */
    private class MajorTOSAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    showTOSFragment();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    break;
                }
                default: {
                    LFLog.assertFail("NCCardLinkedOffersGallery", "Unhandled alert dialog button: " + which);
                }
            }
            mAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }
    }

    protected void showCardLinkedMajorTOSAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "Major TOS alert dialog is already showing");
        } else {
            MajorTOSAlertDialogListener dialogListener = new MajorTOSAlertDialogListener();
            mAlertDialog = NCCardLinkedUIHelper.createMajorTOSUpdateAlertDialog(getContext(), dialogListener, dialogListener);
            mAlertDialog.show();
        }
    }

    /**
     * The verify-account dialog's positive button also opens the login screen, since signing in
     * again is how the account is verified here.
     */
    private class VerifyAccountAlertDialogListener implements DialogInterface.OnClickListener,
                                                              DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    showLoginFragment();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    mAlertDialog.dismiss();
                    break;
                }
                default: {
                    LFLog.assertFail(LOG_TAG, "Unhandled alert dialog button: " + which);
                }
            }
            mAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }
    }

    private void showVerifyAccountAlert() {
        // Returns early instead of replacing a dialog that is already showing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "VerifyAccount alert dialog is already showing");
            return;
        }
        // Show a dialog asking the user to login
        VerifyAccountAlertDialogListener dialogListener = new VerifyAccountAlertDialogListener();
        mAlertDialog = NCCardLinkedUIHelper.createVerifyAccountAlertDialog(getContext(),
                dialogListener, dialogListener);
        mAlertDialog.show();
    }

    /**
     * The positive button opens the add-card fragment through showLinkCardFragment.
     */
    private class LinkCardAlertDialogListener implements DialogInterface.OnClickListener,
                                                         DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    showLinkCardFragment();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    mAlertDialog.dismiss();
                    break;
                }
                default: {
                    LFLog.assertFail("NCCardLinkedOffersGallery", "Unhandled alert dialog button: " + which);
                }
            }
            mAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }
    }

    protected void showLinkCardAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "LinkCard alert dialog is already showing");
            return;
        }
        // Show a dialog asking the user to link a card
        LinkCardAlertDialogListener dialogListener = new LinkCardAlertDialogListener();
        mAlertDialog = NCCardLinkedUIHelper.createLinkCardAlertDialog(getContext(),
                dialogListener, dialogListener);
        mAlertDialog.show();
    }

    /**
     * When no title is given, the merchant name is used if it is non-empty; otherwise the generic
     * activation error title is used. The alert is shown only when this fragment is on top.
     */
    protected void showCardLinkedOfferNotActivatedAlert(String title, String errorText, LFCardLinkedOfferModel offer) {
        if (title == null) {
            // Create a fallback title, depending on the offer, for when we cannot locate
            // a more specific one
            LFMerchantModel merchant = offer.getMerchant();
            if (merchant != null && !TextUtils.isEmpty(merchant.getMerchantName())) {
                title = merchant.getMerchantName();
            } else {
                title = this.getContext().getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_alert_dialog_title_activate_offer_error);
            }
        }

        if (isTopFragment()) {
            showAlertDialog(title, errorText);
        }
    }

    /**
     * Builds a plain alert with one neutral OK button. The same AlertDialogListener handles both
     * the click and the dismissal, so the slot is always freed.
     */
    protected void showAlertDialog(String title, String errorText) {
        if (!isTopFragment()) {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing");
        } else {
            AlertDialogListener mAlertDialogListener = new AlertDialogListener();
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(errorText)
                    .setNeutralButton(R.string.lu_dialog_button_ok,
                            mAlertDialogListener)
                    .create();
            mAlertDialog.setOnDismissListener(mAlertDialogListener);
            mAlertDialog.show();
        }
    }

    /**
     * No network alert in response to attempting to activate a card-linked offer
     */
    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener,
                                                          DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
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

    protected void showNoNetworkAlertDialog() {
        // Like showAlertDialog, this does nothing unless this fragment is on top and no dialog is
        // held.
        if (!isTopFragment()) {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing");
        } else {
            NoNetworkAlertDialogListener noNetworkAlertDialogListener = new NoNetworkAlertDialogListener();
            mAlertDialog = NCCardLinkedUIHelper.createNetworkRequiredToAddOfferAlertDialog(getContext(), noNetworkAlertDialogListener, noNetworkAlertDialogListener);
            mAlertDialog.show();
        }
    }

    /**
     * Only a neutral-button click is acted on, since the dialogs built with this listener rely on
     * that button; clicks on other buttons are left to the dismiss path.
     */
    private class AlertDialogListener implements DialogInterface.OnClickListener,
                                                 DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mAlertDialog = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        }
    }

    protected void showNoNetworkAlert() {
        // Checks only that the slot is empty, with no on-top check. The Continue button has no
        // listener, so clicking it simply dismisses the dialog, and the dismiss listener then
        // frees the slot.
        if (mAlertDialog == null) {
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

    /**
     * Uses the default gallery alert title.
     */
    private void showError(String error) {
        showError(error, null);
    }

    /**
     * Shown only while no alert dialog is held. Example: title "T" and error "E" become the
     * message "T\n\nE", passed to showCustomErrorMessage with no second argument.
     */
    private void showError(String error, String title) {
        if (mAlertDialog == null) {
            if (title == null) {
                title = getString(R.string.nc_nearby_offers_gallery_oldschool_fragment_alert_title);
            }

            String errorMessage = title + "\n\n" + error;
            showCustomErrorMessage(errorMessage, null);
        }
    }

    /**
     *  Legend sub-fragment UI mgmt
     */
    protected void showFragment(LUBaseFragment fragment, boolean animation) {
        LULegendFragment legend = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment,
                    animation, false);
        } else if (legend != null) {
            legend.pushFragment(fragment, animation, false);
        } else {
            LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
        }
    }

    private void showProgressView(int msgId) {
        // The progress view belongs to the activity, so it is shown only when this fragment is on
        // top.
        if (isTopFragment()) {
            String msg = getString(msgId);
            FragmentActivity activity = getActivity();
            LBUIUtils.showProgressView(msg, activity);
        }
    }

    private void dismissProgressView() {
        // Like showProgressView, this acts only when on top; a view shown earlier stays up if
        // another fragment was pushed in between.
        if (isTopFragment()) {
            LBUIUtils.dismissProgressView();
        }
    }

    private void showLoginFragment() {
        // The field doubles as a guard: while it is set, a second login screen is refused. It is
        // cleared by onDismissLoginFragment, onLoginFragmentComplete or cleanupFragments.
        if (mLoginFragment != null) {
            LFLog.assertFail(LOG_TAG, "Login fragment already showing");
        } else {
            mLoginFragment = NCLoginFragment.getInstance();
            mLoginFragment.setListener(new LoginFragmentListener());
            showFragment(mLoginFragment, true);
        }
    }

    private void showRegisterFragment() {
        if (mRegisterFragment != null) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "Register fragment already showing");
        } else {
            mRegisterFragment = NCRegisterFragment.getInstance();
            mRegisterFragment.setListener(new RegisterFragmentListener());
            showFragment(mRegisterFragment, true);
        }
    }

    private void showLinkCardFragment() {
        // The same single-instance guard is applied to the add-card flow; the field is cleared by
        // onDismissAddCardFragment.
        if (mAddCardFragment != null) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "Register fragment already showing");
        } else {
            mAddCardFragment = NCCardLinkedAddCardFragment.getInstance();
            mAddCardFragment.setListener(new AddCardFragmentListener());
            showFragment(mAddCardFragment, true);
        }
    }

    private void showTOSFragment() {
        // The same guard again for the update terms flow, cleared by onDismissUpdateTOSFragment.
        if (mUpdateTOSFragment != null) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "TOS fragment already showing");
        } else {
            mUpdateTOSFragment = NCCardLinkedOffersUpdateTOSFragment.getInstance();
            mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
            showFragment(mUpdateTOSFragment, true);
        }
    }

    /**
     * Does nothing unless the login screen is tracked, so repeated completion callbacks pop only
     * once. With a proxy listener, popFragment is asked to pop; with a legend, popToFragment
     * removes everything above this fragment.
     */
    protected void onDismissLoginFragment() {
        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;

            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legend != null) {
                legend.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Same clear-then-pop sequence as onDismissLoginFragment, for the register screen.
     */
    protected void onDismissRegisterFragment() {
        if (mRegisterFragment != null) {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;

            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legend != null) {
                legend.popToFragment(this, true);
            } else {
                LFLog.assertFail("NCCardLinkedOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Same clear-then-pop sequence for the map; it is also called from onResume and onBackPressed.
     */
    protected void onDismissMapFragment() {
        if (mMapFragment != null) {
            mMapFragment.setListener(null);
            mMapFragment = null;

            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legend != null) {
                legend.popToFragment(this, true);
            } else {
                LFLog.assertFail("NCCardLinkedOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Same clear-then-pop sequence for the add-card screen; it is also reached from onStart when
     * the completion arrived while paused.
     */
    protected void onDismissAddCardFragment() {
        if (mAddCardFragment != null) {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;

            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legend != null) {
                legend.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Same clear-then-pop sequence for the update terms screen.
     */
    protected void onDismissUpdateTOSFragment() {
        if (mUpdateTOSFragment != null) {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;

            LULegendFragment legend = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legend != null) {
                legend.popToFragment(this, true);
            } else {
                LFLog.assertFail(LOG_TAG, "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    /**
     * Removes the overlay from the activity first, then drops its listener and reference so the
     * back handling stops seeing it.
     */
    private void dismissCouponCodeOfferImageFragment() {
        detachFragmentOverlay(mOfferImageFragment);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    private void dismissCouponCodeClickToSaveFragment() {
        detachFragmentOverlay(mClickToSaveFragment);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
    }

    private void dismissCouponCodeGetCodesFragment() {
        detachFragmentOverlay(mGetCodeFragment);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
    }

    /**
     * The overlay is added to android.R.id.content, so it covers the whole activity content above
     * the legend. commit schedules the transaction rather than running it immediately.
     */
    protected void attachFragmentOverlay(LUBaseFragment dialog, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                dialog, tag).commit();
    }

    /**
     * Removes by instance through the activity's support fragment manager, mirroring
     * attachFragmentOverlay.
     */
    protected void detachFragmentOverlay(LUBaseFragment dialog) {
        getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
    }


    /**
     * NCGeoOfferNotificationDataBrokerListener
     */
    @Override
    public void onOffersChanged(NCGeoOfferNotificationDataBroker geoOfferDataBroker,
                                NCGeoOfferNotificationDataBroker.Reason reason) {
        hideProgress();

        updateOfferUI();

        // Analytics -- tracking number of nearby offers shown when the offers were loaded successfully
        if (reason == NCGeoOfferNotificationDataBroker.Reason.NEARBY_OFFERS_LOAD_SUCCESS) {
            List<LFBaseOfferModel> offerModels = NCGeoOfferUtils.getOfferModels(geoOfferDataBroker.getOfferModels());
            // The geo models are converted to base offer models only to count them; a null list
            // counts as 0.
            int offerCount = (offerModels != null) ? offerModels.size() : 0;

            if (offerCount == 0) {
                showNoNearbyOffersError();
            }

            // Analytics event - when we receive the offers from the server for the first time per session
            if ( NCNearbyOffersGalleryOldSchoolFragment.sSessionTracked == false ) {
                NCNearbyOffersGalleryOldSchoolFragment.sSessionTracked = true;
                Map<String, String> offerCountPropertyList = new HashMap<String, String>();
                offerCountPropertyList.put("offerCount", String.valueOf(offerCount));
                LBAnalyticsManager.getInstance().recordEvent("nearby.View.offerCount", offerCountPropertyList, "offerCount");
            }
        }
    }

    @Override
    public void onOffersNotChanged(NCGeoOfferNotificationDataBroker geoOfferDataBroker,
                                   NCGeoOfferNotificationDataBroker.Reason reason) {
        hideProgress();
        switch (reason) {
            case LOCATION_EXPLICIT_SET:
                showExplicitLocationSetError();
                break;
            case LOCATION_TIMED_OUT:
                showLocationTimedOutError();
                break;
            case LOCATION_FAILED:
                showLocationFailedError();
                break;
            case NEARBY_OFFERS_LOAD_FAILED:
                showNoDataNoNetworkErrorMessageIfNecessary();
                break;
        }
    }

    /**
     *  NCGeoOfferNotificationDataBroker Listener - Card-Linked specific
     */
    @Override
    public void onCardLinkedOffersChanged(NCGeoOfferNotificationDataBroker geoOfferDataBroker,
                                          LBCardLinkedOffersReason reason, String stringValue,
                                          Object data) {
        switch (reason) {
            case ACTIVATE_OFFER_SUCCESS: {
                dismissProgressView();
                if (mActivateOfferInProgress) {
                    mActivateOfferInProgress = false;

                    LFCardLinkedOfferModel activatedCardLinkedOffer = (LFCardLinkedOfferModel) data;
                    // Analytics event - when an offer is successfully added
                    List<LFBaseOfferModel> offerModels =
                            NCGeoOfferUtils.getOfferModels(geoOfferDataBroker.getOfferModels());
                    NCCardLinkedUIHelper.trackActivateOfferSuccess(activatedCardLinkedOffer, offerModels,
                            "nearby.Act.cliqClip");
                    // The merchant tag stays "" unless the offer, its merchant and the merchant
                    // name are all non-null; the name is passed through cleanupAnalyticString
                    // before use.
                    String merchantTag = "";
                    if (activatedCardLinkedOffer != null &&
                            activatedCardLinkedOffer.getMerchant() != null &&
                            activatedCardLinkedOffer.getMerchant().getMerchantName() != null) {
                        merchantTag = LBAnalyticsManager.cleanupAnalyticString(
                                activatedCardLinkedOffer.getMerchant().getMerchantName(), false);
                    }
                    Map<String, String> couponDetailsPropertyList =
                            LFMapUtils.mapOf(new String[]{"merchant", "offerSource"},
                                    new String[]{merchantTag, "nearby"});
                    LBAnalyticsManager.getInstance().recordEvent("cliq.Clip.activate",
                            couponDetailsPropertyList, "merchant");

                    // Kahuna event for activate offer success
                    List<LFCardLinkedOfferModel> cardLinkedOfferModels =
                            mGeoOffersDataBroker.getActivatedCardLinkedOffers();
                    if (cardLinkedOfferModels == null) {
                        LFLog.assertFail(LOG_TAG, "Retrieved null activated CLiQ offers list in activate offer success handler!");
                    } else {
                        LFBaseOfferModel[] offerModelArray = new LFBaseOfferModel[cardLinkedOfferModels.size()];
                        cardLinkedOfferModels.toArray(offerModelArray);
                        LBKahunaManager.getInstance().setUserAttributesForOffers(
                                offerModelArray, "cliq_offers_in_cart");
                        LBKahunaManager.getInstance().setUserAttributesForOffer(
                                activatedCardLinkedOffer,
                                merchantTag,
                                "last_cliq_offer_added",
                                null);
                    }
                }
                break;
            }
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED: {
                dismissProgressView();
                if (mActivateOfferInProgress) {
                    mActivateOfferInProgress = false;
                    handleActivateCardLinkedOfferFailed(reason, stringValue, data);
                }
                break;
            }
        }
    }

    @Override
    public void onCardLinkedOffersNotChanged(NCGeoOfferNotificationDataBroker geoOfferDataBroker,
                                             LBCardLinkedOffersReason reason, String stringValue,
                                             Object data) {
        switch (reason) {
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
            case ACTIVATE_OFFER_FAILED_NO_CARD:
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED: {
                mActivateOfferInProgress = false;
                dismissProgressView();
                handleActivateCardLinkedOfferFailed(reason, stringValue, data);
                break;
            }
        }
    }

    // Offer details
    @Override
    public void onDismissDetailsFragment() {
        if (mCardLinkedOfferDetailsFragment != null) {
            mCardLinkedOfferDetailsFragment.setListener(null);
            mCardLinkedOfferDetailsFragment = null;
        }
    }

    @Override
    public void onDismissCouponCodeDetailsFragment() {
        if (mNCCouponCodeDetailsFragment != null) {
            mNCCouponCodeDetailsFragment.setListener(null);
            mNCCouponCodeDetailsFragment = null;
        }
    }

    /**
     * Clears the login reference without popping, unlike onDismissLoginFragment, which the private
     * LoginFragmentListener calls.
     */
    public void onLoginFragmentComplete(NCLoginFragment fragment) {
        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }
    }

    /**
     * Legend fragment completion listeners
     */
    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {
        @Override
        public void onLoginFragmentComplete(NCLoginFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.onDismissLoginFragment();
        }
    }

    private class RegisterFragmentListener implements NCRegisterFragment.NCRegisterFragmentListener {
        @Override
        public void onRegisterFragmentComplete(NCRegisterFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.onDismissRegisterFragment();
        }
    }

    private class AddCardFragmentListener implements NCCardLinkedAddCardFragment.NCCardLinkedAddCardListener {
        /**
         * Completion while paused is recorded instead of popping the stack; onStart then performs
         * the dismissal and reloads the offers.
         */
        @Override
        public void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment) {
            // If this fragment is not resumed, defer dismissing the Add Card fragment until onStart
            if (!isResumed()) {
                mAddCardFragmentCompletedOnPause = true;
            } else {
                NCNearbyOffersGalleryOldSchoolFragment.this.onDismissAddCardFragment();
            }
        }
    }

    /**
     * Completing the terms update pops back to this fragment; the next activation attempt re-reads
     * the broker's terms status.
     */
    private class UpdateTOSFragmentListener implements NCCardLinkedOffersUpdateTOSFragment.Listener {
        @Override
        public void onUpdateTOSFragmentComplete() {
            NCNearbyOffersGalleryOldSchoolFragment.this.onDismissUpdateTOSFragment();
        }
    }

    // Callbacks when activating a coupon code offer
    private class CouponCodeOfferImageListener implements NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener {
        @Override
        public void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.dismissCouponCodeOfferImageFragment();
        }

    }

    private class CouponCodeGetCodeListener implements NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener {
        @Override
        public void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.dismissCouponCodeGetCodesFragment();
        }
    }

    private class CouponCodeClickToSaveListener
            implements NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener {
        @Override
        public void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.dismissCouponCodeClickToSaveFragment();
        }
    }

    // Map fragment callbacks
    private class MapListener implements
            NCNearbyOffersGalleryOldSchoolMapFragment.NCNearbyOffersGalleryOldSchoolMapListener {

        @Override
        public void onNearbyOffersGalleryOldSchoolMapComplete(NCNearbyOffersGalleryOldSchoolMapFragment fragment) {
            NCNearbyOffersGalleryOldSchoolFragment.this.onDismissMapFragment();
        }
    }

    /**
     * The event arguments are ignored; any "reachable" event triggers the guarded refresh.
     */
    private class ReachabilityChangedReachableListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventArgs) {
            clearErrorsAndStartNetworkActivity();
        }
    }
}
