/*
 * Loads the best offers from the network, stores them, and returns them from storage along with
 * the time they were written. loadBestOffers creates a loader, forms its request and queues it at
 * high priority; while the held loader is still fetching, further calls start nothing. On success
 * the listener replaces the stored offers, reads the table's write time as the cache date and
 * posts a loaded event; on failure it posts a failed event carrying the error; both clear the held
 * loader. retrieveBestOffers reads the unexpired stored offers without touching the network.
 */
package com.obletix.mobile.manager.offers.mix;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFMapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.offers.mix.loader.binding.LMMixOfferBestOfferLoader;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LMMixOfferManager {
    public static final String EVENT_BEST_OFFERS_LOADED = "event.mix.best.offers.loaded";
    public static final String EVENT_LOAD_BEST_OFFERS_FAILED = "event.mix.best.offers.load.failed";

    public static final String EVENT_DATA_KEY_BEST_OFFERS_DATA = "event.mix.data.key.best.offers.data";
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.mix.data.key.error.info";

    private final LMConfigurationManager mConfigurationManager;
    private final LMDeviceManager mDeviceManager;
    private final LMApplicationManager mApplicationManager;
    private final LMNetQueueManager mNetQueueManager;
    private final LMEventManager mEventManager;
    LMMixOfferDatabaseHelper mDatabaseHelper;

    /**
     * The loader of the request in flight, or null; set by loadBestOffers and cleared by both
     * listener callbacks and by cancelLoadBestOffers.
     */
    LMMixOfferBestOfferLoader mBestOffersLoader;

    /**
     * Pairs the offers with the time the offers table was last written; it is posted with the
     * loaded event and returned by retrieveBestOffers.
     */
    public static class BestOffersData {
        public final List<LFBaseOfferModel> offers;
        public final Date cacheDate;

        public BestOffersData(List<LFBaseOfferModel> offers, Date cacheDate) {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    protected class LoadBestOffersListener implements LFLoader.LFLoaderListener<List<LFBaseOfferModel>> {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFBaseOfferModel>> loader,
                                    List<LFBaseOfferModel> bestOffers) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFMixOffer", "LoadBestOffersListener success");
            }
            // Storage is replaced before the event is posted, so a receiver that calls
            // retrieveBestOffers sees the new rows.
            if (!mDatabaseHelper.replaceBestOffers(bestOffers)) {
                LFLog.assertFail("LFMixOffer", "Unable to replace persisted best offers");
            }
            // Read after the replace so that the cache date reflects this write; a null date is
            // asserted on but still placed in the data.
            Date cacheDate = mDatabaseHelper.getLastBestOffersWrite();
            if (cacheDate == null) {
                LFLog.assertFail("LFMixOffer", "LoadBestOffersListener db helper no last write date");
            }
            BestOffersData data = new BestOffersData(bestOffers, cacheDate);
            final Map<String, Object> params = LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_BEST_OFFERS_DATA },
                    new Object[]{data});
            mEventManager.post(EVENT_BEST_OFFERS_LOADED, params);
            // Releases the finished loader so that the next loadBestOffers creates a new one.
            mBestOffersLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFBaseOfferModel>> loader, LFError error) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFMixOffer", "LoadBestOffersListener failure");
            }
            final Map<String, Object> params = LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_ERROR_INFO },
                    new Object[]{error});
            mEventManager.post(EVENT_LOAD_BEST_OFFERS_FAILED, params);
            mBestOffersLoader = null;
        }
    }

    public LMMixOfferManager(LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager,
                             LMEventManager eventManager, LMDatabaseStorageManager databaseStorageManager,
                             LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(eventManager);
        Validate.notNull(databaseStorageManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDatabaseHelper = createDatabaseHelper(databaseStorageManager);
    }

    public boolean loadBestOffers() {
        LFLog.v("LFMixOffer", "loadBestOffers called");

        boolean enqueued = false;

        // A held loader that has stopped fetching does not block; a new loader replaces it.
        if (isLoadingBestOffers()) {
            LFLog.d("LFMixOffer", "loadBestOffers already in progress");
        } else {
            mBestOffersLoader = createBestOfferLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
            mBestOffersLoader.setListener(new LoadBestOffersListener());
            // Forming the request can fail before anything is queued, and enqueued then holds that
            // result.
            enqueued = mBestOffersLoader.formBestOfferRequest();

            if (!enqueued) {
                // Dropped on each failure so that no half-set loader is kept and the next call
                // starts fresh.
                mBestOffersLoader = null;
                LFLog.d("LFMixOffer", "loadBestOffers form request failed");
            } else {
                enqueued = mNetQueueManager.enqueueForLoader(mBestOffersLoader,
                        LMNetQueueManager.LMNetQueueManagerPriority.HIGH);

                if (!enqueued) {
                    mBestOffersLoader = null;
                    LFLog.d("LFMixOffer", "loadBestOffers queue failed");
                }
            }
        }
        // True only when a new request was formed and queued; false also when a load was already
        // in progress.
        return enqueued;
    }

    public boolean isLoadingBestOffers() {
        LFLog.v("LFMixOffer", "isLoadingBestOffers called");

        // A loader that is still held after its fetch ended reads as not loading.
        return mBestOffersLoader != null && mBestOffersLoader.isFetching();
    }

    public void cancelLoadBestOffers() {
        LFLog.v("LFMixOffer", "cancelLoadBestOffers called");

        if (mBestOffersLoader != null) {
            mBestOffersLoader.cancelFetch();
            mBestOffersLoader = null;
        }
    }

    public BestOffersData retrieveBestOffers() {
        LFLog.v("LFMixOffer", "retrieveBestOffers called");
        BestOffersData data = null;
        final List<LFBaseOfferModel> bestOffers = mDatabaseHelper.getBestOffers();

        // A null list from storage yields null data; an empty list still yields data with a cache
        // date.
        if (bestOffers != null) {
            final Date cacheDate = mDatabaseHelper.getLastBestOffersWrite();

            if (cacheDate == null) {
                LFLog.assertFail("LFMixOffer", "retrieveBestOffers db last write date null");
            }
            data = new BestOffersData(bestOffers, cacheDate);
        }
        return data;
    }

    LMMixOfferDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        return new LMMixOfferDatabaseHelper(databaseStorageManager);
    }

    /**
     * Package-private factory, like createDatabaseHelper, so a subclass in this package can supply
     * another loader.
     */
    LMMixOfferBestOfferLoader createBestOfferLoader(
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        return new LMMixOfferBestOfferLoader(configurationManager, deviceManager, applicationManager);
    }
}
