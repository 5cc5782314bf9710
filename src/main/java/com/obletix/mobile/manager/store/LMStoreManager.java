/*
 * Runs two kinds of load through LMNetQueueManager and reports results as LMEventManager events.
 * The venue search is single: loadStores refuses to start while mStoreLoader is set, and this
 * manager's own callbacks replace the persisted stores for the requested categories and post
 * EVENT_STORES_LOADED or EVENT_STORES_LOAD_FAILED before clearing it. Nearby-store offer loads can
 * run side by side, one per distinct LMNearbyStoresData, tracked in
 * mNearbyStoresLoadersInProgress; NearbyStoresLoaderListener removes the entry and posts the
 * nearby events carrying that data. Both mStoreLoader and the map are guarded by this manager's
 * monitor.
 */
package com.obletix.mobile.manager.store;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;
import com.obletix.mobile.manager.store.foursquare.LMFourSquareVenueSearchLoader;
import com.obletix.mobile.manager.store.nearby.LMGeoOffersLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Store Manager loads stores and nearby store offers, keeps the loaded stores in the database
 * and posts events with the results. The store search is limited to the categories configured
 * under CONFIG_STORE_CATEGORIES.
 */
public class LMStoreManager implements LMFourSquareVenueSearchLoader.LFFourSquareLoaderListener {

    /**
     * Event Types
     */
    public static final String EVENT_STORES_LOADED = "event_stores_loaded";
    public static final String EVENT_STORES_LOAD_FAILED = "event_stores_load_failed";
    /**
     * Event Data Keys for EVENT_STORES_LOADED
     */
    public static final String EVENT_DATA_KEY_STORES = "event_data_key_stores";
    /**
     * Nearby Stores
     */
    public static final String EVENT_NEARBY_STORES_LOADED = "event_nearby_stores_load";
    public static final String EVENT_NEARBY_STORES_LOAD_FAILED = "event_nearby_stores_load_failed";


    /**
     * Data Keys that are applicable to both EVENT_STORES_LOAD_FAILED
     * and EVENT_NEARBY_STORES_LOAD_FAILED data.
     */
    public static final String EVENT_DATA_KEY_ERROR = "event_data_key_error";
    /**
     * Nearby Stores
     */
    public static final String EVENT_DATA_KEY_STORE_OFFERS = "event_data_key_store_offers";
    /**
     * Holds the LMNearbyStoresData the load was requested with, so subscribers can tell which
     * request a result belongs to.
     */
    public static final String EVENT_DATA_KEY_NEARBY_STORES_DATA = "event_data_key_nearby_stores_data";
    /**
     * Configuration Keys
     */
    public static final String CONFIG_STORE_CATEGORIES = "config_store_categories";
    /**
     * An entry is added only after the queue accepts the loader and is removed in either
     * NearbyStoresLoaderListener callback.
     */
    protected HashMap<LMNearbyStoresData, LMGeoOffersLoader> mNearbyStoresLoadersInProgress;
    /**
     * Set while a venue search is pending; isStoresLoading reports this, and the callbacks accept
     * only this exact loader.
     */
    private LMFourSquareVenueSearchLoader mStoreLoader;
    private LMStoreManagerDatabaseHelper mDatabaseHelper;
    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMEventManager mEventManager;
    private LMDatabaseStorageManager mDatabaseStorageManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;

