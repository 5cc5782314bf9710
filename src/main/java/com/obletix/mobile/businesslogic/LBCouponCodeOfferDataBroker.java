/*
 * Keeps coupon-code data for the UI (offer and merchant search results, top offers, top merchants,
 * top categories, and the top offers for one merchant or one category) and tells one listener per
 * kind whether a request changed that data. A caller sets a listener, which registers a pair of
 * loaded/failed event adapters with the event manager, then calls a start method. That method
 * either answers at once from data still inside the configured reload interval or asks the coupon
 * code manager to load. The manager's result comes back as an event, and a handle method checks
 * the payload, stores it with the manager's cache date, and calls the listener's Updated or
 * NotUpdated method. The merchant and category offer requests also check the payload's ID against
 * the last requested ID, so late answers for an earlier request are dropped.
 */
package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.offers.codes.LMCouponCodeManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Holds one model slot and one listener slot per kind of data. Work is done on the caller's thread
 * and on whatever thread the event manager uses to deliver events, and the fields have no
 * synchronization.
 */
public class LBCouponCodeOfferDataBroker {

    /**
     * Immutable pairing of the term reported by the search-loaded event with its offers. The list
     * is the one from the payload, stored as is, and it is non-empty whenever the broker builds
     * this holder.
     */
    public static class OffersSearchResultModelsHolder {
        public final String searchTerm;
        public final List<LFCouponCodeModel> offers;

        private OffersSearchResultModelsHolder(String searchTerm, List<LFCouponCodeModel> offers) {
            this.searchTerm = searchTerm;
            this.offers = offers;
        }
    }

    /**
     * Same pairing as the offers holder but for merchants. It is also only built from a non-empty
     * payload list.
     */
    public static class MerchantsSearchResultModels {
        public final String searchTerm;
        public final List<LFMerchantModel> merchants;

        private MerchantsSearchResultModels(String searchTerm, List<LFMerchantModel> merchants) {
            this.searchTerm = searchTerm;
            this.merchants = merchants;
        }
    }

    /**
     * Ties a list of offers to the merchant ID it was requested for.
     * startTopMerchantOfferModelsUpdate compares this ID with a new request to decide whether
     * cached data can be reused.
     */
    private static class TopMerchantOfferModelsHolder {
        public final String merchantId;
        public final List<LFCouponCodeModel> offers;

        private TopMerchantOfferModelsHolder(String merchantId, List<LFCouponCodeModel> offers) {
            this.merchantId = merchantId;
            this.offers = offers;
        }
    }

    /**
     * Category counterpart of the merchant holder, compared by startTopCategoryOfferModelsUpdate
     * against a newly requested category ID.
     */
    private static class TopCategoryOfferModelsHolder {
        public final String categoryId;
        public final List<LFCouponCodeModel> offers;

        private TopCategoryOfferModelsHolder(String categoryId, List<LFCouponCodeModel> offers) {
            this.categoryId = categoryId;
            this.offers = offers;
        }
    }

    /**
     * Result of getTopMerchantOffers. It carries the caller's own types list (not a copy) and a
     * new list holding only the matching offers, so changing filteredOffers does not touch the
     * broker's cached list.
     */
    public static class TopMerchantOfferModelsWithTypeData {
        public final String merchantId;
        public final List<LFCouponCodeModel.LFCouponCodeType> types;
        public final List<LFCouponCodeModel> filteredOffers;

        public TopMerchantOfferModelsWithTypeData(String merchantId, List<LFCouponCodeModel.LFCouponCodeType> types, List<LFCouponCodeModel> filteredOffers) {
            this.merchantId = merchantId;
            this.types = types;
            this.filteredOffers = filteredOffers;
        }
    }

    //--------------------------------------------------
    // Listener interfaces
    //--------------------------------------------------

    public static interface OfferSearchListener {
        /**
         * Called after a search-loaded event stored new results, which the listener then reads
         * through getOffersSearchResultModels on the broker it is given.
         */
        public void onOfferSearchResultsUpdated(LBCouponCodeOfferDataBroker broker);
        /**
         * Called when a search could not start, failed, or returned no offers. In that case the
         * previous results stay in place.
         */
        public void onOfferSearchResultsNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Same contract as OfferSearchListener, with results read through
     * getMerchantsSearchResultModels.
     */
    public static interface MerchantSearchListener {
        public void onMerchantSearchResultsUpdated(LBCouponCodeOfferDataBroker broker);
        public void onMerchantSearchResultsNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Updated fires only after handleTopOffersLoaded stored a non-empty list with a cache date.
     * NotUpdated also fires when cached data was still fresh and no load was needed.
     */
    public static interface TopOffersListener {
        public void onTopOffersUpdated(LBCouponCodeOfferDataBroker broker);
        public void onTopOffersNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Mirrors TopOffersListener for the top merchants list read through getTopMerchantModels.
     */
    public static interface TopMerchantsListener {
        public void onTopMerchantsUpdated(LBCouponCodeOfferDataBroker broker);
        public void onTopMerchantsNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Updated can fire synchronously from startTopMerchantOfferModelsUpdate when the manager's
     * cached data is fresh, or later from the loaded event. Listeners should expect either path.
     */
    public static interface TopOffersForMerchantListener {
        public void onTopOffersForMerchantUpdated(LBCouponCodeOfferDataBroker broker);
        public void onTopOffersForMerchantNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Mirrors TopOffersListener for the top categories data.
     */
    public static interface TopCategoriesListener {
        public void onTopCategoriesUpdated(LBCouponCodeOfferDataBroker broker);
        public void onTopCategoriesNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    /**
     * Like TopOffersForMerchantListener, Updated may fire during the start call itself or later
     * from the loaded event.
     */
    public static interface TopOffersForCategoryListener {
        public void onTopOffersForCategoryUpdated(LBCouponCodeOfferDataBroker broker);
        public void onTopOffersForCategoryNotUpdated(LBCouponCodeOfferDataBroker broker);
    }

    //--------------------------------------------------
    // Event Listener implementations
    //--------------------------------------------------

    private class OffersSearchLoadedListener implements LMEventManager.LMEventListener {
        /**
         * Each adapter only forwards the payload to a protected handle method on the enclosing
         * broker, so a subclass can change behavior by overriding the handler without touching
         * registration.
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleOffersSearchLoaded(eventPayload);
        }
    }

    private class FailedOffersSearchListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedOffersSearchLoad(eventPayload);
        }
    }

    private class MerchantsSearchListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleMerchantsSearchLoaded(eventPayload);
        }
    }

    private class FailedMerchantsSearchListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedMerchantsSearchLoad(eventPayload);
        }
    }

    private class TopOffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleTopOffersLoaded(eventPayload);
        }
    }

    private class FailedTopOffersLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedTopOffersLoad(eventPayload);
        }
    }

    private class TopMerchantsLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleTopMerchantsLoaded(eventPayload);
        }
    }

    private class FailedTopMerchantsLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedTopMerchantsLoad(eventPayload);
        }
    }

    private class TopOffersForMerchantLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleTopOffersForMerchantLoaded(eventPayload);
        }
    }

    private class FailedTopOffersForMerchantListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedTopOffersForMerchantLoad(eventPayload);
        }
    }

    private class TopCategoriesLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleTopCategoriesLoaded(eventPayload);
        }
    }

    private class FailedTopCategoriesLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedTopCategoriesLoad(eventPayload);
        }
    }

    private class TopOffersForCategoryLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleTopOffersForCategoryLoaded(eventPayload);
        }
    }

    private class FailedTopOffersForCategoryLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleFailedTopOffersForCategoryLoad(eventPayload);
        }
    }

    //--------------------------------------------------
    // Member data
    //--------------------------------------------------

    private OfferSearchListener mOfferSearchListener;

    /**
     * Replaced on each non-empty search result, and set to null by clearOffersSearch. It is not
     * cleared on a failed or empty search.
     */
    private OffersSearchResultModelsHolder mOffersSearchResultModels;

