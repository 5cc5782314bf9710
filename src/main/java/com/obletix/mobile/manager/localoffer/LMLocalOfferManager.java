/*
 * Fetches, caches, details, searches and reports geo-targeted local offers. loadOffers builds an
 * LMLocalOffersLoader for an address and hands it to the network queue. On success, its listener
 * sorts and renormalizes the ranks, replaces the cached rows through the database helper, saves
 * the address in app settings and posts EVENT_OFFERS_LOADED. Per-offer detail loaders are tracked
 * in a map keyed by offer ID until their listener removes them. retrieveOffers reads the cache
 * back on the caller's thread, while searchOffers runs a full-text query in a background task and
 * posts the results as an event.
 */
package com.obletix.mobile.manager.localoffer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.foundation.util.LFValidate;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a single reference for the offer list loader but any number of detail loaders, one per
 * offer ID. The public load, cancel and status methods are synchronized on this instance.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class LMLocalOfferManager {

    // Key used to save the address used to load the local offers in the App Settings
    protected static final String SETTING_LOCAL_OFFERS_ADDRESS = "LMLocalOfferManager.setting.localOffersAddress";

    // Event names posted through the event manager; the EVENT_DATA_KEY_ constants below are the
    // keys of the map posted with each event.
    public static final String EVENT_OFFERS_LOADED = "event.local.offers.loaded";
    public static final String EVENT_OFFERS_LOAD_FAILED = "event.local.offers.load.failed";
    public static final String EVENT_OFFERS_DETAIL_LOAD_FAILED = "event.local.offer.detail.load.failed";
    public static final String EVENT_OFFERS_SEARCH = "event.local.offer.search";
    public static final String EVENT_OFFER_DETAIL_LOADED = "event.local.offer.detail.loaded";
    // For list failures this key carries an LMLocalOfferManagerError, but for detail failures it
    // carries the raw LFError.
    public static final String EVENT_DATA_KEY_ERROR = "event.local.offers.data.key.error";
    // Carries an OfferData both for EVENT_OFFERS_LOADED and for EVENT_OFFERS_SEARCH.
    public static final String EVENT_DATA_KEY_OFFER_DATA = "event.local.offers.data.key.offer.data";
    // Carries the LFLocalOfferModel both when details load and when they fail.
    public static final String EVENT_DATA_KEY_OFFER_DETAIL = "event.local.offer.detail.data.key.offer";
    public static final String EVENT_DATA_KEY_ADDRESS = "event.local.offers.data.address";
    public static final String EVENT_DATA_KEY_SEARCH_TERM = "event.local.offers.data.key.search.term";

    protected LMNetQueueManager mNetQueueManager;
    protected LMEventManager mEventManager;
    protected LMAppSettingsManager mAppSettingsManager;
    protected LMDatabaseStorageManager mDatabaseStorageManager;
    protected LMConfigurationManager mConfigurationManager;
    protected LMLocationManager mLocationManager;
    protected LMDeviceManager mDeviceManager;
    protected LMApplicationManager mApplicationManager;
    protected LocalOffersLoaderListener mLocalOffersLoaderListener;
    protected LocalOfferGetAdditionalOfferInfoLoaderListener mLocalOfferGetAdditionalInfoLoaderListener;
    // The list loader last started; set to null by cancelLoadOffers and by either list listener
    // callback.
    protected LMLocalOffersLoader mCPRLocalOffersLoader;
    // Detail loaders keyed by offer ID. An entry's presence is all that isLoadingOfferDetails
    // checks, so each entry must be removed on failure, cancel, refused enqueue or a matching
    // success.
    protected Map<String, LMLocalOfferGetAdditionalOfferInfoLoader> mAdditionalOfferInfoLoaders;
    protected LMLocalOfferManagerDatabaseHelper mDatabaseHelper;

    // Errors posted with EVENT_OFFERS_LOAD_FAILED, produced by mapLocalOffersLoaderError from the
    // loader's error payload.
    public static enum LMLocalOfferManagerError {
        UNKNOWN,
        INVALID_ZIPCODE,
    }

    // All eight collaborators must be non-null, or commons-lang Validate throws
    // IllegalArgumentException. The database helper comes from the protected createDatabaseHelper
    // and must be non-null too.
    public LMLocalOfferManager(LMNetQueueManager netQueueManager,
                               LMEventManager eventManager,
                               LMAppSettingsManager appSettingsManager,
                               LMDatabaseStorageManager databaseStorageManager,
                               LMConfigurationManager configurationManager,
                               LMLocationManager locationManager,
                               LMDeviceManager deviceManager,
                               LMApplicationManager applicationManager) {
        Validate.notNull(netQueueManager);
        Validate.notNull(eventManager);
        Validate.notNull(databaseStorageManager);
        Validate.notNull(configurationManager);
        Validate.notNull(appSettingsManager);
        Validate.notNull(locationManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDatabaseStorageManager = databaseStorageManager;
        mConfigurationManager = configurationManager;
        mAppSettingsManager = appSettingsManager;
        mLocationManager = locationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;

        mLocalOffersLoaderListener = new LocalOffersLoaderListener();
        mLocalOfferGetAdditionalInfoLoaderListener = new LocalOfferGetAdditionalOfferInfoLoaderListener();
        mAdditionalOfferInfoLoaders = new HashMap<String, LMLocalOfferGetAdditionalOfferInfoLoader>();

        // Runs after mDatabaseStorageManager is assigned, because the helper is built from it.
        mDatabaseHelper = createDatabaseHelper(mDatabaseStorageManager);
        Validate.notNull(mDatabaseHelper);
    }

    // Uses the address of the last known location. It returns false and logs an assertion failure
    // when there is no location or no address; otherwise it returns the result of
    // loadOffers(address).
    public synchronized boolean loadOffers() {
        boolean success = false;

        LMLocationManager.LMLocationData locationData = mLocationManager.getLastKnownLocation();
        if(locationData != null &&
                locationData.getAddressModel() != null) {
            LFAddressModel address = locationData.getAddressModel();
            success = loadOffers(address);
        } else {
            LFLog.assertFail("LFLocalOffers", "no address provided by location manager last known location");
        }

        return success;
    }

    // Returns true when a request was enqueued, or when a load for the same non-empty postal code
    // is already running. Example: with a load for 12345 running, a call for 12345 returns true
    // and starts nothing new, while a call for 54321 or with an empty postal code returns false.
    public synchronized boolean loadOffers(LFAddressModel address) {

        boolean success = false;

        // A null address throws IllegalArgumentException. An empty postal code skips the
        // five-digit check entirely.
        Validate.notNull(address, "address must be supplied");
        if(!TextUtils.isEmpty(address.getPostalCode())) {
            LFValidate.is5DigitZipCode(address.getPostalCode());
        }

        if (isLoaderInProgress(mCPRLocalOffersLoader)) {
            // A load is already running. Report success only if it is for the same postal code;
            //  otherwise the new request is not started.
            LFAddressModel loaderAddress = (LFAddressModel)mCPRLocalOffersLoader.getLoaderContext();
            if (loaderAddress != null &&
                    !TextUtils.isEmpty(loaderAddress.getPostalCode()) &&
                    !TextUtils.isEmpty(address.getPostalCode()) &&
                    loaderAddress.getPostalCode().equals(address.getPostalCode())) {
                success = true;
            }
            else {
                LFLog.d("LFLocalOffers", "Local offers loader is already in progress.");
            }
        } else {
            // Kick off a loader to fetch the new coupon offers
            mCPRLocalOffersLoader = setupLocalOffersLoader();
            // The address is stored as the loader context so that both listener callbacks can read
            // back the address the request used.
            mCPRLocalOffersLoader.setLoaderContext(address);
            // If the request cannot be formed, nothing is enqueued and false is returned. The new
            // loader stays in the field until the next call replaces it.
            success = mCPRLocalOffersLoader.formOffersRequest(3,
                    address.getPostalCode(),
                    address.getLocation(),
                    LMCPROffersLoader.OfferScope.GEO_TARGETED);

            if (success) {
                // Queued at HIGH priority; the queue's acceptance becomes the return value.
                success = mNetQueueManager.enqueueForLoader(mCPRLocalOffersLoader,
                        LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
            }
        }

        return success;
    }

    // Cancels the running fetch and drops the reference, so a later loadOffers builds a new
    // loader. Does nothing when no loader is held.
    public synchronized void cancelLoadOffers() {
        if(mCPRLocalOffersLoader != null) {
            mCPRLocalOffersLoader.cancelFetch();
            mCPRLocalOffersLoader = null;
        }
    }

    // False when no loader is held or when the held loader reports that it is not fetching.
    public synchronized boolean isLoadingOffers() {
        return isLoaderInProgress(mCPRLocalOffersLoader);
    }

    // Returns false and only logs when the model is null, its offer ID is empty, or a detail
    // loader is already registered for that ID. Otherwise it returns whether the request was both
    // formed and enqueued.
    public synchronized boolean loadOfferDetails(LFLocalOfferModel localOfferModel) {
        boolean success = false;

        if(localOfferModel == null) {
            LFLog.d("LFLocalOffers", "<localOfferModel> cannot be empty");
        } else if (TextUtils.isEmpty(localOfferModel.getOfferId())) {
            LFLog.d("LFLocalOffers", "loadOfferDetails localOfferModel.getOfferId() should not be empty");
        } else if (isLoadingOfferDetails(localOfferModel)){
            LFLog.d("LFLocalOffers", "Local offers loader is already in progress.");
        } else {
            LMLocalOfferGetAdditionalOfferInfoLoader additionalOfferInfoLoader = setupLocalOfferGetAdditionalOfferInfoLoader();
            additionalOfferInfoLoader.setLoaderContext(localOfferModel);
            success = additionalOfferInfoLoader.formGetAdditionalInfoRequest(localOfferModel);
            if(success) {
                // The loader is registered before enqueueing and removed again if the queue
                // refuses it. As a result, the map only keeps loaders that were actually queued.
                mAdditionalOfferInfoLoaders.put(localOfferModel.getOfferId(), additionalOfferInfoLoader);
                success = mNetQueueManager.enqueueForLoader(additionalOfferInfoLoader,
                        LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                if(!success) {
                    mAdditionalOfferInfoLoaders.remove(localOfferModel.getOfferId());
                }
            }
        }

        return success;
    }

    // Checks only whether a loader is registered for the model's offer ID, not whether that loader
    // is still fetching.
    public synchronized boolean isLoadingOfferDetails(LFLocalOfferModel localOfferModel) {
        return mAdditionalOfferInfoLoaders.get(localOfferModel.getOfferId()) != null;
    }

    // Throws IllegalArgumentException for a null model or an empty offer ID. An ID with no
    // registered loader is ignored.
    public synchronized void cancelLoadingOfferDetails(LFLocalOfferModel localOfferModel) {
        Validate.notNull(localOfferModel, "Local offer model should not be null!");
        Validate.notEmpty(localOfferModel.getOfferId(), "Local Offer Offer Id should not be empty!");

        LMLocalOfferGetAdditionalOfferInfoLoader additionalOfferInfoLoader = mAdditionalOfferInfoLoaders.get(localOfferModel.getOfferId());
        if(additionalOfferInfoLoader != null) {
            additionalOfferInfoLoader.cancelFetch();
            mAdditionalOfferInfoLoaders.remove(localOfferModel.getOfferId());
        }
    }

    // Builds OfferData from the cached offers, the offers table's last modification time and the
    // address saved by the last successful load. Returns null if any of the three is missing.
    // Passes a null category name and runs on the caller's thread.
    public OfferData retrieveOffers() {
        OfferData data = null;
        List<LFLocalOfferModel> persistedOffers = mDatabaseHelper.getPersistedOffers(null);
        if(persistedOffers != null) {

            // Offer data is only returned when both the last database write date and the
            // stored address are available.
            Date dbWriteDate = mDatabaseHelper.getLastLocalOffersDatabaseWrite();
            String serializedAddressStr = mAppSettingsManager.getStringValueForKey(SETTING_LOCAL_OFFERS_ADDRESS);
            // The stored address is written only by LocalOffersLoaderListener.onLoaderSuccess.
            LFAddressModel address = LFAddressModel.deserialize(serializedAddressStr, LFAddressModel.class);

            if(dbWriteDate != null && address != null) {
                data = new OfferData(persistedOffers,
                        dbWriteDate,
                        address);
            }
        }
        return data;
    }


    /**
     * Performs a search on the locally persisted offers
     * @param searchTerm the text to search the persisted offers for
     * @return true if the search was started, false if the search was not started
     */
    public boolean searchOffers(String searchTerm) {
        boolean searchStarted = false;
        // Null, empty and whitespace-only terms are rejected, so "  " returns false. The untrimmed
        // term is what gets searched.
        if(!TextUtils.isEmpty(searchTerm) && !TextUtils.isEmpty(searchTerm.trim())) {
            // Search is asynchronous. A notification will indicate results of a search
            LFAsyncTask<String> searchTask = new LFAsyncTask<String>(createOfferSearchAsyncTask(searchTerm));
            // An empty parameter array is passed because the term is already held by the wrapped
            // OfferSearchAsyncTask.
            searchTask.execute(new String[0]);
            searchStarted = true;
        }
        return searchStarted;
    }

    // Each call builds a new loader wired to the shared list listener; loaders are never reused.
    protected LMLocalOffersLoader setupLocalOffersLoader() {
        LMLocalOffersLoader couponAdditionalInfoOffersLoader = new LMLocalOffersLoader(mConfigurationManager,
                                                                                     mDeviceManager,
                                                                                     mApplicationManager);
        couponAdditionalInfoOffersLoader.setListener(mLocalOffersLoaderListener);
        return couponAdditionalInfoOffersLoader;
    }
    
    // Each call builds a new detail loader. All of them share one listener, which tells them apart
    // by their loader context.
    protected LMLocalOfferGetAdditionalOfferInfoLoader setupLocalOfferGetAdditionalOfferInfoLoader() {
        LMLocalOfferGetAdditionalOfferInfoLoader getOfferDetailsLoader = new LMLocalOfferGetAdditionalOfferInfoLoader(mConfigurationManager,
                                                                                                                     mDeviceManager,
                                                                                                                     mApplicationManager);
        getOfferDetailsLoader.setListener(mLocalOfferGetAdditionalInfoLoaderListener);
        return getOfferDetailsLoader;
    }

    ///////////////////////////////////
    // Offer Loader Listener
    ///////////////////////////////////

    protected class LocalOffersLoaderListener implements LFLoader.LFLoaderListener<List<LFLocalOfferModel>> {

        /**
         * Order matters: the offers are written before cacheDate is read, so the posted date is
         * that of this write. The return values of the sort and normalize calls are ignored, so
         * they act on the list itself, and the database and the event see the same order.
         */
        @Override
        public void onLoaderSuccess(LFLoader<List<LFLocalOfferModel>> loader, List<LFLocalOfferModel> result) {
            // Persist these offers to the database
            LFAddressModel address = (LFAddressModel)loader.getLoaderContext();
            // Store the address that was used to get the offers
            mAppSettingsManager.setValueForKey(SETTING_LOCAL_OFFERS_ADDRESS, address.serialize());

            // Normalize the ranks
            LFOfferUtils.sortByRank(result);
            LFOfferUtils.normalizeRank(result);
            mDatabaseHelper.replacePersistedOffers(result);
            Date cacheDate = mDatabaseHelper.getLastLocalOffersDatabaseWrite();

            OfferData offerData = new OfferData(result, cacheDate, address);

            mEventManager.post(EVENT_OFFERS_LOADED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFER_DATA}, new Object[]{offerData}));
            // Clearing the field makes isLoadingOffers report false and lets the next loadOffers
            // build a fresh loader.
            mCPRLocalOffersLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFLocalOfferModel>> loader, LFError error) {
            // Offers loading has failed. Map the loader error and notify with the address
            //  that was used for the request.
            LFAddressModel address = (LFAddressModel)loader.getLoaderContext();
            // The posted error is the mapped enum, together with the address the request used.
            LMLocalOfferManagerError mappedError = mapLocalOffersLoaderError(error);
            mEventManager.post(EVENT_OFFERS_LOAD_FAILED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR,
                            EVENT_DATA_KEY_ADDRESS}, new Object[]{mappedError, address}));
            mCPRLocalOffersLoader = null;
        }
    }

    // Returns INVALID_ZIPCODE only when the error's payload is exactly the loader's
    // INVALID_ZIPCODE constant, which LMLocalOffersLoader.postProcessData sets. A null error or
    // any other payload gives UNKNOWN.
    protected LMLocalOfferManagerError mapLocalOffersLoaderError(LFError error) {
        LMLocalOfferManagerError mappedError = LMLocalOfferManagerError.UNKNOWN;

        if (error != null) {
            Object errorPayload = error.getPayload();
            if (errorPayload == LMLocalOffersLoader.LMLocalOffersLoaderError.INVALID_ZIPCODE) {
                mappedError = LMLocalOfferManagerError.INVALID_ZIPCODE;
            }
        }

        return mappedError;
    }

    ////////////////////////////////////////////////////
    // Additional Offer Info Loader Listener
    ////////////////////////////////////////////////////

    protected class LocalOfferGetAdditionalOfferInfoLoaderListener implements LFLoader.LFLoaderListener<LFLocalOfferModel> {

        @Override
        public void onLoaderSuccess(LFLoader<LFLocalOfferModel> loader, LFLocalOfferModel result) {
            // The context is the model given to loadOfferDetails. On a mismatch only the assertion
            // is logged: nothing is stored, no event is posted and the map entry is kept.
            LFLocalOfferModel offerModel = (LFLocalOfferModel)loader.getLoaderContext();

            // Comparing for identity, as these two objects should be the exact same instance
            if(offerModel != result) {
                LFLog.assertFail("LFLocalOffers", "Local Offer Returned is not the same as passed in!");
            } else {
                // Updates only this offer's row instead of replacing the whole table.
                mDatabaseHelper.replacePersistedOffer(result);

                mEventManager.post(EVENT_OFFER_DETAIL_LOADED,
                        LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFER_DETAIL}, new Object[]{result}));
                mAdditionalOfferInfoLoaders.remove(result.getOfferId());
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<LFLocalOfferModel> loader, LFError error) {
            LFLocalOfferModel offerModel = (LFLocalOfferModel)loader.getLoaderContext();

            // Unlike list failures, detail failures post the raw LFError without mapping it.
            mEventManager.post(EVENT_OFFERS_DETAIL_LOAD_FAILED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR,
                            EVENT_DATA_KEY_OFFER_DETAIL}, new Object[]{error, offerModel}));
            // Removing the entry lets loadOfferDetails be called again for the same offer.
            mAdditionalOfferInfoLoaders.remove(offerModel.getOfferId());
        }
    }

    // Static, so it holds no reference to the manager and gets its collaborators explicitly.
    // doInBackground queries off the main thread, and onPostExecute, which AsyncTask runs on the
    // main thread, posts the results.
    public static class OfferSearchAsyncTask extends AsyncTask<String, Void, List<LFLocalOfferModel>> {

        private LMLocalOfferManagerDatabaseHelper mDatabaseHelper;
        private LMEventManager mEventManager;
        private LMAppSettingsManager mAppSettingsManager;
        private String mSearchTerm;

        public OfferSearchAsyncTask(LMLocalOfferManagerDatabaseHelper databaseHelper,
                                    LMEventManager eventManager,
                                    LMAppSettingsManager appSettingsManager,
                                    String searchTerm) {

            this.mDatabaseHelper = databaseHelper;
            this.mEventManager = eventManager;
            this.mAppSettingsManager = appSettingsManager;
            this.mSearchTerm = searchTerm;
        }

        @Override
        protected List<LFLocalOfferModel> doInBackground(String... params) {
            List<LFLocalOfferModel> offers;

            // The term comes from the field; the varargs parameters are ignored.
            offers = mDatabaseHelper.searchPersistedOffers(mSearchTerm);

            return offers;
        }

        @Override
        protected void onPostExecute(List<LFLocalOfferModel> localOfferModels) {
            // The address and cache date are read when results are delivered, not when the query
            // ran.
            String serializedAddressStr = mAppSettingsManager.getStringValueForKey(SETTING_LOCAL_OFFERS_ADDRESS);
            LFAddressModel address = LFAddressModel.deserialize(serializedAddressStr, LFAddressModel.class);
            OfferData offerData = new OfferData(localOfferModels, mDatabaseHelper.getLastLocalOffersDatabaseWrite(), address);

            mEventManager.post(EVENT_OFFERS_SEARCH,
                    LFMapUtils.mapOf(
                            new String[]{EVENT_DATA_KEY_OFFER_DATA, EVENT_DATA_KEY_SEARCH_TERM},
                            new Object[]{offerData, mSearchTerm}));
        }
    }


    // A plain holder with public mutable fields; the list is kept as the given reference.
    public static class OfferData {
        public List<LFLocalOfferModel> offers;
        public Date cacheDate;
        public LFAddressModel address;

        public OfferData(List<LFLocalOfferModel> offers,
                         Date cacheDate,
                         LFAddressModel address) {
            this.offers = offers;
            this.cacheDate = cacheDate;
            this.address = address;
        }

    }

    //////////////////////////////////////
    //  Protected methods
    //////////////////////////////////////

    protected boolean isLoaderInProgress(LFLoader loader) {
        // A null loader counts as not in progress.
        return (loader == null) ? false : loader.isFetching();
    }

    // Called once by the constructor, which requires a non-null result.
    protected LMLocalOfferManagerDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        return new LMLocalOfferManagerDatabaseHelper(databaseStorageManager);
    }

    // A fresh task is built for each search, because an AsyncTask instance can be executed only
    // once.
    protected OfferSearchAsyncTask createOfferSearchAsyncTask(String searchTerm) {
        return new OfferSearchAsyncTask(mDatabaseHelper,
                mEventManager,
                mAppSettingsManager,
                searchTerm);
    }

}
