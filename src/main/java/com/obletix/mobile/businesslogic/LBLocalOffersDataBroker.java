package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.localoffer.LMLocalOfferManager;
import com.obletix.mobile.manager.location.LMLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A convenience class that helps multiple UIs interact with offers
 * near the user.
 */
public class LBLocalOffersDataBroker
{
    /**
     * Only the delegate and the offer search listener are supplied by callers. Every listener
     * field below is created here and exists only while its owner is set.
     */
    private Delegate mDelegate;
    private OfferSearchListener mOfferSearchListener;
    private OffersLoadedListener mOffersLoadedListener;
    private LoadOffersFailedListener mLoadOffersFailedListener;
    private LocationChangeListener mLocationChangeListener;
    private OfferSearchCompletedListener mOfferSearchCompletedListener;
    /**
     * Always rebuilt from mOfferData.offers, and replaced together with it, so the categories and
     * the unsorted list describe the same load.
     */
    private List<LFOfferCategoryModel> mCategorizedOfferModels;

    /**
     * Null until the first non-empty load. Its cacheDate drives isOfferDataFresh and its address
     * drives the distance check.
     */
    protected LMLocalOfferManager.OfferData mOfferData;
    /**
     * Replaced by each search-completed event and cleared only by clearSearch.
     */
    private OfferSearchData mOfferSearchData;

    /**
     * A delegate to receiving updates regarding local offers
     */
    public static interface Delegate
    {
        /**
         * The offer data was updated.
         */
        void onOffersUpdated (LBLocalOffersDataBroker broker);
        
        /**
         * Failed to get user's location
         */
        public void onLocationUpdateFailed (LBLocalOffersDataBroker broker);
        
        /**
         * The location request timed out.
         */
        void onLocationTimeOut (LBLocalOffersDataBroker broker);
        
        /**
         * Did not update the offer data.  Maybe it was still fresh.
         */
        void onOffersNotUpdated (LBLocalOffersDataBroker broker, LMLocalOfferManager.LMLocalOfferManagerError error);
    }

    public static interface OfferSearchListener
    {
        /**
         * A search completed.
         *
         * @param broker the broker
         * @param offerSearchData the search data
         */
        void onOfferSearchCompleted (LBLocalOffersDataBroker broker, OfferSearchData offerSearchData);
    }

    /**
     * offers is null when the event had no offer data or carried an unexpected type.
     */
    public static class OfferSearchData
    {
        // The search term
        public final String searchTerm;

        // The newly searched for offers
        public final List< LFOfferCategoryModel > offers;

        /**
         * A simple data holder
         *
         * @param offers the categorized offers
         */
        public OfferSearchData (List< LFOfferCategoryModel > offers, String searchTerm)
        {
            this.offers = offers;
            this.searchTerm = searchTerm;
        }
    }

    /**
     * Sets a delegate for receiving message updates from this object.
     *
     * @param delegate the new delegate
     */
    public void setDelegate (Delegate delegate)
    {
        mDelegate = delegate;

        // unregister needs the exact listener instances that were registered. That is why they are
        // kept in fields and nulled only after unregistering.
        LMEventManager lm = getEventManager ();

        // Receive location updates
        if (mDelegate != null && mLocationChangeListener == null)
        {
            mLocationChangeListener = new LocationChangeListener();
            mOffersLoadedListener = new OffersLoadedListener();
            mLoadOffersFailedListener = new LoadOffersFailedListener();
            lm.register ("LMLocationManager.event", mLocationChangeListener);
            lm.register ("event.local.offers.loaded", mOffersLoadedListener);
            lm.register ("event.local.offers.load.failed", mLoadOffersFailedListener);
        }
        // Clean up
        else if (mDelegate == null)
        {
            lm.unregister ("LMLocationManager.event", mLocationChangeListener);
            lm.unregister ("event.local.offers.loaded", mOffersLoadedListener);
            lm.unregister ("event.local.offers.load.failed", mLoadOffersFailedListener);
            mLocationChangeListener = null;
            mOffersLoadedListener = null;
            mLoadOffersFailedListener = null;
        }
    }

    /**
     * Gets the currently assigned offer search listener.
     *
     * @return the currently assigned offer search listener
     */
    public OfferSearchListener getOfferSearchListener ()
    {
        return mOfferSearchListener;
    }