    private MerchantSearchListener mMerchantSearchListener;

    private MerchantsSearchResultModels mMerchantsSearchResultModels;

    private TopOffersListener mTopOffersListener;

    /**
     * The cache date comes from the manager's data, not the time the broker received it, so
     * freshness reflects the age of the data itself.
     */
    private Date mTopOffersModelsCacheDate;

    /**
     * Set by setupModels from the manager's cache and by handleTopOffersLoaded. It is never set
     * back to null, so the last good list outlives a stale date.
     */
    private List<LFCouponCodeModel> mTopOfferModels;

    private TopMerchantsListener mTopMerchantsListener;

    private Date mTopMerchantModelsCacheDate;

    private List<LFMerchantModel> mTopMerchantModels;

    private TopOffersForMerchantListener mTopOffersForMerchantListener;

    /**
     * Nulled together with mTopMerchantOfferModels when a different or stale merchant is
     * requested, so a fresh date is never paired with another merchant's offers.
     */
    private Date mTopMerchantOfferModelsCacheDate;

    /**
     * Holds at most one merchant's offers at a time. A new merchant request replaces it, so the
     * broker does not keep several merchants side by side.
     */
    private TopMerchantOfferModelsHolder mTopMerchantOfferModels;

    private TopCategoriesListener mTopCategoriesListener;

    private Date mTopCategoryModelsCacheDate;

    private List<LFOfferCategoryModel> mTopCategoryModels;

    private TopOffersForCategoryListener mTopOffersForCategoryListener;

    /**
     * Like the merchant offers date, this is nulled together with its holder whenever a category
     * request cannot reuse the cached data.
     */
    private Date mTopCategoryOfferModelsCacheDate;

    /**
     * Holds at most one category's offers, replaced when another category is requested.
     */
    private TopCategoryOfferModelsHolder mTopCategoryOfferModels;

    //registered event listeners
    private OffersSearchLoadedListener mOffersSearchLoadedListener;
    /**
     * Each adapter field is non-null exactly while the matching public listener is set. The
     * setters test these fields to avoid registering a second adapter pair when the listener is
     * only swapped.
     */
    private FailedOffersSearchListener mFailedOffersSearchListener;
    private MerchantsSearchListener mMerchantsSearchListener;
    private FailedMerchantsSearchListener mFailedMerchantsSearchListener;
    private TopOffersLoadedListener mTopOffersLoadedListener;
    private FailedTopOffersLoadListener mFailedTopOffersLoadListener;
    private TopMerchantsLoadedListener mTopMerchantsLoadedListener;
    private FailedTopMerchantsLoadListener mFailedTopMerchantsLoadListener;
    private TopOffersForMerchantLoadedListener mTopOffersForMerchantLoadedListener;
    private FailedTopOffersForMerchantListener mFailedTopOffersForMerchantListener;
    private TopCategoriesLoadedListener mTopCategoriesLoadedListener;
    private FailedTopCategoriesLoadListener mFailedTopCategoriesLoadListener;
    private TopOffersForCategoryLoadedListener mTopOffersForCategoryLoadedListener;
    private FailedTopOffersForCategoryLoadListener mFailedTopOffersForCategoryLoadListener;

    /**
     * The merchant ID of the latest startTopMerchantOfferModelsUpdate call. Loaded events whose
     * merchant ID differs from it are ignored, which drops late results for an earlier request.
     */
    private String mCurrentMerchantId;
    /**
     * Category counterpart of mCurrentMerchantId, used the same way by
     * handleTopOffersForCategoryLoaded.
     */
    private String mCurrentCategoryId;

    //--------------------------------------------------
    // Initialization
    //--------------------------------------------------

    public void setupModels() {
        // Seeds the top offers, merchants and categories from whatever the manager returns right
        // now, without starting any load and without calling listeners. Per-merchant and
        // per-category offers and search results are left empty here.
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();

        //get cached models

        LMCouponCodeManager.TopOffersData topOffersData = couponCodeManager.retrieveTopOffers();
        // The update methods ignore null or empty data, so a manager with nothing cached leaves
        // these models null. Unlike the other two updates, this one does not require a cache date,
        // so offers stored here with a null date count as stale and the next
        // startTopOfferModelsUpdate loads again.
        this.updateTopOfferModelsWithCouponCodeData(topOffersData);

        LMCouponCodeManager.TopMerchantsData topMerchantsData = couponCodeManager.retrieveTopMerchants();
        this.updateTopMerchantModelsWithCouponCodeData(topMerchantsData);

        LMCouponCodeManager.TopCategoriesData topCategoriesData = couponCodeManager.retrieveTopCategories();
        this.updateTopCategoryModelsWithCouponCodeData(topCategoriesData);

    }

    //--------------------------------------------------
    // Interaction
    //--------------------------------------------------

    public TopMerchantOfferModelsWithTypeData getTopMerchantOffers(List<LFCouponCodeModel.LFCouponCodeType> types) {
        // Returns null rather than an empty result in all three "nothing" cases: no types, no
        // cached merchant offers, or no offer of a requested type.
        TopMerchantOfferModelsWithTypeData rVal = null;

        //if no types passed in, nothing to do
        if((types == null) || (types.size() == 0)) {
            // Returning on an empty list also keeps EnumSet.copyOf from being reached, since it
            // throws IllegalArgumentException for an empty collection that is not itself an
            // EnumSet.
            return rVal;
        }

        //if no model data available, nothing to do
        if((mTopMerchantOfferModels == null) || (mTopMerchantOfferModels.offers == null) || (mTopMerchantOfferModels.offers.size() == 0)) {
            // The cached offers may belong to a merchant other than the one the caller has in
            // mind. The result carries the holder's merchantId so the caller can check.
            return rVal;
        }

        //filter down the list by type
        EnumSet<LFCouponCodeModel.LFCouponCodeType> desiredTypes = EnumSet.copyOf(types);
        // Sized for the worst case where every offer matches. The EnumSet makes each contains
        // check a bit test instead of a list scan.
        List<LFCouponCodeModel> filteredList = new ArrayList<LFCouponCodeModel>(mTopMerchantOfferModels.offers.size());
        // Keeps the cached order. For example, with cached offers of types A, B, A and requested
        // types [A], the result holds the first and third offers, in that order.
        for(LFCouponCodeModel currModel : mTopMerchantOfferModels.offers) {
            if(desiredTypes.contains(currModel.getCouponCodeType())) {
                filteredList.add(currModel);
            }
        }

        //if the filtering yielded anything, return it with the appropriate data
        if(filteredList.size() != 0) {
            // The types field is the caller's list as passed, including any duplicates, while
            // matching used the de-duplicated EnumSet.
            rVal = new TopMerchantOfferModelsWithTypeData(mTopMerchantOfferModels.merchantId, types, filteredList);
        }

        return rVal;
    }