    /**
     * All six managers are required; a null one fails Validate with IllegalArgumentException.
     */
    public LMStoreManager(LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager,
                          LMEventManager eventManager, LMDatabaseStorageManager databaseStorageManager,
                          LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager, "Config Manager must not be null!");
        Validate.notNull(netQueueManager, "Net Queue Manager must not be null!");
        Validate.notNull(eventManager, "Event Manager must not be null!");
        Validate.notNull(databaseStorageManager, "Database Manager must not be null!");
        Validate.notNull(deviceManager, "deviceManager must not be null!");
        Validate.notNull(applicationManager, "applicationManager must not be null!");
        mConfigurationManager = configurationManager;
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDatabaseStorageManager = databaseStorageManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mNearbyStoresLoadersInProgress = new HashMap<LMNearbyStoresData, LMGeoOffersLoader>();
        // Called after the fields are assigned because the default createDatabaseHelper uses
        // mDatabaseStorageManager; an override must not return null.
        mDatabaseHelper = createDatabaseHelper();
        Validate.notNull(mDatabaseHelper);

    }

    public boolean loadStores(LFAddressModel address) {
        // Zero radius and zero limit leave the search service defaults.
        return loadStores(address, 0, 0);
    }

    /**
     * Attempts to load stores into the application.  This loader should utilize foursquare type  API interface.
     *
     * @param address     <LFAddressModel> containing at least valid Location information.
     * @param radius      - Limit the distance from the query location to return matching venues,
     *                    in meters. 0 leaves the search service default.
     * @param resultLimit number of results to return. 0 leaves the search service default.
     * @return true if loading started, false if failure
     */
    public synchronized boolean loadStores(LFAddressModel address, int radius, int resultLimit) {
        boolean started = false;
        Validate.notNull(address, "Address must not be null!");
        Validate.notNull(address.getLocation(), "Address.location must not be null!");
        // While a search is pending, returns false and starts nothing.
        if (!isStoresLoading()) {
            String categoryIds = mConfigurationManager.getStringValueForKey(CONFIG_STORE_CATEGORIES);
            // Null or empty categories log an assert failure and return false.
            if (TextUtils.isEmpty(categoryIds)) {
                LFLog.assertFail("LFStores", "You really should provide category Ids to limit Store Search!");
            } else {
                LMFourSquareVenueSearchLoader.OptionalParams params = new LMFourSquareVenueSearchLoader.OptionalParams();
                params.mRadiusMeters = radius;
                params.mResultLimit = resultLimit;
                params.mCategoryIds = categoryIds;
                // A new loader per search, with this manager as its listener.
                mStoreLoader = createFourSquareLoader();
                mStoreLoader.setListener(this);
                boolean formed = mStoreLoader.formVenueSearchRequest(address.getLocation(), params);
                // The category string goes with the loader so onLoaderSuccess replaces stores for
                // the categories actually searched, even if the configuration changes meanwhile.
                mStoreLoader.setLoaderContext(categoryIds);
                // If forming the request fails, the queue is never called.
                started = formed && mNetQueueManager.cutInLineForLoader(mStoreLoader,
                        LMNetQueueManager.LMNetQueueManagerPriority.MEDIUM);
                if (!started) {
                    // Cleared so isStoresLoading reports false and a later call can try again.
                    mStoreLoader = null;
                }
            }
        }
        return started;
    }

    public synchronized boolean isStoresLoading() {
        return mStoreLoader != null;
    }

    /**
     * True when nothing is loading or the loader accepted the cancel; false when it refused, and
     * the loader then stays tracked.
     */
    public synchronized boolean cancelLoadStores() {
        boolean cancelled = true;
        if (isStoresLoading()) {
            if (mStoreLoader.cancelFetch()) {
                mStoreLoader = null;
            } else {
                cancelled = false;
            }
        }
        return cancelled;
    }

    public Date getStoresCacheDate() {
        return mDatabaseHelper.getLastStoresDatabaseWrite();
    }

    public List<LFStoreModel> retrieveStoresFromDatabase() {
        String categories = mConfigurationManager.getStringValueForKey(CONFIG_STORE_CATEGORIES);
        // The configured list is split on commas, e.g. "a,b" becomes ["a", "b"].
        return mDatabaseHelper.getPersistedStores(TextUtils.split(categories, ","));
    }

    /**
     * Returns true if the load was queued or an identical request is already in progress; false
     * when address or priority is null or the request cannot be formed or queued. accountOptional
     * may be null.
     */
    public synchronized boolean loadNearbyStores(LFAddressModel address,
                                                 LFUserAccountModel accountOptional,
                                                 int limit,
                                                 LMStoreManagerLoadPriority priority) {
        boolean queued = false;
        if (address == null) {
            LFLog.assertFail("LFStores", "Address is required to load nearby stores.");
        } else if (priority == null) {
            LFLog.assertFail("LFStores", "Priority is required to load nearby stores.");
        } else {
            LMNearbyStoresData data = new LMNearbyStoresData(address, accountOptional, limit, priority);
            // An identical request, matched on all four fields, is not queued twice.
            if (isNearbyStoresLoading(data)) {
                LFLog.d("LFStores", "Nearby stores already loading");
                queued = true;
            } else {
                LMGeoOffersLoader loader = createNearbyStoresLoader();
                loader.setListener(new NearbyStoresLoaderListener());
                // The data object travels as loader context so the listener can remove the
                // matching map entry.
                loader.setLoaderContext(data);
                boolean formed = loader.formGeoOffersRequest(address, accountOptional, limit);
                if (!formed) {
                    LFLog.d("LFStores", "Nearby stores loader form request failed");
                } else {
                    queued = mNetQueueManager.enqueueForLoader(loader,
                            LMNetQueueManager.LMNetQueueManagerPriority.MEDIUM);
                    if (queued) {
                        // Recorded only once the queue has accepted the loader, so a failed
                        // enqueue leaves no entry behind.
                        setNearbyStoresLoading(data, loader);
                    }
                }
            }
        }
        return queued;
    }

    public synchronized boolean isNearbyStoresLoading() {
        int size = mNearbyStoresLoadersInProgress.size();
        // True while any nearby load, for any parameters, is tracked.
        return size > 0;
    }

    public synchronized boolean isNearbyStoresLoading(LFAddressModel address,
                                                      LFUserAccountModel accountOptional,
                                                      int limit,
                                                      LMStoreManagerLoadPriority priority) {
        LMNearbyStoresData data = new LMNearbyStoresData(address, accountOptional, limit, priority);
        return isNearbyStoresLoading(data);
    }

    public synchronized boolean isNearbyStoresLoading(LMNearbyStoresData data) {
        return mNearbyStoresLoadersInProgress.containsKey(data);
    }

    protected void replaceLocalStores(List<LFStoreModel> stores, String categoryIds) {
        // Same comma splitting as retrieveStoresFromDatabase, so reads and writes use matching
        // category arrays.
        String[] categories = TextUtils.split(categoryIds, ",");
        mDatabaseHelper.replacePersistedStores(stores, categories);
    }

    /**
     * Builds the key from the parameters and records it the same way loadNearbyStores does.
     */
    protected synchronized void setNearbyStoresLoading(LFAddressModel address,
                                                       LFUserAccountModel accountOptional,
                                                       int limit,
                                                       LMStoreManagerLoadPriority priority,
                                                       LMGeoOffersLoader loader) {
        LMNearbyStoresData data = new LMNearbyStoresData(address, accountOptional, limit, priority);
        setNearbyStoresLoading(data, loader);
    }

    protected synchronized void setNearbyStoresLoading(LMNearbyStoresData data, LMGeoOffersLoader loader) {
        mNearbyStoresLoadersInProgress.put(data, loader);
    }

    /**
     * These protected factories let a subclass supply its own loaders and database helper.
     */
    protected LMFourSquareVenueSearchLoader createFourSquareLoader() {
        return new LMFourSquareVenueSearchLoader(mConfigurationManager);
    }

    protected LMGeoOffersLoader createNearbyStoresLoader() {
        return new LMGeoOffersLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
    }

    protected LMStoreManagerDatabaseHelper createDatabaseHelper() {
        return new LMStoreManagerDatabaseHelper(mDatabaseStorageManager);
    }

    @Override
    public void onLoaderSuccess(LFLoader<List<LFStoreModel>> loader, List<LFStoreModel> result) {
        if (loader == null) {
            LFLog.assertFail("LFStores", "Received null loader!");
        } else if (loader != mStoreLoader) {
            LFLog.assertFail("LFStores", "Received Loader that does not match loader initiated!");
        } else {
            String categoryIds = (String) loader.getLoaderContext();
            // Stores are persisted before the event is posted.
            replaceLocalStores(result, categoryIds);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(EVENT_DATA_KEY_STORES, result);
            mEventManager.post(EVENT_STORES_LOADED, eventData);
            // Cleared last, so loadStores keeps refusing a new search while the result is still
            // being written and posted.
            synchronized (this) {
                mStoreLoader = null;
            }
        }
    }

    @Override
    public void onLoaderFailure(LFLoader<List<LFStoreModel>> loader, LFError error) {
        if (loader == null) {
            LFLog.assertFail("LFStores", "Received null loader!");
        } else if (loader != mStoreLoader) {
            LFLog.assertFail("LFStores", "Received Loader that does not match loader initiated!");
        } else {
            Map<String, Object> eventData = new HashMap<String, Object>(1);
            eventData.put(EVENT_DATA_KEY_ERROR, error);
            mEventManager.post(EVENT_STORES_LOAD_FAILED, eventData);
            synchronized (this) {
                mStoreLoader = null;
            }
        }
    }

    /**
     * One instance per nearby loader; its callbacks lock the outer manager so map updates do not
     * interleave with loadNearbyStores.
     */
    protected class NearbyStoresLoaderListener implements LFLoader.LFLoaderListener<List<LFStoreOfferModel>> {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFStoreOfferModel>> loader, List<LFStoreOfferModel> result) {
            if (loader == null) {
                LFLog.assertFail("LFStores", "Received null loader!");
            } else {
                synchronized (LMStoreManager.this) {
                    // The context set in loadNearbyStores is the map key; removing it before
                    // posting lets a subscriber start the same request again from within the
                    // event.
                    LMNearbyStoresData data = (LMNearbyStoresData) loader.getLoaderContext();
                    LMStoreManager.this.mNearbyStoresLoadersInProgress.remove(data);
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put(EVENT_DATA_KEY_STORE_OFFERS, result);
                    eventData.put(EVENT_DATA_KEY_NEARBY_STORES_DATA, data);
                    LMStoreManager.this.mEventManager.post(EVENT_NEARBY_STORES_LOADED, eventData);
                }
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFStoreOfferModel>> loader, LFError error) {
            if (loader == null) {
                LFLog.assertFail("LFStores", "Received null loader!");
            } else {
                synchronized (LMStoreManager.this) {
                    LMNearbyStoresData data = (LMNearbyStoresData) loader.getLoaderContext();
                    LMStoreManager.this.mNearbyStoresLoadersInProgress.remove(data);
                    // The failure event carries both the error and the request data.
                    Map<String, Object> eventData = new HashMap<String, Object>(1);
                    eventData.put(EVENT_DATA_KEY_ERROR, error);
                    eventData.put(EVENT_DATA_KEY_NEARBY_STORES_DATA, data);
                    LMStoreManager.this.mEventManager.post(EVENT_NEARBY_STORES_LOAD_FAILED, eventData);
                }
            }
        }
    }
}
