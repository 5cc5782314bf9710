package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.printableoffer.LMPrintableOfferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads printable offers and offer search results and passes them on to its delegate and search listener.
 */
public class LBPrintableOffersDataBroker {

    // Offers in these categories should be first
    private static String OFFER_CATEGORY_FOODS = "Foods";
    private static String OFFER_CATEGORY_PERSONAL_CARE = "Personal Care";
    private static String OFFER_CATEGORY_HOUSEHOLD = "Household";

    private LMPrintableOfferManager.OfferData mOfferData;
    private LMPrintableOfferManager.OfferData mSearchOfferData;

    private Delegate mDelegate;
    private OfferSearchListener mOfferSearchListener;
    private List<LFOfferCategoryModel> mCategorizedOfferModels;
    private ArrayList<String> mBumpToTopCategories = new ArrayList<String>();
    private OffersLoadedListener mOffersLoadedListener;
    private LocationChangeListener mLocationChangeListener;
    private OfferSearchCompletedListener mOfferSearchCompletedListener;
    private OfferSearchData mOfferSearchData;
    private LoadOffersFailedListener mLoadOffersFailedListener;

    public LBPrintableOffersDataBroker() {
        // Insertion order is the order these categories lead the categorized list: Foods, then
        // Personal Care, then Household.
        mBumpToTopCategories.add(OFFER_CATEGORY_FOODS);
        mBumpToTopCategories.add(OFFER_CATEGORY_PERSONAL_CARE);
        mBumpToTopCategories.add(OFFER_CATEGORY_HOUSEHOLD);
    }

    /**
     * A non-null delegate creates and registers listeners for location, offers-loaded and
     * load-failed events unless they are already registered. Null unregisters the listener instances held from the last registration,
     * then drops them.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
        final LMEventManager eventManager = getEventManager();
        if (mDelegate != null && mLocationChangeListener == null) {
            mLocationChangeListener = new LocationChangeListener();
            mOffersLoadedListener = new OffersLoadedListener();
            mLoadOffersFailedListener = new LoadOffersFailedListener();
            eventManager.register("LMLocationManager.event", mLocationChangeListener);
            eventManager.register("event.pah.offers.loaded", mOffersLoadedListener);
            eventManager.register("event.pah.load.offers.failed", mLoadOffersFailedListener);
        } else if (mDelegate == null) {
            eventManager.unregister("LMLocationManager.event", mLocationChangeListener);
            eventManager.unregister("event.pah.offers.loaded", mOffersLoadedListener);
            eventManager.unregister("event.pah.load.offers.failed", mLoadOffersFailedListener);
            mLocationChangeListener = null;
            mOffersLoadedListener = null;
            mLoadOffersFailedListener = null;
        }
    }

    /**
     * Fills the model from the offer manager's result for a null address without calling the
     * delegate. A null or empty result leaves the current model unchanged.
     */
    public void setupModel() {
        LMPrintableOfferManager.OfferData offerData = getPrintableOfferManager().retrieveOffers(null);
        updateOfferModelsWithCouponsData(offerData);
    }