    /**
     * Returns the stored list itself, or null before any data arrived. Callers should not modify
     * it.
     */
    public List<LFMerchantModel> getTopMerchantModels() {
        return mTopMerchantModels;
    }

    /**
     * Returns the stored list itself, or null if neither setupModels nor a loaded event provided
     * offers.
     */
    public List<LFCouponCodeModel> getTopOfferModels() {
        return mTopOfferModels;
    }

    /**
     * No freshness check applies to searches, so each call asks the manager again. Results arrive
     * later through the offers-loaded event, which only reaches the broker while an
     * OfferSearchListener is set.
     */
    public void startOffersSearch(String searchTerm) {
        // When the manager refuses to start, the listener gets NotUpdated synchronously, before
        // this method returns.
        boolean searchStarted = this.startLoadingOfferSearch(searchTerm);
        if(!searchStarted) {
            this.informOfferSearchNotUpdated();
        }
    }

    /**
     * Cancels the pending manager load and then drops the results, so a later
     * getOffersSearchResultModels returns null until a new search succeeds.
     */
    public void clearOffersSearch() {
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        // Cancel comes before nulling the field. Whether an event already in flight can still
        // arrive after the cancel depends on the manager.
        couponCodeManager.cancelLoadOffers();
        mOffersSearchResultModels = null;
    }

    /**
     * Same flow as startOffersSearch, with results delivered by the merchants-loaded event.
     */
    public void startMerchantsSearch(String searchTerm) {
        boolean searchStarted = this.startLoadingMerchantSearch(searchTerm);
        if(!searchStarted) {
            this.informMerchantSearchNotUpdated();
        }
    }

    /**
     * Merchant counterpart of clearOffersSearch.
     */
    public void clearMerchantsSearch() {
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        couponCodeManager.cancelLoadMerchants();
        mMerchantsSearchResultModels = null;
    }

    /**
     * Takes one of three paths. If the data is fresh, NotUpdated fires at once. If it is stale, a
     * load is started and the result comes through the top offers events. If the load cannot
     * start, NotUpdated fires at once. Cached models stay readable during the load.
     */
    public void startTopOfferModelsUpdate() {

        //if the data is still fresh, no need to kick off a server call
        if(this.isTopOffersDataFresh() == true) {
            //nothing to do, but we'll let the listener know we did nothing
            this.informTopOffersNotUpdated();
        }
        //attempt to load, even if we have a cached model
        else {
            // A true result only means a request started. Updated or NotUpdated is reported later
            // by handleTopOffersLoaded or handleFailedTopOffersLoad.
            boolean offersLoading = this.startLoadingCouponCodeTopOffers();
            if(offersLoading == false) {
                this.informTopOffersNotUpdated();
            }
        }
    }

    /**
     * Same three-path flow as startTopOfferModelsUpdate, using the top merchants date and events.
     */
    public void startTopMerchantModelsUpdate() {

        //if the data is still fresh, no need to kick off a server call
        if(this.isTopMerchantsDataFresh() == true) {
            //nothing to do, but we'll let the listener know we did nothing
            this.informTopMerchantsNotUpdated();
        }
        //attempt to load, even if we have a cached model
        else {
            boolean merchantLoading = this.startLoadingCouponCodeTopMerchants();
            if(merchantLoading == false) {
                this.informTopMerchantsNotUpdated();
            }
        }
    }

    /**
     * Reuses cached offers only when both the stored holder and its first offer's merchant match
     * merchantId and the data is still fresh. Otherwise it drops the cache, tries the manager's
     * cached data for this merchant, and only starts a server load if that is stale too.
     */
    public void startTopMerchantOfferModelsUpdate(String merchantId) {
        //cache off the merchant ID for reference
        mCurrentMerchantId = merchantId;

        //if our model data already matches the desired ID, and is still fresh, we will let the caller know nothing changed
        if(this.isTopMerchantOfferModelsMatchMerchantId(merchantId) == true) {

            //if the data is still fresh, no need to update of anything
            if(this.isTopOffersForMerchantDataFresh() == true) {
                //nothing to do, but we'll let the listener know we did nothing
                this.informTopOffersForMerchantNotUpdated();
                // The early return still leaves mCurrentMerchantId set above, so a load still
                // pending for this same merchant is accepted when it arrives.
                return;
            }
        }

        //if we get here, we need to load something new

        //clear out any previous data
        mTopMerchantOfferModels = null;
        // Clearing before the retrieve is needed because the freshness check below reads this
        // date. Without it, a fresh date from another merchant's offers could make the broker
        // report Updated for the wrong merchant.
        mTopMerchantOfferModelsCacheDate = null;

        //get the coupon code manager (which may already have cached data for this merchant ID)
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        // Asks the manager for whatever it already holds for this merchant. If it holds nothing
        // usable, the update below leaves both fields null.
        LMCouponCodeManager.TopOffersForMerchantData topOffersData = couponCodeManager.retrieveTopOffersForMerchant(merchantId);
        // mCurrentMerchantId equals merchantId here, since it was assigned at the top of this
        // method.
        this.updateTopOffersForMerchantId(mCurrentMerchantId, topOffersData);

        //if the manager's cached data is still fresh, we can just inform the callback and abort
        if (this.isTopOffersForMerchantDataFresh() == true) {
            //nothing to do, but we'll let the listener know we've updated our data
            this.informTopOffersForMerchantUpdated();
            // In this path Updated fires synchronously during the start call, and no server
            // request is made.
            return;
        }

        //attempt to load from the server
        boolean offersLoading = this.startLoadingCouponCodeTopOffersForMerchant(merchantId);
        // If the load cannot start, the broker's merchant offers stay whatever the manager's cache
        // provided (possibly stale data, possibly null), and the listener hears NotUpdated.
        if (offersLoading == false) {
            this.informTopOffersForMerchantNotUpdated();
        }
    }

    /**
     * Same three-path flow as startTopOfferModelsUpdate, using the top categories date and events.
     * The local variable name refers to merchants, but it holds the categories load result.
     */
    public void startTopCategoryModelsUpdate() {

        //if the data is still fresh, no need to kick off a server call
        if(this.isTopCategoriesDataFresh() == true) {
            //nothing to do, but we'll let the listener know we did nothing
            this.informTopCategoriesNotUpdated();
        }
        //attempt to load, even if we have a cached model
        else {
            boolean merchantLoading = this.startLoadingCouponCodeTopCategories();
            if(merchantLoading == false) {
                this.informTopCategoriesNotUpdated();
            }
        }
    }