    /**
     * Sets the new offer search listener.
     *
     * @param offerSearchListener the new offer search listener
     */
    public void setOfferSearchListener (OfferSearchListener offerSearchListener)
    {
        mOfferSearchListener = offerSearchListener;

        LMEventManager lm = getEventManager ();

        // Same pattern as setDelegate: passing null unregisters the listener created by the
        // previous non-null call.
        if (mOfferSearchListener != null && mOfferSearchCompletedListener == null)
        {
            mOfferSearchCompletedListener = new OfferSearchCompletedListener();
            lm.register ("event.local.offer.search", mOfferSearchCompletedListener);
        }
        else if (mOfferSearchListener == null)
        {
            lm.unregister ("event.local.offer.search", mOfferSearchCompletedListener);
            mOfferSearchCompletedListener = null;
        }
    }

    /**
     * Pulls the associated offer data to populate the model.  Call should be made sometime before
     * {@link #startModelUpdate()}
     */
    public void setupModel ()
    {
        // Stored offers go through the same filter as loaded ones. An empty result leaves the
        // current model untouched.
        LMLocalOfferManager cm = getLocalOfferManager ();
        LMLocalOfferManager.OfferData offerData = cm.retrieveOffers();
        updateOfferModelsWithOfferData (offerData);
    }

    /**
     * Starts an attempt to update the model.  If the existing model is sufficient for
     * the current location and time, the model will not update.  Otherwise,
     * a turn by turn return of data will update the model and inform the delegate.
     */
    public void startModelUpdate ()
    {
        LMLocationManager locMgr = getLocationManager();
        LMLocationManager.LMLocationData locationData = locMgr.getLastKnownLocation();
        LFAddressModel locationAddress = locationData.getAddressModel();
        // Null before any load. addressesCloseEnough receives that null as is.
        LFAddressModel couponAddress = (mOfferData != null) ? mOfferData.address : null;

        boolean locationDataIsFresh = locMgr.isLocationDataFresh (locationAddress, locationData.getTimestamp());
        boolean couponOffersIsFresh = isOfferDataFresh();
        boolean distanceCloseEnough = LBLocationUtils.addressesCloseEnough (couponAddress, locationAddress);
        
        //
        // We have coupons and nothing has changed!
        //
        if (couponOffersIsFresh && locationDataIsFresh && distanceCloseEnough)
        {
            informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
        }
        else
        {
            //
            // Load coupons near location address
            //
            if (locationDataIsFresh || locMgr.requestLocationUpdate() == false)
            {
                // A stale location that could not be refreshed counts as unknown.
                if (locationDataIsFresh && locationAddress != null)
                {
                    // A started load reports later through the loaded or load-failed events. A
                    // refused one is reported at once as not updated.
                    if (startLoadingCouponsForAddress (locationAddress) == false)
                    {
                        informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
                    }
                }
                else
                {
                    // Reached for a fresh location with no address, or for a stale one whose
                    // refresh request was refused.
                    informLocationUpdateFailed();
                }
            }
        }
    }

    /**
     * Computes the total value of savings from all categorized local offer models.
     *
     * @return the total value of savings from all categorized local offer models
     */
    public int getTotalValueForCategorizedOfferModels ()
    {
        // A plain int sum of each category's total savings. It is 0 before any offers are loaded.
        int totalSavingsAmount = 0;

        List< LFOfferCategoryModel > offerModels = getCategorizedOfferModels();

        if (offerModels != null)
        {
            for (LFOfferCategoryModel catModel : offerModels)
            {
                totalSavingsAmount += catModel.getTotalSavingsAmount();
            }
        }

        return totalSavingsAmount;
    }

    /**
     * Retrieves a list of all the available categories in the current set of offers.
     *
     * @return the available categories or {@code null} if no categories exist
     */
    public List<String> getAllAvailableCategoryNames ()
    {
        List<String> categoryNames = null;

        if (CollectionUtils.isEmpty (getCategorizedOfferModels()) == false)
        {
            categoryNames = new ArrayList<String>(getCategorizedOfferModels().size());

            for (LFOfferCategoryModel catModel : getCategorizedOfferModels())
            {
                categoryNames.add (catModel.getCategoryName());
            }
        }

        return categoryNames;
    }