    /**
     * called by the delegate to start the process of getting fresh model data
     */
    public void startModelUpdate() {
        final LMLocationManager locMgr = getLocationManager();
        LMLocationManager.LMLocationData locationData = locMgr.getLastKnownLocation();
        LFAddressModel currentAddressModel = locationData.getAddressModel();
        // Null until offers have been stored once. addressesCloseEnough then receives a null
        // offers address.
        LFAddressModel offersAddressModel = mOfferData == null ? null : mOfferData.location;

        boolean locationDataIsFresh = locMgr.isLocationDataFresh(currentAddressModel, locationData.getTimestamp());
        boolean couponOffersIsFresh = isOfferDataFresh();
        final boolean distanceCloseEnough = LBLocationUtils.addressesCloseEnough(offersAddressModel, currentAddressModel);
        LFLog.d(LBTags.PRINTABLE_DATA_BROKER_TAG, String.format("LocationDataFresh: %b, OffersIsFresh: %b, distanceCloseEnough: %b",
                locationDataIsFresh, couponOffersIsFresh, distanceCloseEnough));

        // if offers and their locations are fresh and the locations are close, we don't have anything to do
        if (couponOffersIsFresh && locationDataIsFresh && distanceCloseEnough) {
            informOfferNotUpdated();
        }
        // fresh offers but no known address: nothing to reload with
        else if (couponOffersIsFresh && currentAddressModel == null) {
            informOfferNotUpdated();
        } else {
            // if location isn't fresh, we need to get location - subsequent steps are async
            if (!locationDataIsFresh) {
                // When true, loading resumes from the location event in handleLocationDidChange or
                // handleLocationDidFail, so nothing is loaded here.
                boolean locationWillBeUpdated = locMgr.requestLocationUpdate();
                if (locationWillBeUpdated) {
                    // we'll get a location event
                    return;
                } else {
                    // load offers without an address
                    currentAddressModel = null;
                }
            }
            // A load that fails to start is reported at once, because no loaded or failed event
            // will follow it.
            if (!startLoadingCouponsForAddress(currentAddressModel)) {
                informOfferNotUpdated();
            }
        }
    }

    /**
     * Gets the total dollar value of all the offers in the categorized offer models as an int equivalent.
     * If there are no current categorized offer models, we return 0
     *
     * @return total value of all categorized offer models, or 0 if no model data
     */
    public int getTotalValueForCategorizedOfferModels() {
        // Sums each category's savings, for example categories worth 3 and 5 give 8. No model
        // yields 0.
        int totalSavingsAmount = 0;
        List<LFOfferCategoryModel> categorizedOfferModels = getCategorizedOfferModels();
        if (categorizedOfferModels != null) {
            for (LFOfferCategoryModel catModel : categorizedOfferModels) {
                totalSavingsAmount += catModel.getTotalSavingsAmount();
            }
        }
        return totalSavingsAmount;
    }

    /**
     * Gets all the catagory names available in current offers model
     *
     * @return List<String> the category names, sorted, or null if there are no categories
     */
    public List<String> getAllAvailableCategoryNames() {
        List<String> catNames = null;
        if (!CollectionUtils.isEmpty(getCategorizedOfferModels())) {
            catNames = new ArrayList<String>(getCategorizedOfferModels().size());
            for (LFOfferCategoryModel catModel : getCategorizedOfferModels()) {
                catNames.add(catModel.getCategoryName());
            }
            // Sorted alphabetically. This differs from getCategorizedOfferModels, which puts the
            // bumped categories first.
            Collections.sort(catNames);
        }
        return catNames;
    }