    /**
     * Category counterpart of startTopMerchantOfferModelsUpdate. The only difference is that the
     * match test compares the first offer's category ID directly rather than going through a
     * merchant model.
     */
    public void startTopCategoryOfferModelsUpdate(String categoryID) {
        //cache off the ID for reference
        mCurrentCategoryId = categoryID;

        //if our model data already matches the desired ID, and is still fresh, we will let the caller know nothing changed
        if(this.isTopCategoryOfferModelsMatchCategoryID(categoryID) == true) {

            //if the data is still fresh, no need to update of anything
            if(this.isTopOffersForCategoryDataFresh() == true) {
                //nothing to do, but we'll let the listener know we did nothing
                this.informTopOffersForCategoryNotUpdated();
                return;
            }
        }

        //if we get here, we need to load something new

        //clear out any previous data
        mTopCategoryOfferModels = null;
        // Cleared for the same reason as in the merchant flow: the freshness check below must only
        // see a date that belongs to this category.
        mTopCategoryOfferModelsCacheDate = null;

        //get the coupon code manager (which may already have cached data for this category ID)
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        LMCouponCodeManager.TopOffersForCategoryData topOffersData = couponCodeManager.retrieveTopOffersForCategory(categoryID);
        // mCurrentCategoryId equals categoryID here. The update ignores null, empty or undated
        // manager data.
        this.updateTopOffersForCategoryID(mCurrentCategoryId, topOffersData);

        //if the manager's cached data is still fresh, we can just inform the callback and abort
        if(this.isTopOffersForCategoryDataFresh() == true) {
            //nothing to do, but we'll let the listener know we've updated our data
            this.informTopOffersForCategoryUpdated();
            return;
        }

        //attempt to load from the server
        boolean offersLoading = this.startLoadingCouponCodeTopOffersForCategory(categoryID);
        if(offersLoading == false) {
            this.informTopOffersForCategoryNotUpdated();
        }
    }

    /**
     * Delegates to the manager on each call, and the broker keeps no copy of the URL.
     */
    public URL getUrlForCouponCode(LFCouponCodeModel couponCodeModel) {
        return this.getCouponCodeManager().getURLForCouponCode(couponCodeModel);
    }

    //--------------------------------------------------
    // Getters/Setters
    //--------------------------------------------------

    public OfferSearchListener getOfferSearchListener() {
        // The listener set here receives both Updated and NotUpdated calls for offer searches.
        return mOfferSearchListener;
    }

    /**
     * A non-null listener creates and registers a pair of event adapters unless they are
     * registered already. Null unregisters them and drops the references. The adapters are inner
     * classes holding this broker, so the broker stays reachable from the event manager while
     * they are registered. Loaded events update the models only while a listener is set.
     */
    public void setOfferSearchListener(OfferSearchListener listener) {
        mOfferSearchListener = listener;

        //we're only interested in 2 events for the offer search result
        LMEventManager eventManager = this.getEventManager();
        // Swapping one non-null listener for another keeps the existing adapters, because the new
        // listener is read from the field when events arrive.
        if((mOfferSearchListener != null) && (mOffersSearchLoadedListener == null)) {
            mOffersSearchLoadedListener = new OffersSearchLoadedListener();
            mFailedOffersSearchListener = new FailedOffersSearchListener();
            eventManager.register("event.codes.offers.loaded", mOffersSearchLoadedListener);
            eventManager.register("event.codes.load.offers.failed", mFailedOffersSearchListener);
        }
        else if(mOfferSearchListener == null) {
            eventManager.unregister("event.codes.offers.loaded", mOffersSearchLoadedListener);
            eventManager.unregister("event.codes.load.offers.failed", mFailedOffersSearchListener);
            mOffersSearchLoadedListener = null;
            mFailedOffersSearchListener = null;
        }
    }

    public MerchantSearchListener getMerchantSearchListener() {
        return mMerchantSearchListener;
    }

    /**
     * Same registration rules as setOfferSearchListener, for the merchants-loaded and
     * merchants-failed events.
     */
    public void setMerchantSearchListener(MerchantSearchListener listener) {
        mMerchantSearchListener = listener;

        //we're only interested in 2 events for the merchant search result
        LMEventManager eventManager = this.getEventManager();
        // Only the loaded adapter field is tested, since both adapter fields are always set and
        // cleared together.
        if((mMerchantSearchListener != null) && (mMerchantsSearchListener == null)) {
            mMerchantsSearchListener = new MerchantsSearchListener();
            mFailedMerchantsSearchListener = new FailedMerchantsSearchListener();
            eventManager.register("event.codes.merchants.loaded", mMerchantsSearchListener);
            eventManager.register("event.codes.load.merchants.failed", mFailedMerchantsSearchListener);
        }
        else if(mMerchantSearchListener == null) {
            // Unregistering runs whenever null is passed, even if no adapters were registered, in
            // which case null adapter references are handed to the event manager.
            eventManager.unregister("event.codes.merchants.loaded", mMerchantsSearchListener);
            eventManager.unregister("event.codes.load.merchants.failed", mFailedMerchantsSearchListener);
            mMerchantsSearchListener = null;
            mFailedMerchantsSearchListener = null;
        }
    }

    public TopOffersListener getTopOffersListener() {
        return mTopOffersListener;
    }

    /**
     * Same registration rules as setOfferSearchListener, for the top offers events. Until a
     * listener is set, loaded top offers do not reach the broker, so only setupModels can fill
     * mTopOfferModels.
     */
    public void setTopOffersListener(TopOffersListener listener) {
        mTopOffersListener = listener;

        //we're only interested in 2 events for the top offers result
        LMEventManager eventManager = this.getEventManager();
        if((mTopOffersListener != null) && (mTopOffersLoadedListener == null)) {
            mTopOffersLoadedListener = new TopOffersLoadedListener();
            mFailedTopOffersLoadListener = new FailedTopOffersLoadListener();
            eventManager.register("event.codes.top.offers.loaded", mTopOffersLoadedListener);
            eventManager.register("event.codes.load.top.offers.failed", mFailedTopOffersLoadListener);
        }
        else if(mTopOffersListener == null) {
            eventManager.unregister("event.codes.top.offers.loaded", mTopOffersLoadedListener);
            eventManager.unregister("event.codes.load.top.offers.failed", mFailedTopOffersLoadListener);
            mTopOffersLoadedListener = null;
            mFailedTopOffersLoadListener = null;
        }
    }

    public TopMerchantsListener getTopMerchantsListener() {
        return mTopMerchantsListener;
    }

    /**
     * Same registration rules as the other setters, for the top merchants loaded and failed
     * events.
     */
    public void setTopMerchantsListener(TopMerchantsListener listener) {
        mTopMerchantsListener = listener;

        //we're only interested in 2 events for the top merchants result
        LMEventManager eventManager = this.getEventManager();
        if((mTopMerchantsListener != null) && (mTopMerchantsLoadedListener == null)) {
            mTopMerchantsLoadedListener = new TopMerchantsLoadedListener();
            mFailedTopMerchantsLoadListener = new FailedTopMerchantsLoadListener();
            eventManager.register("event.codes.top.merchants.loaded", mTopMerchantsLoadedListener);
            eventManager.register("event.codes.load.top.merchants.failed", mFailedTopMerchantsLoadListener);
        }
        else if(mTopMerchantsListener == null) {
            eventManager.unregister("event.codes.top.merchants.loaded", mTopMerchantsLoadedListener);
            eventManager.unregister("event.codes.load.top.merchants.failed", mFailedTopMerchantsLoadListener);
            mTopMerchantsLoadedListener = null;
            mFailedTopMerchantsLoadListener = null;
        }
    }