    /**
     * Gets the category model with the given name, or {@code null} if no category
     * with that name exists
     *
     * @param categoryName the category name
     * @return the category model or {@code null}.
     */
    public LFOfferCategoryModel getCategoryModelWithName (String categoryName)
    {
        LFOfferCategoryModel model = null;

        if (getCategorizedOfferModels() == null)
        {
            return model;
        }

        // The first name match wins, and TextUtils.equals treats two nulls as equal.
        for (LFOfferCategoryModel entry : getCategorizedOfferModels())
        {
            if (TextUtils.equals (entry.getCategoryName(), categoryName))
            {
                model = entry;
                break;
            }
        }
        return model;
    }

    /**
     * Returns the offer categories.
     *
     * @return the offer categories
     */
    public List<LFOfferCategoryModel> getCategorizedOfferModels ()
    {
        return mCategorizedOfferModels;
    }

    /**
     * Returns the offer models as loaded, without any sorting.
     *
     * @return the unsorted offer models
     */
    public List<LFLocalOfferModel> getUnsortedOfferModels ()
    {
        return mOfferData != null ? mOfferData.offers : null;
    }

    /**
     * Gets the local offer search data.  If search data is not {@code null} then the
     * caller should know the search state has changed and run whatever logic is required.
     *
     * @return the search data
     */
    public OfferSearchData getOfferSearchData ()
    {
        return mOfferSearchData;
    }

    // ----------------------------
    // Protected Methods
    // ----------------------------

    /**
     * Gets the local offer manager, only requesting from {@link LMManagerFactory}.
     */
    protected LMLocalOfferManager getLocalOfferManager ()
    {
        return LMManagerFactory.getInstance ().getLocalOfferManager ();
    }

    /**
     * Gets the location manager, only requesting from {@link LMManagerFactory}.
     */
    protected LMLocationManager getLocationManager ()
    {
        return LMManagerFactory.getInstance ().getLocationManager ();
    }

    /**
     * Gets the configuration manager, only requesting from {@link LMManagerFactory}.
     */
    protected LMConfigurationManager getConfigurationManager ()
    {
        return LMManagerFactory.getInstance ().getConfigurationManager ();
    }

    /**
     * Gets the event manager, only requesting from {@link LMManagerFactory}.
     */
    protected LMEventManager getEventManager ()
    {
        return LMManagerFactory.getInstance().getEventManager ();
    }

    /**
     * Reviews the location manager's data to determine if our local offers can be refreshed.
     * If no refresh from the server is required, the method will still inform
     * the delegate of the situation so that the UI can properly refresh.
     * <p/>
     * Otherwise a load of offers for the new location is started, or the delegate is
     * informed that the location or the load failed.
     *
     * @param event data as posted from the interested {@link LMEventManager.LMEventListener#onEvent(String, Map)}
     *
     * @see {@link #startModelUpdate()}
     */
    protected void handleLocationDidChange (Map< String, Object > event)
    {
        LMLocationManager locMgr = getLocationManager();
        LMLocationManager.LMLocationData locationData = locMgr.getLastKnownLocation();
        LFAddressModel locationAddress = locationData.getAddressModel();
        LFAddressModel offerAddress = (mOfferData == null) ? null : mOfferData.address;

        // Location freshness is not checked here, unlike in startModelUpdate, because the event
        // itself reports the new location.
        boolean couponOffersIsFresh = isOfferDataFresh();
        boolean distanceCloseEnough = LBLocationUtils.addressesCloseEnough (offerAddress, locationAddress);

        /*
         * The event has been received we had a change request but we are here:
         *   1. We have offers that are current
         *   2. We have offers and are within an acceptable distance of the changed distance
         *
         * So we are all done!
         */
        if (distanceCloseEnough && couponOffersIsFresh)
        {
            // Let the user know that nothing has changed
            informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
        }
        /*
         * Regardless of the situation here, we are in "refresh" mode:
         *  1. We may have offers but we are too far away
         *  2. We may have stale offers
         *  3. We don't have offers at all
         */
        else
        {
            // If we know where we are, we can get us some coupons
            if (locationAddress != null)
            {
                // Without a delegate, this and the other inform calls do nothing.
                if (startLoadingCouponsForAddress (locationAddress) == false)
                {
                    informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
                }
            }
            // We don't know where we are!
            else
            {
                informLocationUpdateFailed();
            }
        }
    }