    /**
     * Searches through the offer categories to see if you can find the one with the given name
     *
     * @param key the name of the category to search for
     * @return the category model with the given key, if in the list, or null if not found
     */
    public LFOfferCategoryModel getCategoryModelWithName(String key) {
        // getCategorizedOfferModels is null until offers are first stored. TextUtils.equals treats
        // two nulls as equal, so a null key matches a category with no name.
        if (getCategorizedOfferModels() == null) {
            return null;
        }
        for (LFOfferCategoryModel model : getCategorizedOfferModels()) {
            if (TextUtils.equals(model.getCategoryName(), key)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Same pattern as setDelegate. Null unregisters the search listener instance that was
     * registered earlier.
     */
    public void setOfferSearchListener(OfferSearchListener offerSearchListener) {
        mOfferSearchListener = offerSearchListener;
        final LMEventManager eventManager = getEventManager();
        if (mOfferSearchListener != null && mOfferSearchCompletedListener == null) {
            mOfferSearchCompletedListener = new OfferSearchCompletedListener();
            eventManager.register("event.pah.offers.search", mOfferSearchCompletedListener);
        } else if (mOfferSearchListener == null) {
            eventManager.unregister("event.pah.offers.search", mOfferSearchCompletedListener);
            mOfferSearchCompletedListener = null;
        }
    }

    /**
     * This get the broker model of categorized offer in sorted order; the offers in each category will be in unsorted order.
     *
     * @return the categorized offer models
     */
    public List<LFOfferCategoryModel> getCategorizedOfferModels() {
        // Null until the first non-empty offer data is stored. Later empty payloads never reset
        // it.
        return mCategorizedOfferModels;
    }

    /**
     * This get the broker model of truly unsorted offers -- if you need a sorted list, use getCategorizedOfferModels method.
     *
     * @return the unsorted offers, or null if no offers are loaded
     */
    public List<LFPrintableOfferModel> getUnsortedOfferModels() {
        return mOfferData != null ? mOfferData.offers : null;
    }

    /**
     * This get the broker model of last known offer search results
     *
     * @return the last offer search results
     */
    public OfferSearchData getOfferSearchData() {
        return mOfferSearchData;
    }

    /**
     * This get the broker model of truly unsorted offers for the last offer search.
     *
     * @return the unsorted search offers, or null if none are available
     */
    public List<LFPrintableOfferModel> getUnsortedSearchOfferModels() {
        return mSearchOfferData != null ? mSearchOfferData.offers : null;
    }

    protected LMPrintableOfferManager getPrintableOfferManager() {
        return LMManagerFactory.getInstance().getPrintableOfferManager();
    }

    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();
    }

    protected LMConfigurationManager getConfigurationManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Location freshness is not checked here. Only offer age and distance from the offers' address
     * decide whether to reload.
     */
    protected void handleLocationDidChange(Map<String, Object> event) {
        final LMLocationManager locMgr = getLocationManager();
        LMLocationManager.LMLocationData locationData = locMgr.getLastKnownLocation();
        LFAddressModel currentAddressModel = locationData.getAddressModel();
        LFAddressModel offersAddressModel = mOfferData == null ? null : mOfferData.location;
        boolean couponOffersIsFresh = isOfferDataFresh();
        boolean distanceCloseEnough = LBLocationUtils.addressesCloseEnough(offersAddressModel, currentAddressModel);
        // if offers are fresh and their location is close, we don't have anything to do
        if (distanceCloseEnough && couponOffersIsFresh) {
            informOfferNotUpdated();
        }
        // else, we need to refresh
        else {
            // start load
            if (!startLoadingCouponsForAddress(currentAddressModel)) {
                informOfferNotUpdated();
            }
        }
    }

    /**
     * With no location, stale offers are reloaded without an address.
     */
    protected void handleLocationDidFail(Map<String, Object> event) {
        boolean couponOffersIsFresh = isOfferDataFresh();
        // if offers are fresh we don't have anything to do
        if (couponOffersIsFresh) {
            informOfferNotUpdated();
        }
        // else, we need to refresh
        else {
            // start load
            if (!startLoadingCouponsForAddress(null)) {
                informOfferNotUpdated();
            }
        }
    }

    /**
     * An empty or missing payload keeps the previous offers and categories and reports
     * not-updated.
     */
    protected void handleOffersLoaded(Map<String, Object> event) {
        LMPrintableOfferManager.OfferData offerData = (LMPrintableOfferManager.OfferData) event.get("event.pah.data.key.offer.data");
        if (offerData == null || CollectionUtils.isEmpty(offerData.offers)) {
            LFLog.e(LBTags.PRINTABLE_DATA_BROKER_TAG, "No coupons in payload.");
            informOfferNotUpdated();
        } else {
            updateOfferModelsWithCouponsData(offerData);
            if (mDelegate != null) {
                mDelegate.onOffersUpdated(this);
            }
        }
    }

    private void handleLoadOffersFailed(Map<String, Object> event) {
        informOfferNotUpdated();
    }

    /**
     * A missing payload, or one that is not OfferData, still produces OfferSearchData, with null
     * offers and the search term. An empty offer list passes through the sort helper, which
     * asserts and returns an empty list.
     */
    protected void handleOfferSearchCompleted(Map<String, Object> event) {
        List<LFOfferCategoryModel> offers = null;
        Object eventData = event.get("event.pah.data.key.offer.data");
        if (eventData != null) {
            if (eventData instanceof LMPrintableOfferManager.OfferData) {
                LMPrintableOfferManager.OfferData offerData = (LMPrintableOfferManager.OfferData) eventData;
                offers = getSortedAndBumpedUpCategoryOfferModels(offerData.offers);
            } else {
                LFLog.assertFail(LBTags.PRINTABLE_DATA_BROKER_TAG,
                        "Incorrect instance type: " + eventData.getClass().getSimpleName());
            }
        }
        // The cast throws ClassCastException if the term is present but not a String.
        String searchTerm = (String) event.get("event.pah.data.key.search.term");
        mOfferSearchData = new OfferSearchData(offers, searchTerm);

        if (mOfferSearchListener != null) {
            mOfferSearchListener.onOfferSearchCompleted(this, mOfferSearchData);
        } else {
            LFLog.assertFail(LBTags.PRINTABLE_DATA_BROKER_TAG, "Printable offer search listener is null");
        }
    }


    // convenience methods
    protected boolean startLoadingCouponsForAddress(LFAddressModel address) {
        LMPrintableOfferManager manager = getPrintableOfferManager();
        boolean loadStarted = manager.loadOffers(address);
        if (!loadStarted) {
            LFLog.e(LBTags.PRINTABLE_DATA_BROKER_TAG, "Could not load printable offers for location: " + address);
        }
        return loadStarted;
    }

    /**
     * Fresh while the cache age in milliseconds is at most the configured interval, so an age
     * equal to the interval still counts as fresh. With an interval of 3600000, a cache 1800000 ms
     * old is fresh. No data or no cache date counts as stale.
     */
    protected boolean isOfferDataFresh() {
        boolean freshDataAvailable = false;
        if (mOfferData != null && mOfferData.cacheDate != null) {
            long delta = System.currentTimeMillis() - mOfferData.cacheDate.getTime();
            int interval = getConfigurationManager().getIntValueForKey(
                    "mobile.ui.printable.gallery.offer.reload.interval");
            if (delta <= interval) {
                freshDataAvailable = true;
            }
        }
        return freshDataAvailable;
    }

    /**
     * Null or empty data is ignored, so mOfferData and mCategorizedOfferModels are always replaced
     * together.
     */
    protected void updateOfferModelsWithCouponsData(LMPrintableOfferManager.OfferData offerData) {
        if (offerData != null && !CollectionUtils.isEmpty(offerData.offers)) {
            mOfferData = offerData;
            mCategorizedOfferModels = getSortedAndBumpedUpCategoryOfferModels(mOfferData.offers);
        }
    }

    /**
     * Without a delegate the notification is dropped.
     */
    protected void informOfferNotUpdated() {
        if (mDelegate != null) {
            mDelegate.onOffersNotUpdated(this);
        }
    }

    /**
     * Returns the bump categories present in the offers, in mBumpToTopCategories order, followed
     * by the rest in alphabetical order. For example, Baby, Foods, Household, Pets becomes Foods,
     * Household, Baby, Pets. An empty input asserts and returns an empty list, never null.
     */
    protected List<LFOfferCategoryModel> getSortedAndBumpedUpCategoryOfferModels(List<LFPrintableOfferModel> unsortedOfferModels) {
        ArrayList<LFOfferCategoryModel> sortedCategoryModels;
        if (CollectionUtils.isEmpty(unsortedOfferModels)) {
            LFLog.assertFail(LBTags.PRINTABLE_DATA_BROKER_TAG, "no models supplied to getSortedAndBumpedUpCategoryOfferModels");
            sortedCategoryModels = new ArrayList<LFOfferCategoryModel>();
        } else {
            sortedCategoryModels = new ArrayList<LFOfferCategoryModel>();
            List<LFOfferCategoryModel> alphaSortedCategoryModels;
            alphaSortedCategoryModels = LFOfferUtils.sortByCategoryFromOfferModels(unsortedOfferModels);
            for (String cat : mBumpToTopCategories) {
                for (LFOfferCategoryModel offerCategoryModel : alphaSortedCategoryModels) {
                    String catName = offerCategoryModel.getCategoryName();
                    // A nameless category is skipped only in the bump pass; the second pass still
                    // appends it.
                    if (catName == null) {
                        LFLog.assertFail(LBTags.PRINTABLE_DATA_BROKER_TAG, "No category name on model");
                        continue;
                    }
                    if (TextUtils.equals(catName, cat)) {
                        sortedCategoryModels.add(offerCategoryModel);
                        // Only the first model with a matching name is bumped. Any other model
                        // with the same name falls to the alphabetical part.
                        break;
                    }
                }
            }
            for (LFOfferCategoryModel categoryModel : alphaSortedCategoryModels) {
                // Skips models the bump pass already placed, so none appears twice.
                if (!sortedCategoryModels.contains(categoryModel)) {
                    sortedCategoryModels.add(categoryModel);
                }
            }
        }
        return sortedCategoryModels;
    }

    /**
     * Results arrive asynchronously through the search event and reach the OfferSearchListener.
     * False means no event will follow.
     */
    public boolean startSearchWithText(String searchText) {
        LMPrintableOfferManager printableOfferManager = getPrintableOfferManager();
        boolean started = printableOfferManager.searchOffers(searchText);
        if (!started) {
            LFLog.d(LBTags.PRINTABLE_DATA_BROKER_TAG, "Could not load offers search " + searchText);
        }
        return started;
    }

    /**
     * If a search was done previously, this method will clear the search results
     */
    public void clearSearch() {
        mOfferSearchData = null;
    }

    public OfferSearchListener getOfferSearchListener() {
        return mOfferSearchListener;
    }

    /**
     * The delegate receives call backs as new coupons are available. This enables the UI to correctly reflect the current state.
     */
    public interface Delegate {

        /**
         * This is called to indicate that the broker's printable offers model has been updated
         *
         * @param broker the broker whose model was updated
         */
        public void onOffersUpdated(LBPrintableOffersDataBroker broker);

        /**
         * This is called to indicate that the broker's offers model has not been updated and that the client does not have to wait.
         *
         * @param broker the broker whose model was not updated
         */
        public void onOffersNotUpdated(LBPrintableOffersDataBroker broker);
    }

    public interface OfferSearchListener {
        public void onOfferSearchCompleted(LBPrintableOffersDataBroker broker, OfferSearchData offerSearchData);
    }

    private class LocationChangeListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // Action 1 is handled as a location change and 2 as a failure; other values are
            // ignored. A missing key makes the unboxing throw NullPointerException.
            int action = (Integer) event.get("LMLocationManager.key");
            switch (action) {
                case 2:
                    handleLocationDidFail(event);
                    break;
                case 1:
                    handleLocationDidChange(event);
                    break;
            }
        }
    }

    private class OffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleOffersLoaded(event);
        }
    }

    private class LoadOffersFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleLoadOffersFailed(event);
        }
    }

    private class OfferSearchCompletedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleOfferSearchCompleted(event);
        }
    }

    /**
     * offers may be null when the search event carried no usable payload.
     */
    public static class OfferSearchData {
        public final List<LFOfferCategoryModel> offers;
        public final String searchTerm;

        public OfferSearchData(List<LFOfferCategoryModel> offers, String searchTerm) {
            this.offers = offers;
            this.searchTerm = searchTerm;
        }
    }
}