    public TopOffersForMerchantListener getTopOffersForMerchantListener() {
        return mTopOffersForMerchantListener;
    }

    /**
     * Set this before calling startTopMerchantOfferModelsUpdate, because that method may report
     * synchronously and the loaded event is only received while the adapters are registered.
     */
    public void setTopOffersForMerchantListener(TopOffersForMerchantListener listener) {
        mTopOffersForMerchantListener = listener;

        //we're only interested in 2 events for the result
        LMEventManager eventManager = this.getEventManager();
        if((mTopOffersForMerchantListener != null) && (mTopOffersForMerchantLoadedListener == null)) {
            mTopOffersForMerchantLoadedListener = new TopOffersForMerchantLoadedListener();
            mFailedTopOffersForMerchantListener = new FailedTopOffersForMerchantListener();
            eventManager.register("event.codes.top.offers.merchant.loaded", mTopOffersForMerchantLoadedListener);
            eventManager.register("event.codes.load.top.offers.merchant.failed", mFailedTopOffersForMerchantListener);
        }
        else if(mTopOffersForMerchantListener == null) {
            eventManager.unregister("event.codes.top.offers.merchant.loaded", mTopOffersForMerchantLoadedListener);
            eventManager.unregister("event.codes.load.top.offers.merchant.failed", mFailedTopOffersForMerchantListener);
            mTopOffersForMerchantLoadedListener = null;
            mFailedTopOffersForMerchantListener = null;
        }
    }

    public TopCategoriesListener getTopCategoriesListener() {
        return mTopCategoriesListener;
    }

    /**
     * Same registration rules as the other setters, for the top categories loaded and failed
     * events.
     */
    public void setTopCategoriesListener(TopCategoriesListener listener) {
        mTopCategoriesListener = listener;

        //we're only interested in 2 events for the top categories result
        LMEventManager eventManager = this.getEventManager();
        if((mTopCategoriesListener != null) && (mTopCategoriesLoadedListener == null)) {
            mTopCategoriesLoadedListener = new TopCategoriesLoadedListener();
            mFailedTopCategoriesLoadListener = new FailedTopCategoriesLoadListener();
            eventManager.register("event.codes.top.categories.loaded", mTopCategoriesLoadedListener);
            eventManager.register("event.codes.load.top.categories.failed", mFailedTopCategoriesLoadListener);
        }
        else if(mTopCategoriesListener == null) {
            eventManager.unregister("event.codes.top.categories.loaded", mTopCategoriesLoadedListener);
            eventManager.unregister("event.codes.load.top.categories.failed", mFailedTopCategoriesLoadListener);
            mTopCategoriesLoadedListener = null;
            mFailedTopCategoriesLoadListener = null;
        }
    }

    public TopOffersForCategoryListener getTopOffersForCategoryListener() {
        return mTopOffersForCategoryListener;
    }

    /**
     * Set this before startTopCategoryOfferModelsUpdate, for the same ordering reason as the
     * merchant offers listener.
     */
    public void setTopOffersForCategoryListener(TopOffersForCategoryListener listener) {
        mTopOffersForCategoryListener = listener;

        //we're only interested in 2 events for the result
        LMEventManager eventManager = this.getEventManager();
        if((mTopOffersForCategoryListener != null) && (mTopOffersForCategoryLoadedListener == null)) {
            mTopOffersForCategoryLoadedListener = new TopOffersForCategoryLoadedListener();
            mFailedTopOffersForCategoryLoadListener = new FailedTopOffersForCategoryLoadListener();
            eventManager.register("event.codes.top.offers.category.loaded", mTopOffersForCategoryLoadedListener);
            eventManager.register("event.codes.load.top.offers.category.failed", mFailedTopOffersForCategoryLoadListener);
        }
        else if(mTopOffersForCategoryListener == null) {
            eventManager.unregister("event.codes.top.offers.category.loaded", mTopOffersForCategoryLoadedListener);
            eventManager.unregister("event.codes.load.top.offers.category.failed", mFailedTopOffersForCategoryLoadListener);
            mTopOffersForCategoryLoadedListener = null;
            mFailedTopOffersForCategoryLoadListener = null;
        }
    }

    /**
     * Null until a search produces offers, and again after clearOffersSearch.
     */
    public OffersSearchResultModelsHolder getOffersSearchResultModels() {
        return mOffersSearchResultModels;
    }

    /**
     * Null until a merchant search produces merchants, and again after clearMerchantsSearch.
     */
    public MerchantsSearchResultModels getMerchantsSearchResultModels() {
        return mMerchantsSearchResultModels;
    }

    //--------------------------------------------------
    // Event Listeners
    //--------------------------------------------------

    protected void handleOffersSearchLoaded(Map<String, Object> eventPayload) {
        // The term comes from the payload, not from startOffersSearch, so the holder reflects the
        // search the manager actually answered. It may be null if the payload has no term.
        String searchTerm = (String) eventPayload.get("event.codes.data.key.search.term");
        @SuppressWarnings("unchecked")
        List<LFCouponCodeModel> offersModel = (List<LFCouponCodeModel>)eventPayload.get("event.codes.data.key.offers");
        // A missing or empty list is reported as NotUpdated and the previous results are kept, so
        // an empty search does not replace earlier results.
        if ((offersModel == null) || (offersModel.size() == 0)) {
            LFLog.d("LBCouponCodeDataBroker", "handleOffersSearchLoaded reached with no offers in payload " + eventPayload);
            this.informOfferSearchNotUpdated();
            return;
        }

        // The payload list is stored as the results without copying it here.
        mOffersSearchResultModels = new OffersSearchResultModelsHolder(searchTerm, offersModel);
        if(mOfferSearchListener != null) {
            mOfferSearchListener.onOfferSearchResultsUpdated(this);
        }
    }

    /**
     * The failure payload is not read. Only the listener is told.
     */
    protected void handleFailedOffersSearchLoad(Map<String, Object> eventPayload) {
        this.informOfferSearchNotUpdated();
    }

    /**
     * Empty results are reported as NotUpdated and leave any earlier merchant results in place.
     */
    protected void handleMerchantsSearchLoaded(Map<String, Object> eventPayload) {
        //NOTICE: this logic is virtually identical to the offers search, if something changes here,
        //it may change there and vice versa

        String searchTerm = (String) eventPayload.get("event.codes.data.key.search.term");
        @SuppressWarnings("unchecked")
        List<LFMerchantModel> merchantsModel = (List<LFMerchantModel>)eventPayload.get("event.codes.data.key.merchants");
        // Reads the merchants key but the same search term key as the offers handler.
        if ((merchantsModel == null) || (merchantsModel.size() == 0)) {
            LFLog.d("LBCouponCodeDataBroker", "handleMerchantsSearchLoaded reached with no merchants in payload " + eventPayload);
            this.informMerchantSearchNotUpdated();
            return;
        }

        // Replaces earlier results only when at least one merchant arrived.
        mMerchantsSearchResultModels = new MerchantsSearchResultModels(searchTerm, merchantsModel);
        if(mMerchantSearchListener != null) {
            mMerchantSearchListener.onMerchantSearchResultsUpdated(this);
        }
    }