    /**
     * Determine if we have some offers and inform the delegate that we recognize{@link LMLocationManager}'s problem, when possible.
     *
     * @param event data as posted from the interested {@link LMEventManager.LMEventListener#onEvent(String, Map)}
     *
     * @see {@link #startModelUpdate()}
     */
    protected void handleLocationDidFail (Map<String, Object> event)
    {
        boolean couponOffersIsFresh = isOfferDataFresh();

        // If the manager has fresh data, change location request is no biggie!
        if (couponOffersIsFresh)
        {
            // Let the user know that nothing has changed
            informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
        }
        else
        {
            // When offers are fresh, the reason is never read.
            Integer reason = (Integer) event.get("LMLocationManager.key.reason");

            // 2: location request failed, 1: location request timed out
            if (reason == 2)
            {
                informLocationUpdateFailed();
            }
            else if (reason == 1)
            {
                informLocationTimeOut();
            }
        }
    }

    /**
     * Take the new offers and inform the delegate.
     *
     * @param event data as posted from the interested {@link LMEventManager.LMEventListener#onEvent(String, Map)}
     */
    protected void handleOffersLoaded (Map<String, Object> event)
    {
        LMLocalOfferManager.OfferData offerData = (LMLocalOfferManager.OfferData) event.get("event.local.offers.data.key.offer.data");

        // A missing or empty payload keeps the previous model and is reported as not updated,
        // never as an update.
        if (offerData != null && CollectionUtils.isEmpty(offerData.offers) == false)
        {
            updateOfferModelsWithOfferData (offerData);

            if (mDelegate != null)
            {
                mDelegate.onOffersUpdated (this);
            }
        }
        else
        {
            LFLog.e ("LBLocalDataBroker", "No offers in payload.");

            informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError.UNKNOWN);
        }
    }

    /**
     * Take the failure and inform the delegate.  There's really not much to do in the way of environment.
     *
     * @param event data as posted from the interested {@link LMEventManager.LMEventListener#onEvent(String, Map)}
     */
    protected void handleLoadOffersFailed (Map<String, Object> event)
    {
        // The error is passed to the delegate exactly as the event carried it.
        LMLocalOfferManager.LMLocalOfferManagerError error = (LMLocalOfferManager.LMLocalOfferManagerError) event.get("event.local.offers.data.key.error");
        informOfferNotUpdated (error);
    }

    protected void handleOfferSearchCompleted (Map<String, Object> event)
    {
        List< LFOfferCategoryModel > categorizedOffers = null;
        Object offerObject = event.get ("event.local.offers.data.key.offer.data");
        if (offerObject != null)
        {
            if (offerObject instanceof LMLocalOfferManager.OfferData)
            {
                LMLocalOfferManager.OfferData offerData = (LMLocalOfferManager.OfferData) offerObject;
                // Search results are grouped by category only. The main list instead uses
                // sortByProductSummaryFromCategoryOfferModels.
                categorizedOffers = LFOfferUtils.sortByCategoryFromOfferModels (offerData.offers);
            }
            else
            {
                LFLog.assertFail ("LBLocalDataBroker", "Incorrect instance type: " + offerObject.getClass().getSimpleName());
            }
        }

        String searchedTerm = (String) event.get("event.local.offers.data.key.search.term");
        // Stored before the listener runs, so getOfferSearchData already returns it inside the
        // callback. It is stored even when no listener is set.
        mOfferSearchData = new OfferSearchData (categorizedOffers, searchedTerm);

        // Inform listener if we have one.
        if (mOfferSearchListener != null)
        {
            mOfferSearchListener.onOfferSearchCompleted (this, mOfferSearchData);
        }
        else
        {
            LFLog.assertFail ("LBLocalDataBroker", "Offer search listener is null");
        }
    }

    /**
     * Will start the offer search process.
     *
     * @param searchText the text to search for
     * @return {@code true} if the search has started or {@code false} if the search has not
     * started.
     */
    public boolean startSearchWithText (String searchText)
    {
        LMLocalOfferManager localOfferManager = getLocalOfferManager();
        boolean didSearch = localOfferManager.searchOffers (searchText);

        if (didSearch == false)
        {
            LFLog.d ("LBLocalDataBroker", "Could not load offers search " + searchText);
        }

        return didSearch;
    }

    /**
     * Removes any existing search data.
     */
    public void clearSearch ()
    {
        mOfferSearchData = null;
    }

    /**
     * Does the hard work of making the client request.  If successful, the manager
     * will return with a message.  Listeners are alerted via events.
     *
     * @param locationAddress where we need to pull down local coupons
     */
    protected boolean startLoadingCouponsForAddress (LFAddressModel locationAddress)
    {
        // Throws before any load is attempted. Both callers check for a null address first.
        Validate.notNull (locationAddress, "Need a valid address to load Local Offers!");
        LMLocalOfferManager cm = getLocalOfferManager();
        boolean loadStarted = cm.loadOffers (locationAddress);

        if (loadStarted == false)
        {
            LFLog.e ("LBLocalDataBroker", "Could not load local offers for location: " + locationAddress);
        }

        return loadStarted;
    }

    /**
     * Checks the state of the manager to determine if we have a fresh set of offers.
     *
     * @return {@code true} {@link #mOfferData} is fresh and usable
     */
    protected boolean isOfferDataFresh ()
    {
        boolean isFresh = false;

        if (mOfferData != null && mOfferData.cacheDate != null)
        {
            // Example: cached 60,000 ms ago with an interval of 300,000 gives fresh; cached
            // 400,000 ms ago gives stale.
            long timeElapsed = System.currentTimeMillis () - mOfferData.cacheDate.getTime ();
            int interval = getConfigurationManager().getIntValueForKey (LBConfigKeys.CONFIG_KEY_LOCAL_GALLERY_OFFER_RELOAD_INTERVAL);

            // Inclusive, so an age exactly equal to the interval still counts as fresh.
            if (timeElapsed <= interval)
            {
                isFresh = true;
            }
        }

        return isFresh;
    }

    /**
     * Refreshes the internal state of the offer models.
     *
     * @param offerData the new offers
     */
    protected void updateOfferModelsWithOfferData (LMLocalOfferManager.OfferData offerData)
    {
        if (offerData != null && CollectionUtils.isEmpty (offerData.offers) == false)
        {
            // Null or empty data never replaces existing offers, so a failed refresh keeps showing
            // the previous set.
            mOfferData = offerData;
            mCategorizedOfferModels = LFOfferUtils.sortByProductSummaryFromCategoryOfferModels (mOfferData.offers);
        }
    }

    protected void informOfferNotUpdated (LMLocalOfferManager.LMLocalOfferManagerError error)
    {
        if (mDelegate != null)
        {
            mDelegate.onOffersNotUpdated (this, error);
        }
    }

    protected void informLocationUpdateFailed ()
    {
        if (mDelegate != null)
        {
            mDelegate.onLocationUpdateFailed (this);
        }
    }

    protected void informLocationTimeOut ()
    {
        if (mDelegate != null)
        {
            mDelegate.onLocationTimeOut (this);
        }
    }

    // ----------------------------
    // Inner Classes
    // ----------------------------

    /**
     * Listens to location changes so that we can load coupons near the new location.
     */
    private class LocationChangeListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent (String s, Map<String, Object> stringObjectMap)
        {
            // Unboxes the event type. Types other than 1 and 2 fall through with no action.
            int type = (Integer) stringObjectMap.get("LMLocationManager.key");
            // 1: location changed, 2: location request failed
            switch (type)
            {
                case 1:
                    handleLocationDidChange(stringObjectMap);
                    break;

                case 2:
                    handleLocationDidFail(stringObjectMap);
                    break;
            }
        }
    }

    /**
     * Sticky method to handle the result of a successful local offers data load.
     */
    private class OffersLoadedListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent (String s, Map<String, Object> stringObjectMap)
        {
            // Registered only while a delegate is set, so loads that complete after
            // setDelegate(null) are not seen.
            handleOffersLoaded (stringObjectMap);
        }
    }

    /**
     * Sticky method to handle the result of a failed a local offers data load.
     */
    private class LoadOffersFailedListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent (String s, Map<String, Object> stringObjectMap)
        {
            handleLoadOffersFailed (stringObjectMap);
        }
    }

    /**
     * Forwards the completion of an offer search.
     */
    private class OfferSearchCompletedListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent (String s, Map<String, Object> stringObjectMap)
        {
            handleOfferSearchCompleted (stringObjectMap);
        }
    }
}
