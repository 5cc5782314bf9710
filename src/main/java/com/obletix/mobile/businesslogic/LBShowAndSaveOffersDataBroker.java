/*
 * Holds the show-and-save coupon offers and the wallet offers in memory, grouped into categories,
 * and connects the offer manager to UI callbacks. Each setter for an outward listener registers
 * inner adapters with the event manager, and those adapters route events to the handle methods.
 * The start methods check the cached data's age against a configured interval and either report
 * "not updated" at once or ask the manager to load; the answer then arrives later as an event.
 * Handlers store non-empty payloads, rebuild the categorized lists and pass the outcome to the
 * current listener. Set a listener before starting an update, or its callbacks go nowhere, and
 * call setupModel first so the freshness checks have a cached date to compare.
 */
package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferActivationModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFShowAndSaveOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.showandsave.LMShowAndSaveOfferManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LBShowAndSaveOffersDataBroker {

    /**
     * Callbacks for wallet loading, offer activation and the wallet-support check; the boolean
     * passed to onWalletAppSupported is always true, and to onWalletAppNotSupported always false.
     */
    public interface WalletOfferListener {
        void onWalletOffersUpdated(LBShowAndSaveOffersDataBroker broker);
        void onWalletOffersNotUpdated(LBShowAndSaveOffersDataBroker broker);
        void onWalletOfferActivated(LBShowAndSaveOffersDataBroker broker, LFSamsungWalletOfferActivationModel model, Set<LFSamsungWalletOfferModel> models);
        void onWalletOfferNotActivated(LBShowAndSaveOffersDataBroker broker);
        void onWalletAppSupported(LBShowAndSaveOffersDataBroker broker, boolean isAppInstalled);
        void onWalletAppNotSupported(LBShowAndSaveOffersDataBroker broker, boolean isAppInstalled);
    }

    /**
     * Gets the same WalletOfferSearchData instance that the broker keeps in
     * mWalletOfferSearchData.
     */
    public interface WalletOfferSearchListener {
        void onOfferSearchCompleted(LBShowAndSaveOffersDataBroker broker, WalletOfferSearchData searchData);
    }

    public interface Listener {
        void onOffersUpdated(LBShowAndSaveOffersDataBroker broker);
        void onOffersNotUpdated(LBShowAndSaveOffersDataBroker broker);
    }

    /**
     * Result of one wallet search. offers is null when the event carried no data or data of an
     * unexpected type; searchTerm is taken from the event as is.
     */
    public static class WalletOfferSearchData {
        public final List<LFOfferCategoryModel> offers;
        public final String searchTerm;

        public WalletOfferSearchData(final List<LFOfferCategoryModel> offers, final String searchTerm) {
            this.offers = offers;
            this.searchTerm = searchTerm;
        }
    }

    /**
     * Event adapters, created and registered in the listener setters. A non-null adapter also
     * records that registration has already been done, so setting a second non-null listener swaps
     * only the outward listener.
     */
    private WalletOffersLoadedListener mWalletOffersLoadedListener;
    private LoadWalletOffersFailedListener mLoadWalletOffersFailedListener;
    private WalletAppSupportedListener mWalletAppSupportedListener;
    private WalletAppSupportedFailedListener mWalletAppSupportedFailedListener;
    private WalletOfferActivatedListener mWalletOfferActivatedListener;
    private WalletOfferNotActivatedListener mWalletOfferNotActivatedListener;
    private OffersLoadedListener mOffersLoadedListener;
    private LoadOffersFailedListener mLoadOffersFailedListener;
    private WalletOfferSearchCompletedListener mWalletOfferSearchCompletedListener;

    private LMAppSettingsManager mAppSettingsManager;

    /**
     * Raw payloads. Only non-empty data replaces them, so a load that returns nothing keeps the
     * previous offers and cache date.
     */
    private LMShowAndSaveOfferManager.OfferData mOfferData;
    private LMShowAndSaveOfferManager.WalletOfferData mWalletOfferData;
    /**
     * Derived from the raw data and replaced together with it: coupons grouped by category, wallet
     * offers sorted by merchant name.
     */
    private List<LFOfferCategoryModel> mCategorizedOfferModels;
    private List<LFOfferCategoryModel> mCategorizedWalletOfferModels;
    /**
     * Replaced on each search-completed event and set to null by clearSearch; while it is set,
     * activations also update its offers.
     */
    private WalletOfferSearchData mWalletOfferSearchData;

    private WalletOfferListener mWalletOfferListener;
    private WalletOfferSearchListener mWalletOfferSearchListener;
    private Listener mListener;

    /**
     * Copy of the persisted support flag, refreshed only by startWalletModelUpdate. The support
     * handlers write settings, not this field.
     */
    private boolean walletAppSupported;

    /**
     * Together these settings keep the last support answer and the time it was obtained, in
     * milliseconds from currentTimeMillis.
     */
    protected static final String SETTING_WALLET_APP_SUPPORTED = "LBShowAndSaveOffersDataBroker.setting.SavedWalletAppInstalledValue";
    protected static final String SETTING_WALLET_APP_INSTALLED_CHECK_TIMESTAMP = "LBShowAndSaveOffersDataBroker.setting.SavedWalletAppInstalledTimeStamp";

    public LBShowAndSaveOffersDataBroker() {
        mAppSettingsManager = getAppSettingsManager();
    }

    public WalletOfferSearchListener getWalletOfferSearchListener() {
        return mWalletOfferSearchListener;
    }

    /**
     * Registers the search adapter on the first non-null listener and unregisters and drops it
     * when null is passed. Replacing one non-null listener with another keeps the existing
     * registration.
     */
    public void setWalletOfferSearchListener(final WalletOfferSearchListener walletOfferSearchListener) {
        mWalletOfferSearchListener = walletOfferSearchListener;
        LMEventManager eventManager = getEventManager();
        if(mWalletOfferSearchListener != null && mWalletOfferSearchCompletedListener == null) {
            mWalletOfferSearchCompletedListener = new WalletOfferSearchCompletedListener();
            eventManager.register("event.wallet.offers.search", mWalletOfferSearchCompletedListener);
        } else if(mWalletOfferSearchListener == null) {
            eventManager.unregister("event.wallet.offers.search", mWalletOfferSearchCompletedListener);
            mWalletOfferSearchCompletedListener = null;
        }
    }

    /**
     * One listener covers six wallet events, so the six adapters are registered and unregistered
     * as a group, in step with mWalletOffersLoadedListener.
     */
    public void setWalletOfferListener(final WalletOfferListener listener) {
        mWalletOfferListener = listener;
        LMEventManager eventManager = getEventManager();
        if(mWalletOfferListener != null && mWalletOffersLoadedListener == null) {
            mWalletOffersLoadedListener = new WalletOffersLoadedListener();
            mLoadWalletOffersFailedListener = new LoadWalletOffersFailedListener();
            mWalletAppSupportedListener = new WalletAppSupportedListener();
            mWalletAppSupportedFailedListener = new WalletAppSupportedFailedListener();
            mWalletOfferActivatedListener = new WalletOfferActivatedListener();
            mWalletOfferNotActivatedListener = new WalletOfferNotActivatedListener();
            eventManager.register("event.wallet.offers.loaded", mWalletOffersLoadedListener);
            eventManager.register("event.waller.offers.load.failed", mLoadWalletOffersFailedListener);
            eventManager.register("event.wallet.samsung.supported.completed", mWalletAppSupportedListener);
            eventManager.register("event.wallet.samsung.supported.failed", mWalletAppSupportedFailedListener);
            eventManager.register("event.wallet.offers.activated", mWalletOfferActivatedListener);
            eventManager.register("event.wallet.activate.offers.failed", mWalletOfferNotActivatedListener);
        } else if(mWalletOfferListener == null) {
            eventManager.unregister("event.wallet.offers.loaded", mWalletOffersLoadedListener);
            eventManager.unregister("event.waller.offers.load.failed", mLoadWalletOffersFailedListener);
            eventManager.unregister("event.wallet.samsung.supported.completed", mWalletAppSupportedListener);
            eventManager.unregister("event.wallet.samsung.supported.failed", mWalletAppSupportedFailedListener);
            eventManager.unregister("event.wallet.offers.activated", mWalletOfferActivatedListener);
            eventManager.unregister("event.wallet.activate.offers.failed", mWalletOfferNotActivatedListener);
            mWalletOffersLoadedListener = null;
            mLoadWalletOffersFailedListener = null;
            mWalletAppSupportedListener = null;
            mWalletAppSupportedFailedListener = null;
            mWalletOfferActivatedListener = null;
            mWalletOfferNotActivatedListener = null;
        }
    }

    /**
     * Reads the persisted support flag first and runs the support check only when it is false.
     * Fresh data gives an immediate "not updated" callback, and so does a load the manager
     * refuses. An accepted load gives no callback here; the result comes through
     * handleWalletOffersLoaded or handleLoadWalletOffersFailed.
     */
    public void startWalletModelUpdate() {
        this.walletAppSupported = mAppSettingsManager.getBooleanValueForKey(SETTING_WALLET_APP_SUPPORTED);
        if (!this.walletAppSupported) {
            startCheckingWalletAppSupportedCall();
        }

        // check whether wallet offers is fresh
        boolean walletOffersIsFresh = isWalletOfferDataFresh();

        if (walletOffersIsFresh) {
            informWalletOffersNotUpdated();
        } else if (!startLoadingWalletOffers()) {
            informWalletOffersNotUpdated();
        }
    }

    public boolean isWalletAppSupported() {
        return this.walletAppSupported;
    }

    /**
     * While the recheck interval has not passed, this reports "not supported" without asking the
     * manager. Otherwise a false return also reports it at once. A true return gives no callback
     * here; the supported-completed and supported-failed handlers report the outcome.
     */
    public void startCheckingWalletAppSupportedCall() {
        boolean checkAppInstalled = shouldCheckWalletAppSupported();

        if (!checkAppInstalled) {
            informWalletAppNotSupported();
        } else {
            LMShowAndSaveOfferManager walletOfferManager = getShowAndSaveOfferManager();
            if (!walletOfferManager.isSamsungWalletSupported()) {
                informWalletAppNotSupported();
            }
        }
    }

    /**
     * Adds up getTotalSavingsAmount across the wallet categories and returns 0 when there are
     * none; for example, categories worth 5 and 12 give 17.
     */
    public int getTotalValueForCategorizedWalletOfferModels() {
        int totalWalletSavingsAmount = 0;
        List<LFOfferCategoryModel> categoryModelList = getCategorizedWalletOfferModels();
        if (categoryModelList != null) {
            for (LFOfferCategoryModel model: categoryModelList) {
                totalWalletSavingsAmount += model.getTotalSavingsAmount();
            }
        }
        return totalWalletSavingsAmount;
    }

    public List<LFOfferCategoryModel> getCategorizedWalletOfferModels() {
        return mCategorizedWalletOfferModels;
    }


    /**
     * The wallet offers as loaded, before they are grouped by merchant name, or null when none
     * have been stored yet.
     */
    public List<LFSamsungWalletOfferModel> getUnsortedWalletOfferModels() {
        return mWalletOfferData != null ? mWalletOfferData.walletOffers : null;
    }


    public WalletOfferSearchData getWalletOfferSearchData() {
        return mWalletOfferSearchData;
    }

    /**
     * Only starts the search. Results arrive through the search event and reach a caller only if a
     * search listener is set, because the adapter is registered only then. Returns false when the
     * manager refuses.
     */
    public boolean startSearchWithText(String searchText) {
        LMShowAndSaveOfferManager walletOfferManager = getShowAndSaveOfferManager();
        boolean started = walletOfferManager.searchWalletOffers(searchText);
        if(!started) {
            LFLog.d("LBShowAndSaveDataBroker", "Could not load offers search " + searchText);
        }
        return started;
    }

    /**
     * After this, activations update only the main wallet list until the next search completes.
     */
    public void clearSearch() {
        mWalletOfferSearchData = null;
    }

    /**
     * Same registration scheme as the wallet setters, for the two coupon events.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        LMEventManager eventManager = getEventManager();
        if(mListener != null && mOffersLoadedListener == null) {
            mOffersLoadedListener = new OffersLoadedListener();
            mLoadOffersFailedListener = new LoadOffersFailedListener();
            eventManager.register("event.sas.offers.loaded", mOffersLoadedListener);
            eventManager.register("event.sas.offers.load.failed", mLoadOffersFailedListener);
        } else if(mListener == null) {
            eventManager.unregister("event.sas.offers.loaded", mOffersLoadedListener);
            eventManager.unregister("event.sas.offers.load.failed", mLoadOffersFailedListener);
            mOffersLoadedListener = null;
            mLoadOffersFailedListener = null;
        }
    }

    /**
     * Seeds both caches from the database. Empty or null results leave the current models as they
     * are, so the freshness checks may still see no cached date and force a reload.
     */
    public void setupModel() {
        LMShowAndSaveOfferManager manager = getShowAndSaveOfferManager();
        LMShowAndSaveOfferManager.OfferData offerData = manager.retrieveOffersFromDatabase();
        updateOfferModelsWithCouponData(offerData);
        LMShowAndSaveOfferManager.WalletOfferData walletOfferData = manager.retrieveWalletOffersFromDatabase();
        updateWalletOfferModelWithWalletData(walletOfferData);
    }

    /**
     * Fresh coupons, or a load the manager refuses, produce an immediate "not updated" callback;
     * an accepted load answers later through the coupon event handlers.
     */
    public void startModelUpdate() {
        // check whether offer is fresh
        boolean couponOffersIsFresh = isOfferDataFresh();

        if (couponOffersIsFresh) {
            informOffersNotUpdated();
        } else if (!startLoadingCoupons()) {
            informOffersNotUpdated();
        }
    }

    /**
     * Sums the savings of each coupon category, giving 0 when no categories are stored.
     */
    public int getTotalValueForCategorizedOfferModels() {
        int totalSavingsAmount = 0;
        List<LFOfferCategoryModel> categorizedOfferModels = getCategorizedOfferModels();
        if(categorizedOfferModels != null) {
            for(LFOfferCategoryModel catModel : categorizedOfferModels) {
                totalSavingsAmount += catModel.getTotalSavingsAmount();
            }
        }
        return totalSavingsAmount;
    }

    /**
     * Returns null rather than an empty list when there are no categories; otherwise the names
     * come in the order of the categorized list, duplicates included.
     */
    public List<String> getAllAvailableCategoryNames() {
        List<String> catNames;

        if (CollectionUtils.isEmpty(getCategorizedOfferModels()))
            catNames = null;
        else {
            catNames = new ArrayList<>(getCategorizedOfferModels().size());

            for (LFOfferCategoryModel catModel : getCategorizedOfferModels()) {
                catNames.add(catModel.getCategoryName());
            }
        }

        return catNames;
    }

    /**
     * Returns the first category whose name matches. TextUtils.equals treats two nulls as equal,
     * so a null name matches a category whose name is null.
     */
    public LFOfferCategoryModel getCategoryModelWithName(String name) {
        List<LFOfferCategoryModel> categorizedOfferModels = getCategorizedOfferModels();
        if (categorizedOfferModels == null)
            return null;

        for (LFOfferCategoryModel model : categorizedOfferModels) {
            if (TextUtils.equals(model.getCategoryName(), name))
                return model;
        }

        return null;
    }

    public List<LFOfferCategoryModel> getCategorizedOfferModels() {
        return mCategorizedOfferModels;
    }

    /**
     * The coupon offers as loaded, before grouping, or null when none have been stored yet.
     */
    public List<LFShowAndSaveOfferModel> getUnsortedOfferModels() {
        return mOfferData != null ? mOfferData.offers : null;
    }

    /**
     * True only means the manager accepted the request; the offers arrive through the
     * wallet-loaded event.
     */
    protected boolean startLoadingWalletOffers() {
        LMShowAndSaveOfferManager offerManager = getShowAndSaveOfferManager();
        boolean success = offerManager.loadWalletOffers();
        if (!success) {
            LFLog.e("LBShowAndSaveDataBroker", "Could not load wallet offers!");
        }
        return success;
    }

    /**
     * Wraps the single offer in a one-element set for the manager's batch call. Success means the
     * manager returned a UUID; the outcome comes later through the activated or activate-failed
     * events. A null offer returns false and raises an assertion failure.
     */
    public boolean startActivateOffer(final LFSamsungWalletOfferModel walletModel) {
        boolean success = true;
        if (walletModel == null) {
            success = false;
            LFLog.assertFail("LBShowAndSaveDataBroker", "Wallet offer should not be null!");
        } else {
            LMShowAndSaveOfferManager offerManager = getShowAndSaveOfferManager();
            Set<LFSamsungWalletOfferModel> offersToActivate = new HashSet<LFSamsungWalletOfferModel>(1);
            offersToActivate.add(walletModel);
            UUID uuid = offerManager.activateWalletOffers(offersToActivate);
            success = uuid != null;
        }
        return success;
    }

    /**
     * Passes the manager's result straight back to the caller.
     */
    public boolean resetWalletOfferTicketId(LFSamsungWalletOfferModel walletOfferModel) {
        LMShowAndSaveOfferManager offerManager = getShowAndSaveOfferManager();
        return offerManager.resetWalletOfferActivatedState(walletOfferModel);
    }

    /**
     * Ignores null or empty data, so a stored list is never replaced by nothing.
     */
    protected void updateWalletOfferModelWithWalletData(LMShowAndSaveOfferManager.WalletOfferData walletOfferData) {
        if (walletOfferData != null && !CollectionUtils.isEmpty(walletOfferData.walletOffers)) {
            mWalletOfferData = walletOfferData;
            mCategorizedWalletOfferModels = LFOfferUtils.sortByMerchantNameFromSamsungWalletOfferModel(walletOfferData.walletOffers);
        }
    }

    /**
     * Fresh when the cache age in milliseconds is at most the configured interval; for example, an
     * interval of 3600000 and data cached 1800000 ms ago is fresh. Without stored data or a cache
     * date it returns false, which forces a load. It uses the same interval key as the coupon
     * check.
     */
    protected boolean isWalletOfferDataFresh() {
        boolean fresh = false;
        if (mWalletOfferData != null && mWalletOfferData.cacheDate != null) {
            long delta = System.currentTimeMillis() - mWalletOfferData.cacheDate.getTime();
            LMConfigurationManager configurationManager = getConfigurationManager();
            int interval = configurationManager.getIntValueForKey("com.obletix.mobile.businesslogic.show.and.save.offer.reload.interval");
            if (delta <= interval)
                fresh = true;
        }
        return fresh;
    }

    /**
     * The check is due only when strictly more time than the configured interval has passed since
     * the stored timestamp; for example, an interval of 86400000 and a check 90000000 ms ago
     * returns true.
     */
    protected boolean shouldCheckWalletAppSupported() {
        long delta = System.currentTimeMillis() - mAppSettingsManager.getLongValueForKey(SETTING_WALLET_APP_INSTALLED_CHECK_TIMESTAMP);
        LMConfigurationManager configurationManager = getConfigurationManager();
        int interval = configurationManager.getIntValueForKey("com.obletix.mobile.businesslogic.samsung.wallet.supported.reload.interval");
        return (delta > interval);
    }

    /**
     * True only means the manager accepted the request; the coupons arrive through the
     * coupon-loaded event.
     */
    protected boolean startLoadingCoupons() {
        LMShowAndSaveOfferManager offerManager = getShowAndSaveOfferManager();
        boolean success = offerManager.loadOffers();
        if (!success) {
            LFLog.e("LBShowAndSaveDataBroker", "Could not load show and save offers!");
        }
        return success;
    }

    /**
     * Replaces the raw data and the category grouping together, and only for a non-empty offer
     * list.
     */
    protected void updateOfferModelsWithCouponData(LMShowAndSaveOfferManager.OfferData offerData) {
        if (offerData != null && !CollectionUtils.isEmpty(offerData.offers)) {
            mOfferData = offerData;
            mCategorizedOfferModels = LFOfferUtils.sortByCategoryFromOfferModels(mOfferData.offers);
        }
    }

    /**
     * Same rule as isWalletOfferDataFresh, applied to the coupon cache and its date.
     */
    protected boolean isOfferDataFresh() {
        boolean fresh = false;
        if (mOfferData != null && mOfferData.cacheDate != null) {
            long delta = System.currentTimeMillis() - mOfferData.cacheDate.getTime();
            LMConfigurationManager configurationManager = getConfigurationManager();
            int interval = configurationManager.getIntValueForKey("com.obletix.mobile.businesslogic.show.and.save.offer.reload.interval");
            if (delta <= interval)
                fresh = true;
        }
        return fresh;
    }

    /**
     * The inform methods do nothing when no listener is set.
     */
    protected void informOffersUpdated() {
        if (mListener != null)
            mListener.onOffersUpdated(this);
    }

    protected void informOffersNotUpdated() {
        if (mListener != null)
            mListener.onOffersNotUpdated(this);
    }

    /**
     * Copies ticket ids from the activations onto the matching offer objects in place, matching by
     * offer id. Only categories.get(0) is searched, and each activation stops at its first match.
     * Does nothing when either input is empty.
     */
    protected void updateCachedWalletModels(List<LFOfferCategoryModel> categories, LFSamsungWalletOfferActivationModel.Activation[] activations) {
        if (!CollectionUtils.isEmpty(categories) && !ArrayUtils.isEmpty(activations)) {
            LFOfferCategoryModel category = categories.get(0);
            if (category != null) {
                List<LFSamsungWalletOfferModel> offerModels = LFCollectionUtils.cast(category.getOfferModels());
                for (LFSamsungWalletOfferActivationModel.Activation activation : activations) {
                    for (LFSamsungWalletOfferModel offer : offerModels) {
                        if (TextUtils.equals(activation.getOfferId(), offer.getOfferId())) {
                            offer.setTicketId(activation.getTicketId());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A payload that is missing or empty is reported as "not updated" and leaves the current
     * coupon models untouched.
     */
    public void handleOffersLoaded(Map<String,Object> eventData) {
        LMShowAndSaveOfferManager.OfferData offerData = (LMShowAndSaveOfferManager.OfferData) eventData.get("event.sas.data.key.offers.data");
        if (offerData != null && !CollectionUtils.isEmpty(offerData.offers)) {
            updateOfferModelsWithCouponData(offerData);
            informOffersUpdated();
        } else {
            LFLog.e("LBShowAndSaveDataBroker", "No coupons in payload.");
            informOffersNotUpdated();
        }
    }

    /**
     * Reports failure without changing any stored data.
     */
    public void handleLoadOffersFailed(Map<String,Object> eventData) {
        informOffersNotUpdated();
    }

    /**
     * Same rule as handleOffersLoaded, applied to the wallet payload.
     */
    public void handleWalletOffersLoaded(Map<String,Object> eventData) {
        LMShowAndSaveOfferManager.WalletOfferData walletOfferData = (LMShowAndSaveOfferManager.WalletOfferData) eventData.get("event.wallet.data.key.offers.data");
        if (walletOfferData != null && !CollectionUtils.isEmpty(walletOfferData.walletOffers)) {
            updateWalletOfferModelWithWalletData(walletOfferData);
            informWalletOffersUpdated();
        } else {
            LFLog.e("LBShowAndSaveDataBroker", "No wallet coupons in payload.");
            informWalletOffersNotUpdated();
        }
    }

    /**
     * Reports failure without changing any stored data.
     */
    public void handleLoadWalletOffersFailed(Map<String,Object> eventData) {
        informWalletOffersNotUpdated();
    }

    /**
     * Stores the event value as given, along with the current time, which starts a new recheck
     * interval. Only a value equal to Boolean.TRUE counts as supported; any other value reports
     * "not supported". The walletAppSupported field is not changed here.
     */
    public void handleWalletAppSupported(Map<String,Object> eventData) {
        Object isSupported = eventData.get("event.wallet.data.key.is.supported");

        mAppSettingsManager.setValueForKey(SETTING_WALLET_APP_SUPPORTED, isSupported);
        mAppSettingsManager.setValueForKey(SETTING_WALLET_APP_INSTALLED_CHECK_TIMESTAMP, System.currentTimeMillis());
        if (isSupported.equals(Boolean.TRUE))
            informWalletAppSupported();
        else
            informWalletAppNotSupported();
    }

    /**
     * Writes false to the flag but leaves the check timestamp unchanged, so
     * shouldCheckWalletAppSupported keeps measuring from the last successful check.
     */
    public void handleWalletAppSupportedFailed(Map<String,Object> eventData) {
        mAppSettingsManager.setValueForKey(SETTING_WALLET_APP_SUPPORTED, Boolean.FALSE);
        informWalletAppNotSupported();
    }

    /**
     * Ticket ids go to both the main wallet list and any current search results before the
     * listener is told. The offer set from the event is passed on unchanged.
     */
    protected void handleWalletOfferActivated(Map<String,Object> event) {
        LFSamsungWalletOfferActivationModel activatedWalletModel = (LFSamsungWalletOfferActivationModel) event.get("event.wallet.data.key.offers.activated");
        // Unchecked cast; it relies on the event producer putting a Set of wallet offers under
        // this key.
        Set<LFSamsungWalletOfferModel> offers = (Set<LFSamsungWalletOfferModel>) event.get("event.wallet.data.key.offer.models");
        if (activatedWalletModel != null && !ArrayUtils.isEmpty(activatedWalletModel.getActivations())) {
            LFSamsungWalletOfferActivationModel.Activation[] activations = activatedWalletModel.getActivations();

            updateCachedWalletModels(mCategorizedWalletOfferModels, activations);
            if (mWalletOfferSearchData != null) {
                updateCachedWalletModels(mWalletOfferSearchData.offers, activations);
            }

            informWalletOfferActivated(activatedWalletModel, offers);
        } else {
            informWalletOfferNotActivated();
        }
    }

    /**
     * Reports failure without touching the cached offers.
     */
    protected void handleWalletOfferNotActivated(Map<String,Object> event) {
        informWalletOfferNotActivated();
    }

    /**
     * The wallet inform methods do nothing when no wallet listener is set.
     */
    protected void informWalletOffersUpdated() {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletOffersUpdated(this);
    }

    protected void informWalletOffersNotUpdated() {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletOffersNotUpdated(this);
    }

    protected void informWalletOfferActivated(LFSamsungWalletOfferActivationModel activationModel, Set<LFSamsungWalletOfferModel> offers) {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletOfferActivated(this, activationModel, offers);
    }

    protected void informWalletOfferNotActivated() {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletOfferNotActivated(this);
    }

    /**
     * The flag value is fixed here, not taken from the event or settings.
     */
    protected void informWalletAppSupported() {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletAppSupported(this, true);
    }

    protected void informWalletAppNotSupported() {
        if (mWalletOfferListener != null)
            mWalletOfferListener.onWalletAppNotSupported(this, false);
    }

    /**
     * Stores a new search result even when the data is missing, so a listener can see the term
     * with null offers. A missing listener raises an assertion failure after the result has been
     * stored.
     */
    protected void handleWalletOfferSearchCompleted(Map<String,Object> event) {
        List<LFOfferCategoryModel> offers = null;

        Object eventData = event.get("event.wallet.data.key.offers.data");
        if (eventData != null) {
            // Any other type triggers an assertion failure and leaves offers null.
            if (eventData instanceof LMShowAndSaveOfferManager.WalletOfferData) {
                LMShowAndSaveOfferManager.WalletOfferData offerData = (LMShowAndSaveOfferManager.WalletOfferData) eventData;
                offers = LFOfferUtils.sortByMerchantNameFromSamsungWalletOfferModel(offerData.walletOffers);
            } else {
                LFLog.assertFail("LBShowAndSaveDataBroker", "Incorrect instance type: " + eventData.getClass().getSimpleName());
            }
        }

        String searchTerm = (String) event.get("event.wallet.data.key.search.term");
        mWalletOfferSearchData = new WalletOfferSearchData(offers, searchTerm);
        if (mWalletOfferSearchListener != null) {
            mWalletOfferSearchListener.onOfferSearchCompleted(this, mWalletOfferSearchData);
        } else {
            LFLog.assertFail("LBShowAndSaveDataBroker", "Wallet offer search listener is null");
        }
    }

    /**
     * Each adapter ignores eventType and forwards the event map to the matching handle method.
     */
    private class WalletOffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletOffersLoaded(event);
        }
    }

    private class LoadWalletOffersFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleLoadWalletOffersFailed(event);
        }
    }

    private class WalletOfferSearchCompletedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletOfferSearchCompleted(event);
        }
    }

    private class WalletAppSupportedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletAppSupported(event);
        }
    }

    private class WalletAppSupportedFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletAppSupportedFailed(event);
        }
    }

    private class WalletOfferActivatedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletOfferActivated(event);
        }
    }

    private class WalletOfferNotActivatedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleWalletOfferNotActivated(event);
        }
    }

    private class OffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleOffersLoaded(event);
        }
    }

    private class LoadOffersFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String , Object> event) {
            handleLoadOffersFailed(event);
        }
    }

    /**
     * Looked up through the factory on every call; because these getters are protected, a subclass
     * can supply other managers.
     */
    protected LMShowAndSaveOfferManager getShowAndSaveOfferManager() {
        return LMManagerFactory.getInstance().getShowAndSaveOfferManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Private, unlike the other getters, so a subclass cannot replace the configuration source for
     * the interval checks.
     */
    private LMConfigurationManager getConfigurationManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    protected LMAppSettingsManager getAppSettingsManager() {
        return LMManagerFactory.getInstance().getAppSettingsManager();
    }
}