    protected void handleFailedMerchantsSearchLoad(Map<String, Object> eventPayload) {
        this.informMerchantSearchNotUpdated();
    }

    /**
     * The payload must carry non-empty offers and a cache date before anything is stored, so a
     * loaded event can never leave a null date beside new offers.
     */
    protected void handleTopOffersLoaded(Map<String, Object> eventPayload) {
        LMCouponCodeManager.TopOffersData topOffersData = (LMCouponCodeManager.TopOffersData)eventPayload.get("event.codes.data.key.top.offers.data");

        //its ok if we don't have data, its just a best effort load
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0) || (topOffersData.cacheDate == null)) {
            // The log text uses a different method name than this handler, so search logs by that
            // text.
            LFLog.d("LBCouponCodeDataBroker", "handleBestOffersLoaded reached with no offers in payload " + eventPayload);
            this.informTopOffersNotUpdated();
            return;
        }

        // The listener is told only after the models and date are stored, so it can read the new
        // list through getTopOfferModels.
        this.updateTopOfferModelsWithCouponCodeData(topOffersData);
        if(mTopOffersListener != null) {
            mTopOffersListener.onTopOffersUpdated(this);
        }
    }

    /**
     * Cached top offers and their date are left untouched on failure.
     */
    protected void handleFailedTopOffersLoad(Map<String, Object> eventPayload) {
        //let the caller know its not updated
        this.informTopOffersNotUpdated();
    }

    /**
     * Same checks as handleTopOffersLoaded, with merchants in place of offers.
     */
    protected void handleTopMerchantsLoaded(Map<String, Object> eventPayload) {
        LMCouponCodeManager.TopMerchantsData topMerchantsData = (LMCouponCodeManager.TopMerchantsData)eventPayload.get("event.codes.data.key.top.merchants.data");

        //no data is acceptable for loading new data
        if((topMerchantsData == null) || (topMerchantsData.merchants == null) || (topMerchantsData.merchants.size() == 0) || (topMerchantsData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "handleTopMerchantsLoaded reached with no merchants in payload " + eventPayload);
            this.informTopMerchantsNotUpdated();
            return;
        }

        // The update repeats the payload checks, so it always stores here.
        this.updateTopMerchantModelsWithCouponCodeData(topMerchantsData);
        if(mTopMerchantsListener != null) {
            mTopMerchantsListener.onTopMerchantsUpdated(this);
        }
    }

    protected void handleFailedTopMerchantsLoad(Map<String, Object> eventPayload) {
        //let the caller know its not updated
        this.informTopMerchantsNotUpdated();
    }

    /**
     * Checks the payload first and the merchant ID second. Data for an earlier merchant is
     * rejected even when it is valid, so only the latest request can fill the model.
     */
    protected void handleTopOffersForMerchantLoaded(Map<String, Object> eventPayload) {
        // Read from its own payload key rather than from the offers data, and compared against
        // mCurrentMerchantId below.
        String merchantId = (String)eventPayload.get("event.codes.data.key.merchant.id");
        LMCouponCodeManager.TopOffersForMerchantData topOffersData = (LMCouponCodeManager.TopOffersForMerchantData)eventPayload.get("event.codes.data.key.top.offers.merchant.data");

        //no data is acceptable
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0) || (topOffersData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "handleTopOffersForMerchantLoaded reached with no offers in payload " + eventPayload);
            this.informTopOffersForMerchantNotUpdated();
            return;
        }

        //if this data is for a different merchant ID, something is wrong, just return
        if(TextUtils.equals(mCurrentMerchantId, merchantId) == false) {
            // For example, after requests for merchant "A" and then "B", a late payload for "A"
            // lands here: nothing is stored and the listener gets NotUpdated even though B's load
            // may still succeed.
            LFLog.e("LBCouponCodeDataBroker", String.format("handleTopOffersForMerchantLoaded had payload with merchantID %s when it expected %s", merchantId, mCurrentMerchantId));
            this.informTopOffersForMerchantNotUpdated();
            return;
        }

        //update model with data and inform callback
        this.updateTopOffersForMerchantId(merchantId, topOffersData);
        // Unlike the top offers handler, this goes through the inform helper, which performs the
        // same null check on the listener.
        this.informTopOffersForMerchantUpdated();
    }

    /**
     * A failure does not restore the data cleared by startTopMerchantOfferModelsUpdate, so the
     * merchant offers stay as the manager's cache left them, or null.
     */
    protected void handleFailedTopOffersForMerchantLoad(Map<String, Object> eventPayload) {
        //let the caller know its not updated
        this.informTopOffersForMerchantNotUpdated();
    }

    /**
     * Same checks as handleTopOffersLoaded, applied to the categories list.
     */
    protected void handleTopCategoriesLoaded(Map<String, Object> eventPayload) {
        LMCouponCodeManager.TopCategoriesData topCategoryData = (LMCouponCodeManager.TopCategoriesData)eventPayload.get("event.codes.data.key.top.categories.data");

        //its ok if we don't have data, its just a best effort load
        if((topCategoryData == null) || (topCategoryData.categories == null) || (topCategoryData.categories.size() == 0) || (topCategoryData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "handleTopCategoriesLoaded reached with no categories in payload " + eventPayload);
            this.informTopCategoriesNotUpdated();
            return;
        }

        this.updateTopCategoryModelsWithCouponCodeData(topCategoryData);
        if(mTopCategoriesListener != null) {
            mTopCategoriesListener.onTopCategoriesUpdated(this);
        }
    }

    protected void handleFailedTopCategoriesLoad(Map<String, Object> eventPayload) {
        //let the caller know its not updated
        this.informTopCategoriesNotUpdated();
    }

    /**
     * Category counterpart of handleTopOffersForMerchantLoaded: it validates the data, rejects
     * payloads for a category other than the latest request, then stores and reports Updated.
     */
    protected void handleTopOffersForCategoryLoaded(Map<String, Object> eventPayload) {
        String categoryID = (String)eventPayload.get("event.codes.data.key.category.id");
        LMCouponCodeManager.TopOffersForCategoryData topOffersData = (LMCouponCodeManager.TopOffersForCategoryData)eventPayload.get("event.codes.data.key.top.offers.category.data");

        //data is required to update our model
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0) || (topOffersData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "handleTopOffersForCategoryLoaded reached with no offers in payload " + eventPayload);
            this.informTopOffersForCategoryNotUpdated();
            return;
        }

        //if this data is for a different category ID, something is wrong, just return
        if(TextUtils.equals(mCurrentCategoryId, categoryID) == false) {
            // A late result for an earlier category is dropped here, the same way as in the
            // merchant handler.
            LFLog.e("LBCouponCodeDataBroker", String.format("handleTopOffersForCategoryLoaded had payload with categoryId %s when it expected %s", categoryID, mCurrentCategoryId));
            this.informTopOffersForCategoryNotUpdated();
            return;
        }

        //update model with data and inform callback
        this.updateTopOffersForCategoryID(categoryID, topOffersData);
        this.informTopOffersForCategoryUpdated();
    }

    /**
     * As with merchants, cleared category data is not restored on failure.
     */
    protected void handleFailedTopOffersForCategoryLoad(Map<String, Object> eventPayload) {
        //let the caller know its not updated
        this.informTopOffersForCategoryNotUpdated();
    }

    //--------------------------------------------------
    // Delegate methods
    //--------------------------------------------------

    public boolean startLoadingOfferSearch(String searchText) {
        // The initial false is always overwritten by the manager's answer. The method only logs
        // and passes that answer on.
        boolean offersLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        offersLoading = couponCodeManager.loadOffers(searchText);
        if(offersLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load offers search " + searchText);
        }
        return offersLoading;
    }

    /**
     * Merchant search counterpart of startLoadingOfferSearch.
     */
    public boolean startLoadingMerchantSearch(String searchText) {
        boolean merchantsLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        merchantsLoading = couponCodeManager.loadMerchants(searchText);
        if(merchantsLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load merchants search " + searchText);
        }
        return merchantsLoading;
    }

    /**
     * The manager's return value means whether a request was started. The data itself arrives
     * later as an event.
     */
    public boolean startLoadingCouponCodeTopOffers() {
        boolean offersLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        offersLoading = couponCodeManager.loadTopOffers();
        if(offersLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load top coupon code offers");
        }
        return offersLoading;
    }

    /**
     * Same pattern as startLoadingCouponCodeTopOffers, for top merchants.
     */
    public boolean startLoadingCouponCodeTopMerchants() {
        boolean merchantsLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        merchantsLoading = couponCodeManager.loadTopMerchants();
        if(merchantsLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load top coupon code merchants");
        }
        return merchantsLoading;
    }

    /**
     * The merchant ID is passed through as is. Which merchant the resulting event reports is
     * checked later against mCurrentMerchantId.
     */
    public boolean startLoadingCouponCodeTopOffersForMerchant(String merchantId) {
        boolean offersLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        offersLoading = couponCodeManager.loadTopOffersForMerchant(merchantId);
        if(offersLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load top coupon codes for merchant " + merchantId);
        }
        return offersLoading;
    }

    /**
     * Same pattern as the other load starters. The variable name refers to merchants, but it holds
     * the categories result.
     */
    public boolean startLoadingCouponCodeTopCategories() {
        boolean merchantsLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        merchantsLoading = couponCodeManager.loadTopCategories();
        if(merchantsLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load top coupon code categories");
        }
        return merchantsLoading;
    }

    /**
     * Category counterpart of startLoadingCouponCodeTopOffersForMerchant.
     */
    public boolean startLoadingCouponCodeTopOffersForCategory(String categoryId) {
        boolean offersLoading = false;
        LMCouponCodeManager couponCodeManager = this.getCouponCodeManager();
        offersLoading = couponCodeManager.loadTopOffersForCategory(categoryId);
        if(offersLoading == false) {
            LFLog.d("LBCouponCodeDataBroker", "Could not load top coupon codes for category " + categoryId);
        }
        return offersLoading;
    }

    /**
     * Looked up from the factory singleton on every call rather than held in a field. Being
     * protected, it can be overridden to supply a different manager.
     */
    protected LMCouponCodeManager getCouponCodeManager() {
        return LMManagerFactory.getInstance().getCouponCodeManager();
    }

    /**
     * Used only to read the reload interval in isDateFresh.
     */
    protected LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    /**
     * Used by the listener setters for registration. Registering and unregistering must reach the
     * same event manager instance for adapters to be removed.
     */
    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Treats a null date as stale, so data without a cache date always triggers a load.
     */
    protected boolean isDateFresh(Date cacheDate) {
        boolean rVal = false;
        if(cacheDate != null) {
            // Milliseconds since the cache date. A date later than now gives a negative value,
            // which counts as fresh.
            long timeSinceCache = System.currentTimeMillis() - cacheDate.getTime();
            // Read on every check, so a changed configuration value takes effect on the next call.
            // It is compared with a millisecond difference, so the value acts as milliseconds.
            int reloadInterval = this.getConfigManager().getIntValueForKey("mobile.ui.coupon.code.offer.reload.interval");
            // The bound is inclusive. With an interval of 300000, data cached 240000 ms ago is
            // fresh, data exactly 300000 ms old is still fresh, and data 360000 ms old is stale.
            if(timeSinceCache <= reloadInterval) {
                rVal = true;
            }
        }

        return rVal;
    }

    /**
     * Stale or missing data here is what makes startTopOfferModelsUpdate go to the server.
     */
    protected boolean isTopOffersDataFresh() {
        return this.isDateFresh(mTopOffersModelsCacheDate);
    }

    /**
     * Null or empty input is logged and ignored, keeping the previous offers and date.
     */
    protected void updateTopOfferModelsWithCouponCodeData(LMCouponCodeManager.TopOffersData topOffersData) {
        // There is no cacheDate check here, unlike the other update methods, so setupModels can
        // store offers with a null date, which isDateFresh treats as stale.
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0)) {
            LFLog.d("LBCouponCodeDataBroker", "updateBestOfferModelsWithBestOfferData have no offers passed in");
        }
        else {
            // Date and list are replaced together in the else branch, so they always come from the
            // same data object.
            mTopOffersModelsCacheDate = topOffersData.cacheDate;
            mTopOfferModels = topOffersData.offers;
        }
    }

    protected boolean isTopMerchantsDataFresh() {
        return this.isDateFresh(mTopMerchantModelsCacheDate);
    }

    /**
     * Requires merchants and a cache date. On bad input, the previous list and date are both kept.
     */
    protected void updateTopMerchantModelsWithCouponCodeData(LMCouponCodeManager.TopMerchantsData topMerchantsData) {
        if((topMerchantsData == null) || (topMerchantsData.merchants == null) || (topMerchantsData.merchants.size() == 0) || (topMerchantsData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "updateTopMerchantModelsWithCouponCodeData have no merchants passed in");
        }
        else {
            mTopMerchantModelsCacheDate = topMerchantsData.cacheDate;
            mTopMerchantModels = topMerchantsData.merchants;
        }
    }

    /**
     * Reads the date that startTopMerchantOfferModelsUpdate clears, so right after a clear this
     * returns false until new data is stored.
     */
    protected boolean isTopOffersForMerchantDataFresh() {
        return this.isDateFresh(mTopMerchantOfferModelsCacheDate);
    }

    /**
     * Wraps the offers with the given ID instead of reading an ID from the data, so the caller
     * must pass the ID the data was requested for.
     */
    protected void updateTopOffersForMerchantId(String merchantId, LMCouponCodeManager.TopOffersForMerchantData topOffersData) {
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0) || (topOffersData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "updateTopOffersForMerchantId have no offers passed in");
        }
        else {
            mTopMerchantOfferModelsCacheDate = topOffersData.cacheDate;
            // The holder and the date are replaced together, which is what
            // isTopMerchantOfferModelsMatchMerchantId and the freshness check rely on.
            mTopMerchantOfferModels = new TopMerchantOfferModelsHolder(merchantId, topOffersData.offers);
        }
    }

    /**
     * Stale or missing category data here is what makes startTopCategoryModelsUpdate go to the
     * server.
     */
    protected boolean isTopCategoriesDataFresh() {
        return this.isDateFresh(mTopCategoryModelsCacheDate);
    }

    /**
     * Same rules as the merchants update: categories and a cache date are required, and otherwise
     * the previous values stay.
     */
    protected void updateTopCategoryModelsWithCouponCodeData(LMCouponCodeManager.TopCategoriesData topCategoryData) {
        if ((topCategoryData == null) || (topCategoryData.categories == null) || (topCategoryData.categories.size() == 0) || (topCategoryData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "updateTopCategoryModelsWithCouponCodeData have no categories passed in");
        } else {
            mTopCategoryModelsCacheDate = topCategoryData.cacheDate;
            mTopCategoryModels = topCategoryData.categories;
        }
    }

    /**
     * Reads the date cleared by startTopCategoryOfferModelsUpdate.
     */
    protected boolean isTopOffersForCategoryDataFresh() {
        return this.isDateFresh(mTopCategoryOfferModelsCacheDate);
    }

    /**
     * Like the merchant version, the holder takes the given ID rather than one from the data.
     */
    protected void updateTopOffersForCategoryID(String categoryID, LMCouponCodeManager.TopOffersForCategoryData topOffersData) {
        if((topOffersData == null) || (topOffersData.offers == null) || (topOffersData.offers.size() == 0) || (topOffersData.cacheDate == null)) {
            LFLog.d("LBCouponCodeDataBroker", "updateTopOffersForCategoryID have no offers passed in");
        }
        else {
            mTopCategoryOfferModelsCacheDate = topOffersData.cacheDate;
            mTopCategoryOfferModels = new TopCategoryOfferModelsHolder(categoryID, topOffersData.offers);
        }
    }

    /**
     * Requires two agreements: the holder's stored ID and the merchant ID of the first offer. Only
     * the first offer is checked.
     */
    protected boolean isTopMerchantOfferModelsMatchMerchantId(String merchantId) {
        boolean rVal = false;
        // The holder's offers list is not null-checked here, because the update method only builds
        // a holder from a non-null, non-empty list.
        if((mTopMerchantOfferModels != null) && (mTopMerchantOfferModels.offers.size() != 0)) {
            if(TextUtils.equals(merchantId, mTopMerchantOfferModels.merchantId)) {
                //if we are matching the merchant ID above, then all the models will have the same ID
                LFCouponCodeModel firstCouponCodeModel = mTopMerchantOfferModels.offers.get(0);
                // An offer without a merchant model makes the match fail, so the cache is rebuilt
                // and not reused.
                LFMerchantModel merchant = firstCouponCodeModel.getMerchant();
                // The log tag here differs from the one used elsewhere in this class.
                if (merchant == null) {
                    LFLog.w("LBSavingsCardDataBroker", "First top merchant offer contain no merchant " + firstCouponCodeModel);
                }
                else if (TextUtils.equals(merchantId, merchant.getMerchantId())) {
                    rVal = true;
                }
            }
        }

        return rVal;
    }

    /**
     * Same two-step test as the merchant version, but it compares the first offer's own category
     * ID.
     */
    protected boolean isTopCategoryOfferModelsMatchCategoryID(String categoryID) {
        boolean rVal = false;
        if((mTopCategoryOfferModels != null) && (mTopCategoryOfferModels.offers.size() != 0)) {
            if(TextUtils.equals(categoryID, mTopCategoryOfferModels.categoryId)) {
                //if we are matching the category ID above, then all the models will have the same ID
                LFCouponCodeModel firstCouponCodeModel = mTopCategoryOfferModels.offers.get(0);
                // If the first offer reports a different category ID than its holder, the match
                // fails and startTopCategoryOfferModelsUpdate reloads.
                if(TextUtils.equals(categoryID, firstCouponCodeModel.getCategoryId())) {
                    rVal = true;
                }
            }
        }

        return rVal;
    }

    /**
     * Each inform helper does nothing while its listener is null, so results that arrive without a
     * listener are not reported.
     */
    protected void informOfferSearchNotUpdated() {
        if(mOfferSearchListener != null) {
            mOfferSearchListener.onOfferSearchResultsNotUpdated(this);
        }
    }

    /**
     * Used both when a merchant search cannot start and when one fails or returns nothing.
     */
    protected void informMerchantSearchNotUpdated() {
        if(mMerchantSearchListener != null) {
            mMerchantSearchListener.onMerchantSearchResultsNotUpdated(this);
        }
    }

    /**
     * Covers the fresh-data shortcut, a load that cannot start, a failed load, and an empty
     * payload.
     */
    protected void informTopOffersNotUpdated() {
        if(mTopOffersListener != null) {
            mTopOffersListener.onTopOffersNotUpdated(this);
        }
    }

    /**
     * Called from both the synchronous fresh-cache path and the loaded event.
     */
    protected void informTopOffersForMerchantUpdated() {
        if(mTopOffersForMerchantListener != null) {
            mTopOffersForMerchantListener.onTopOffersForMerchantUpdated(this);
        }
    }

    /**
     * Covers the same four cases as informTopOffersNotUpdated, for top merchants.
     */
    protected void informTopMerchantsNotUpdated() {
        if(mTopMerchantsListener != null) {
            mTopMerchantsListener.onTopMerchantsNotUpdated(this);
        }
    }

    /**
     * Also used when a loaded payload belongs to an earlier merchant request.
     */
    protected void informTopOffersForMerchantNotUpdated() {
        if(mTopOffersForMerchantListener != null) {
            mTopOffersForMerchantListener.onTopOffersForMerchantNotUpdated(this);
        }
    }

    /**
     * Covers the fresh-data shortcut, a load that cannot start, a failed load, and an empty
     * payload for categories.
     */
    protected void informTopCategoriesNotUpdated() {
        if(mTopCategoriesListener != null) {
            mTopCategoriesListener.onTopCategoriesNotUpdated(this);
        }
    }

    /**
     * Called both from startTopCategoryOfferModelsUpdate when the manager's cache is fresh and
     * from the category loaded event.
     */
    protected void informTopOffersForCategoryUpdated() {
        if(mTopOffersForCategoryListener != null) {
            mTopOffersForCategoryListener.onTopOffersForCategoryUpdated(this);
        }
    }

    /**
     * Also used when a loaded payload belongs to an earlier category request.
     */
    protected void informTopOffersForCategoryNotUpdated() {
        if(mTopOffersForCategoryListener != null) {
            mTopOffersForCategoryListener.onTopOffersForCategoryNotUpdated(this);
        }
    }
}
