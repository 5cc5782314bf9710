package com.obletix.mobile.manager.offers.codes;

import android.text.TextUtils;
import android.util.Log;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFMapUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesMerchantsSearchLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesOffersSearchLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesTopCategoriesLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesTopMerchantsLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesTopOffersForCategoryLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesTopOffersForMerchantLoader;
import com.obletix.mobile.manager.offers.codes.loader.LMCouponCodesTopOffersLoader;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Runs at most one load of each kind at a time. Each load keeps its loader in a field until its
 * listener or a cancel clears it. Results go out as events on the event manager. The top lists
 * (offers, merchants, categories, and offers per merchant or category) are also written through
 * the database helper, so the retrieve methods can later return them with their write dates. The
 * two searches are never cached.
 */
public class LMCouponCodeManager
{
    // BEGIN Fields
    /**
     * Logger category
     */
    static final String LOG_CATEGORY = "LFCouponCodes";

    /**
     * Log message for a non-null cache date
     */
    private static final String LOG_DETAIL_NULL_CACHE_DATE = "Cache date should not be null";

    /**
     * Log message for a formRequest error
     */
    private static final String LOG_DETAIL_REQUEST_NOT_FORMED = ": Request not formed";

    /**
     * Log message for a queueing error
     */
    private static final String LOG_DETAIL_LOADER_NOT_QUEUED = ": Loader not queued";

    /**
     * Log message for an error involving an invalid parameter
     */
    private static final String LOG_REASON_INVALID_PARAMETER = "invalid parameter";

    /**
     * Log message for an error involving an operation that is already in progress
     */
    private static final String LOG_REASON_ALREADY_IN_PROGRESS = "already in progress";

    /**
     * Format for a log message associated with an unsuccessful operation
     */
    private static final String LOG_ERROR_OPERATION_FAILED = "Operation (%s) failed: %s";

    /**
     * Method names used in log messages
     */
    private static final String LOG_METHOD_CANCEL_LOAD_MERCHANTS = "cancelLoadMerchants";
    private static final String LOG_METHOD_CANCEL_LOAD_OFFERS = "cancelLoadOffers";
    private static final String LOG_METHOD_CANCEL_LOAD_TOP_CATEGORIES = "cancelLoadTopCategories";
    private static final String LOG_METHOD_CANCEL_LOAD_TOP_MERCHANTS = "cancelLoadTopMerchants";
    private static final String LOG_METHOD_CANCEL_LOAD_TOP_OFFERS = "cancelLoadTopOffers";
    private static final String LOG_METHOD_CANCEL_LOAD_TOP_OFFERS_FOR_CATEGORY = "cancelLoadTopOffersForCategory";
    private static final String LOG_METHOD_CANCEL_LOAD_TOP_OFFERS_FOR_MERCHANT = "cancelLoadTopOffersForMerchant";
    private static final String LOG_METHOD_GET_URL_FOR_COUPON_CODE = "getURLForCouponCode";
    private static final String LOG_METHOD_IS_LOADING_MERCHANTS = "isLoadingMerchants";
    private static final String LOG_METHOD_IS_LOADING_OFFERS = "isLoadingOffers";
    private static final String LOG_METHOD_IS_LOADING_TOP_CATEGORIES = "isLoadingTopCategories";
    private static final String LOG_METHOD_IS_LOADING_TOP_MERCHANTS = "isLoadingTopMerchants";
    private static final String LOG_METHOD_IS_LOADING_TOP_OFFERS = "isLoadingTopOffers";
    private static final String LOG_METHOD_IS_LOADING_TOP_OFFERS_FOR_CATEGORY = "isLoadingTopOffersForCategory";
    private static final String LOG_METHOD_IS_LOADING_TOP_OFFERS_FOR_MERCHANT = "isLoadingTopOffersForMerchant";
    private static final String LOG_METHOD_LOAD_MERCHANTS = "loadMerchants";
    private static final String LOG_METHOD_LOAD_OFFERS = "loadOffers";
    private static final String LOG_METHOD_LOAD_TOP_CATEGORIES = "loadTopCategories";
    private static final String LOG_METHOD_LOAD_TOP_MERCHANTS = "loadTopMerchants";
    private static final String LOG_METHOD_LOAD_TOP_OFFERS = "loadTopOffers";
    private static final String LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY = "loadTopOffersForCategory";
    private static final String LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT = "loadTopOffersForMerchant";
    private static final String LOG_METHOD_ON_LOADER_FAILURE = "onLoaderFailure";
    private static final String LOG_METHOD_ON_LOADER_SUCCESS = "onLoaderSuccess";
    private static final String LOG_METHOD_RETRIEVE_TOP_CATEGORIES = "retrieveTopCategories";
    private static final String LOG_METHOD_RETRIEVE_TOP_MERCHANTS = "retrieveTopMerchants";
    private static final String LOG_METHOD_RETRIEVE_TOP_OFFERS = "retrieveTopOffers";
    private static final String LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_CATEGORY = "retrieveTopOffersForCategory";
    private static final String LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_MERCHANT = "retrieveTopOffersForMerchant";

    /**
     * Event posted for a successful load of offers
     */
    public static final String EVENT_OFFERS_LOADED = "event.codes.offers.loaded";

    /**
     * Key for a payload containing the merchant offers search results
     */
    public static final String EVENT_DATA_KEY_OFFERS = "event.codes.data.key.offers";

    /**
     * Key for a payload containing the merchant offers search term
     */
    public static final String EVENT_DATA_KEY_SEARCH_TERM = "event.codes.data.key.search.term";

    /**
     * Event posted for a failed load of offers
     */
    public static final String EVENT_LOAD_OFFERS_FAILED = "event.codes.load.offers.failed";

    /**
     * Event posted for a successful load of merchants
     */
    public static final String EVENT_MERCHANTS_LOADED = "event.codes.merchants.loaded";

    /**
     * Key for a payload containing the merchants search results
     */
    public static final String EVENT_DATA_KEY_MERCHANTS = "event.codes.data.key.merchants";

    /**
     * Event posted for a failed load of merchants
     */
    public static final String EVENT_LOAD_MERCHANTS_FAILED = "event.codes.load.merchants.failed";

    /**
     * Event posted for a successful load of top offers
     */
    public static final String EVENT_TOP_OFFERS_LOADED = "event.codes.top.offers.loaded";

    /**
     * Key for a payload containing the top offers search results
     */
    public static final String EVENT_DATA_KEY_TOP_OFFERS_DATA = "event.codes.data.key.top.offers.data";

    /**
     * Event posted for a failed load of top offers
     */
    public static final String EVENT_LOAD_TOP_OFFERS_FAILED = "event.codes.load.top.offers.failed";

    /**
     * Event posted for a successful load of top offers for a merchant
     */
    public static final String EVENT_TOP_OFFERS_FOR_MERCHANT_LOADED = "event.codes.top.offers.merchant.loaded";

    /**
     * Key for a payload containing the top offers for a merchant search results
     */
    public static final String EVENT_DATA_KEY_TOP_OFFERS_FOR_MERCHANT_DATA = "event.codes.data.key.top.offers.merchant.data";

    /**
     * Key for a payload containing the merchant's unique identifier
     */
    public static final String EVENT_DATA_KEY_MERCHANT_ID = "event.codes.data.key.merchant.id";

    /**
     * Event posted for a failed load of top offers for a merchant
     */
    public static final String EVENT_LOAD_TOP_OFFERS_FOR_MERCHANT_FAILED = "event.codes.load.top.offers.merchant.failed";

    /**
     * Event posted for a successful load of top offers for a category
     */
    public static final String EVENT_TOP_OFFERS_FOR_CATEGORY_LOADED = "event.codes.top.offers.category.loaded";

    /**
     * Key for a payload containing the top offers for a category search results
     */
    public static final String EVENT_DATA_KEY_TOP_OFFERS_FOR_CATEGORY_DATA = "event.codes.data.key.top.offers.category.data";

    /**
     * Key for a payload containing the category's unique identifier
     */
    public static final String EVENT_DATA_KEY_CATEGORY_ID = "event.codes.data.key.category.id";

    /**
     * Event posted for a failed load of top offers for a category
     */
    public static final String EVENT_LOAD_TOP_OFFERS_FOR_CATEGORY_FAILED = "event.codes.load.top.offers.category.failed";

    /**
     * Event posted for a successful load of top merchants
     */
    public static final String EVENT_TOP_MERCHANTS_LOADED = "event.codes.top.merchants.loaded";

    /**
     * Key for a payload containing the top merchants search results
     */
    public static final String EVENT_DATA_KEY_TOP_MERCHANTS_DATA = "event.codes.data.key.top.merchants.data";

    /**
     * Event posted for a failed load of top merchants
     */
    public static final String EVENT_LOAD_TOP_MERCHANTS_FAILED = "event.codes.load.top.merchants.failed";

    /**
     * Event posted for a successful load of top categories
     */
    public static final String EVENT_TOP_CATEGORIES_LOADED = "event.codes.top.categories.loaded";

    /**
     * Key for a payload containing the Top Categories data.
     */
    public static final String EVENT_DATA_KEY_TOP_CATEGORIES_DATA = "event.codes.data.key.top.categories.data";

    /**
     * Event posted for a failed load of top categories
     */
    public static final String EVENT_LOAD_TOP_CATEGORIES_FAILED = "event.codes.load.top.categories.failed";

    /**
     * Key for a payload containing error information
     */
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.codes.data.key.error.info";

    /**
     * Persists and retrieves cached coupon codes data.
     */
    LMCouponCodeDatabaseHelper mDatabaseHelper;

    /**
     * Used to get the max results.
     */
    private final LMConfigurationManager mConfigurationManager;

    /**
     * Passed to the loaders
     */
    private final LMDeviceManager mDeviceManager;
    /**
     * Passed, with the configuration and device managers, to every loader the factory methods
     * build.
     */
    private final LMApplicationManager mApplicationManager;

    /**
     * The network queue manager to use with loading.
     */
    private final LMNetQueueManager mNetQueueManager;

    /**
     * Used to post events
     */
    private final LMEventManager mEventManager;

    /**
     * Used to load a list of offers matching a search term.
     */
    LMCouponCodesOffersSearchLoader mOffersSearchLoader;

    /**
     * Used to load a list of merchants matching a search term.
     */
    LMCouponCodesMerchantsSearchLoader mMerchantsSearchLoader;

    /**
     * Used to load top offers.
     */
    LMCouponCodesTopOffersLoader mTopOffersLoader;

    /**
     * Used to load top merchants.
     */
    LMCouponCodesTopMerchantsLoader mTopMerchantsLoader;

    /**
     * Used to load top categories.
     */
    LMCouponCodesTopCategoriesLoader mTopCategoriesLoader;

    /**
     * Used to load top offers for a merchant.
     */
    LMCouponCodesTopOffersForMerchantLoader mTopOffersForMerchantLoader;

    /**
     * Used to load top offers for a category.
     */
    LMCouponCodesTopOffersForCategoryLoader mTopOffersForCategoryLoader;
    // END Fields

    // BEGIN Inner Classes/Enums
    public static class TopOffersData
    {
        /**
         * Holds the list passed in, not a copy, so later changes to that list show through.
         */
        public final List<LFCouponCodeModel> offers;
        /**
         * May be null: every writer only asserts when the helper returns no date.
         */
        public final Date cacheDate;

        public TopOffersData(List<LFCouponCodeModel> offers, Date cacheDate)
        {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    public static class TopMerchantsData
    {
        public final List<LFMerchantModel> merchants;
        public final Date cacheDate;

        public TopMerchantsData(List<LFMerchantModel> merchants, Date cacheDate)
        {
            this.merchants = merchants;
            this.cacheDate = cacheDate;
        }
    }

    public static class TopCategoriesData
    {
        /**
         * Holds the caller's list as is; cacheDate may be null after a failed date lookup.
         */
        public final List<LFOfferCategoryModel> categories;
        public final Date cacheDate;

        public TopCategoriesData(List<LFOfferCategoryModel> categories, Date cacheDate)
        {
            this.categories = categories;
            this.cacheDate = cacheDate;
        }
    }

    public static class TopOffersForMerchantData
    {
        public final List<LFCouponCodeModel> offers;
        /**
         * Null whenever the loaded result was null, since no write is made for it; also null
         * after a failed date lookup.
         */
        public final Date cacheDate;

        public TopOffersForMerchantData(List<LFCouponCodeModel> offers, Date cacheDate)
        {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    public static class TopOffersForCategoryData
    {
        /**
         * Holds the list as given. Its cacheDate is read even for an empty result, but may still
         * be null.
         */
        public final List<LFCouponCodeModel> offers;
        public final Date cacheDate;

        public TopOffersForCategoryData(List<LFCouponCodeModel> offers, Date cacheDate)
        {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    /**
     * Posts the search results together with the term that produced them. Nothing is cached.
     */
    protected class LoadOffersListener implements LFLoader.LFLoaderListener<List<LFCouponCodeModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFCouponCodeModel>> loader,
                List<LFCouponCodeModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Extract the context
            Object context = loader.getLoaderContext();
            // The context is the search term set in loadOffers. Anything else turns this success
            // into EVENT_LOAD_OFFERS_FAILED with a null error, and the return stops the success
            // event from also being posted.
            if (!(context instanceof String))
            {
                LFLog.assertFail(LOG_CATEGORY, "Loader context is not String");
                onLoaderFailure(loader, null);

                return;
            }

            // Post successful load
            mEventManager.post(
                    EVENT_OFFERS_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_OFFERS, EVENT_DATA_KEY_SEARCH_TERM
                            },
                            new Object[]{
                                    result, (String) context
                            }));

            // Done!
            mOffersSearchLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFCouponCodeModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_OFFERS_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO
                            },
                            new Object[]{
                                    error
                            }));

            // Done!
            mOffersSearchLoader = null;
        }
    }

    /**
     * Posts the matching merchants with their search term. Nothing is cached.
     */
    protected class LoadMerchantsListener implements LFLoader.LFLoaderListener<List<LFMerchantModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFMerchantModel>> loader,
                List<LFMerchantModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Extract the context
            Object context = loader.getLoaderContext();
            // Same rule as the offers search: a context that is not the String term sends
            // EVENT_LOAD_MERCHANTS_FAILED with a null error instead of the results.
            if (!(context instanceof String))
            {
                LFLog.assertFail(LOG_CATEGORY, "Loader context is not String");
                onLoaderFailure(loader, null);

                return;
            }

            // Post successful load
            mEventManager.post(
                    EVENT_MERCHANTS_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_MERCHANTS, EVENT_DATA_KEY_SEARCH_TERM
                            },
                            new Object[]{
                                    result, (String) context
                            }));

            // Done!
            mMerchantsSearchLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFMerchantModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_MERCHANTS_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO
                            },
                            new Object[]{
                                    error
                            }));

            // Done!
            mMerchantsSearchLoader = null;
        }
    }

    /**
     * Writes the result to the cache before posting, so the posted date comes from that write.
     */
    protected class LoadTopOffersListener implements LFLoader.LFLoaderListener<List<LFCouponCodeModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFCouponCodeModel>> loader,
                List<LFCouponCodeModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Replace any currently persisted top offers
            if (!mDatabaseHelper.replaceTopOffers(result))
            {
                // A failed write only logs an assertion. The event is still posted with the fresh
                // result, and the date read next may then belong to an earlier write.
                LFLog.assertFail(LOG_CATEGORY, "Unable to replace persisted top offers");
            }

            // Extract the cache date
            Date cacheDate = mDatabaseHelper.getLastTopOffersWrite();
            // Read after the write, so when the write succeeded the posted date is that of this
            // load. A missing date only asserts, so subscribers must accept a null cacheDate.
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }

            // Post successful load
            TopOffersData topOffersData = new TopOffersData(result, cacheDate);
            mEventManager.post(
                    EVENT_TOP_OFFERS_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_TOP_OFFERS_DATA
                            },
                            new Object[]{
                                    topOffersData
                            }));

            // Done!
            mTopOffersLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFCouponCodeModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_TOP_OFFERS_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO
                            },
                            new Object[]{
                                    error
                            }));

            // Done!
            mTopOffersLoader = null;
        }
    }

    /**
     * Writes the top merchants to the cache before posting them with the write date.
     */
    protected class LoadTopMerchantsListener implements LFLoader.LFLoaderListener<List<LFMerchantModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFMerchantModel>> loader,
                List<LFMerchantModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Replace any currently persisted top merchants
            if (!mDatabaseHelper.replaceTopMerchants(result))
            {
                // A failed write only logs; the fresh merchants are posted anyway, and
                // retrieveTopMerchants may keep returning the older list.
                LFLog.assertFail(LOG_CATEGORY, "Unable to replace persisted top merchants");
            }

            // Extract the cache date
            Date cacheDate = mDatabaseHelper.getLastTopMerchantsWrite();
            // Read after the write so the date matches this load when the write succeeded. A null
            // date is posted as is after the assertion.
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }

            // Post successful load
            TopMerchantsData topMerchantsData = new TopMerchantsData(result, cacheDate);
            mEventManager.post(
                    EVENT_TOP_MERCHANTS_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_TOP_MERCHANTS_DATA
                            },
                            new Object[]{
                                    topMerchantsData
                            }));

            // Done!
            mTopMerchantsLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFMerchantModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_TOP_MERCHANTS_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO
                            },
                            new Object[]{
                                    error
                            }));

            // Done!
            mTopMerchantsLoader = null;
        }
    }

    /**
     * Writes the top categories to the cache before posting them with the write date.
     */
    protected class LoadTopCategoriesListener implements LFLoader.LFLoaderListener<List<LFOfferCategoryModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFOfferCategoryModel>> loader,
                List<LFOfferCategoryModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Replace any currently persisted top categories
            if (!mDatabaseHelper.replaceTopCategories(result))
            {
                // A failed write only logs; the fresh categories are posted anyway.
                LFLog.assertFail(LOG_CATEGORY, "Unable to replace persisted top categories");
            }

            // Extract the cache date
            Date cacheDate = mDatabaseHelper.getLastTopCategoriesWrite();
            // As for the other top lists, a null date is asserted and then posted unchanged.
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }

            // Post successful load
            TopCategoriesData topCategoriesData = new TopCategoriesData(result, cacheDate);
            mEventManager.post(
                    EVENT_TOP_CATEGORIES_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_TOP_CATEGORIES_DATA
                            },
                            new Object[]{
                                    topCategoriesData
                            }));

            // Done!
            mTopCategoriesLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFOfferCategoryModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_TOP_CATEGORIES_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO
                            },
                            new Object[]{
                                    error
                            }));

            // Done!
            mTopCategoriesLoader = null;
        }
    }

    /**
     * Keyed by the merchant id in the loader context; both events carry that id.
     */
    protected class LoadTopOffersForMerchantListener implements LFLoader.LFLoaderListener<List<LFCouponCodeModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFCouponCodeModel>> loader,
                List<LFCouponCodeModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Extract the context
            String merchantId = getLoaderContext(loader);
            if (merchantId == null)
            {
                // A missing merchant id turns success into
                // EVENT_LOAD_TOP_OFFERS_FOR_MERCHANT_FAILED with a null error. onLoaderFailure
                // reads the context again, so the assertion is logged a second time and the
                // event's merchant id is null.
                onLoaderFailure(loader, null);

                return;
            }

            // Replace any currently persisted top offers for merchant
            Date cacheDate = null;
            // Any non-null result, even an empty one, replaces the cached list for this merchant.
            // A null result leaves whatever was cached untouched, and the event then carries a
            // null cache date even though an older cached list may still exist.
            if (result != null)
            {
                if (!mDatabaseHelper.replaceTopOffersForMerchant(merchantId, result))
                {
                    // The event is still posted with the fresh offers after a failed write; the id
                    // is included in the assertion text to tell merchants apart.
                    LFLog.assertFail(LOG_CATEGORY, "Unable to replace persisted top offers for merchant: " + merchantId);
                }

                // Extract the cache date
                cacheDate = mDatabaseHelper.getLastTopOffersForMerchantWrite(merchantId);
                // Read only after a write, so it is the date of this merchant's list and never of
                // another merchant's.
                if (cacheDate == null)
                {
                    LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
                }
            }

            // Post successful load
            TopOffersForMerchantData topOffersForMerchantData = new TopOffersForMerchantData(result, cacheDate);
            mEventManager.post(
                    EVENT_TOP_OFFERS_FOR_MERCHANT_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_TOP_OFFERS_FOR_MERCHANT_DATA, EVENT_DATA_KEY_MERCHANT_ID
                            },
                            new Object[]{
                                    topOffersForMerchantData, merchantId
                            }));

            // Done!
            mTopOffersForMerchantLoader = null;
        }

        /**
         * The error may be null when reached from onLoaderSuccess, and the merchant id in the
         * payload is null when the context is not a String.
         */
        @Override
        public void onLoaderFailure(LFLoader<List<LFCouponCodeModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_TOP_OFFERS_FOR_MERCHANT_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_MERCHANT_ID
                            },
                            new Object[]{
                                    error, getLoaderContext(loader)
                            }));

            // Done!
            mTopOffersForMerchantLoader = null;
        }

        /**
         * Returns the merchant id stored by loadTopOffersForMerchant, or null after an assertion
         * when the context is missing or not a String. Both callers must accept null: the failure
         * event posts it as the merchant id unchanged.
         */
        private String getLoaderContext(LFLoader<List<LFCouponCodeModel>> loader)
        {
            String merchantId;
            Object context = loader.getLoaderContext();
            if (context instanceof String)
            {
                merchantId = (String) context;
            }
            else
            {
                LFLog.assertFail(LOG_CATEGORY, "Loader context is not String");
                merchantId = null;
            }

            return merchantId;
        }
    }

    /**
     * Keyed by the category id in the loader context; both events carry that id.
     */
    protected class LoadTopOffersForCategoryListener implements LFLoader.LFLoaderListener<List<LFCouponCodeModel>>
    {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFCouponCodeModel>> loader,
                List<LFCouponCodeModel> result)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderSuccess");
            }

            // Extract the context
            String categoryId = getLoaderContext(loader);
            if (categoryId == null)
            {
                // Same path as for merchants: a null category id posts the failure event with a
                // null error and a null category id, and nothing is persisted.
                onLoaderFailure(loader, null);

                return;
            }

            // Replace any currently persisted top offers for category
            if (!mDatabaseHelper.replaceTopOffersForCategory(categoryId, result))
            {
                // A failed write only logs; the event still carries the loaded offers and this
                // category id.
                LFLog.assertFail(LOG_CATEGORY, "Unable to replace persisted top offers for category: " + categoryId);
            }

            // Extract the cache date
            Date cacheDate = mDatabaseHelper.getLastTopOffersForCategoryWrite(categoryId);
            // Looked up by category id after the write; null is asserted and then posted
            // unchanged.
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }

            // Post successful load
            TopOffersForCategoryData topOffersForCategoryData = new TopOffersForCategoryData(result, cacheDate);
            mEventManager.post(
                    EVENT_TOP_OFFERS_FOR_CATEGORY_LOADED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_TOP_OFFERS_FOR_CATEGORY_DATA, EVENT_DATA_KEY_CATEGORY_ID
                            },
                            new Object[]{
                                    topOffersForCategoryData, categoryId
                            }));

            // Done!
            mTopOffersForCategoryLoader = null;
        }

        /**
         * The error may be null when reached from onLoaderSuccess; the category id comes from the
         * context and may be null.
         */
        @Override
        public void onLoaderFailure(LFLoader<List<LFCouponCodeModel>> loader, LFError error)
        {
            // Logging
            if (LFLog.isLogging(Log.VERBOSE))
            {
                LFLog.v(LOG_CATEGORY, this.getClass().getSimpleName() + ".onLoaderFailure");
            }

            // Post failed load
            mEventManager.post(
                    EVENT_LOAD_TOP_OFFERS_FOR_CATEGORY_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{
                                    EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_CATEGORY_ID
                            },
                            new Object[]{
                                    error, getLoaderContext(loader)
                            }));

            // Done!
            mTopOffersForCategoryLoader = null;
        }

        /**
         * Returns the category id stored by loadTopOffersForCategory, or null after an assertion;
         * the failure event posts that null as the category id.
         */
        private String getLoaderContext(LFLoader<List<LFCouponCodeModel>> loader)
        {
            String categoryId;
            Object context = loader.getLoaderContext();
            if (context instanceof String)
            {
                categoryId = (String) context;
            }
            else
            {
                LFLog.assertFail(LOG_CATEGORY, "Loader context is not String");
                categoryId = null;
            }

            return categoryId;
        }
    }
    // END Inner Classes/Enums

    // Begin Constructors
    public LMCouponCodeManager(LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager,
            LMEventManager eventManager, LMDatabaseStorageManager databaseStorageManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager)
    {
        // All six dependencies are checked before any field is set, so a null argument fails
        // construction here instead of in a later call.
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(eventManager);
        Validate.notNull(databaseStorageManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        // Initialize members
        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        // createDatabaseHelper is overridable and runs inside this constructor, so an override
        // runs before any subclass fields are initialised.
        mDatabaseHelper = createDatabaseHelper(databaseStorageManager);
    }// END Constructors

    /**
     * Start a loader for a list of offers that match the provided search term.  When the results of this loader are
     * available the EVENT_OFFERS_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_OFFERS_FAILED event will be posted.
     * @param searchTerm the merchant name or offer description to search for; must not be null or blank
     * @return  true if the loader is queued successfully and will post the EVENT_OFFERS_LOADED event on
     *      completion
     *          false if the loader could not be queued and, as a result, will not post the EVENT_OFFERS_LOADED
     *          event
     */
    public boolean loadOffers(String searchTerm)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            // The guard skips building the concatenated message when verbose logging is off.
            // Constant messages elsewhere are logged without a guard.
            LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_OFFERS + ": searchTerm='" + searchTerm + "'");
        }

        // Verify offer loading is not already in progress
        if (isLoadingOffers())
        {
            // The busy check comes before the parameter check, so while a search is fetching even
            // a blank term reports "already in progress". The log reads e.g. "Operation
            // (loadOffers) failed: already in progress".
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_OFFERS,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }
        // Verify search term is specified
        else if (searchTerm == null || TextUtils.isEmpty(searchTerm.trim()))
        {
            // A null, empty or whitespace-only term such as "   " is rejected. An accepted term is
            // still passed on with its surrounding spaces.
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_OFFERS,
                    LOG_REASON_INVALID_PARAMETER));

            return false;
        }

        // Start a new loader
        mOffersSearchLoader = createOffersSearchLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        // Any loader still held is replaced here. isLoadingOffers blocks a new load only while the
        // held loader reports fetching, so a loader that is held but not fetching does not stop
        // this call.
        mOffersSearchLoader.setListener(new LoadOffersListener());
        // The listener reads this context back and echoes it under EVENT_DATA_KEY_SEARCH_TERM, so
        // subscribers can match results to the term they asked for. It is set before queuing
        // because the listener can run once the loader is queued. The term is stored untrimmed, as
        // given.
        mOffersSearchLoader.setLoaderContext(searchTerm);

        // Request the list of offers that match the search term
        int maxResults = mConfigurationManager.getIntValueForKey("servers.coupon.codes.max.results");
        // This general max-results key is shared by both searches and by the per-merchant and
        // per-category top offers. Top offers and top merchants use their own keys, and top
        // categories use none.
        boolean requestFormed = mOffersSearchLoader.formRequest(searchTerm, maxResults);
        // On either failure below, the field is cleared so isLoadingOffers reports false. A false
        // return always means no event will be posted for this call.
        if (!requestFormed)
        {
            // Clean-up
            mOffersSearchLoader = null;

            // Logs "loadOffers: Request not formed". The detail constants carry their own leading
            // ": " because they are appended to the method name.
            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_OFFERS + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mOffersSearchLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mOffersSearchLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_OFFERS + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        // True only after the loader is queued. From here, exactly one of EVENT_OFFERS_LOADED or
        // EVENT_LOAD_OFFERS_FAILED is expected, unless cancelLoadOffers runs first.
        return true;
    }

    /**
     * Check if there is a load of offers currently in progress.
     * @return  true if an offer load is currently in progress; false otherwise.
     */
    public boolean isLoadingOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_OFFERS);

        // Simply check for fetch in progress
        return mOffersSearchLoader != null && mOffersSearchLoader.isFetching();
    }

    /**
     * Cancels an in progress load of offers.
     */
    public void cancelLoadOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_OFFERS);

        // Only take action if we are loading
        if (mOffersSearchLoader != null)
        {
            // This method posts no failure event. Clearing the field lets a new load start at
            // once, whatever state the cancelled loader is left in.
            mOffersSearchLoader.cancelFetch();
            mOffersSearchLoader = null;
        }
    }

    /**
     * Start a loader for a list of merchants that match the provided search term.  When the results of this loader are
     * available the EVENT_MERCHANTS_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_MERCHANTS_FAILED event will be posted.
     * @param searchTerm the merchant name to search for; must not be null or blank
     * @return  true if the loader is queued successfully and will post the EVENT_MERCHANTS_LOADED event on
     *      completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_MERCHANTS_LOADED event
     */
    public boolean loadMerchants(String searchTerm)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_MERCHANTS + ": searchTerm='" + searchTerm + "'");
        }

        // Verify merchant loading is not already in progress
        if (isLoadingMerchants())
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_MERCHANTS,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }
        // Verify search term is specified
        else if (searchTerm == null || TextUtils.isEmpty(searchTerm.trim()))
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_MERCHANTS,
                    LOG_REASON_INVALID_PARAMETER));

            return false;
        }

        // Start a new loader
        mMerchantsSearchLoader = createMerchantsSearchLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        mMerchantsSearchLoader.setListener(new LoadMerchantsListener());
        // As with offers, the listener echoes this term under EVENT_DATA_KEY_SEARCH_TERM, so it is
        // set before queuing.
        mMerchantsSearchLoader.setLoaderContext(searchTerm);

        // Request the list of merchants that match the search term
        int maxResults = mConfigurationManager.getIntValueForKey("servers.coupon.codes.max.results");
        // Uses the same general max-results key as the offers search.
        boolean requestFormed = mMerchantsSearchLoader.formRequest(searchTerm, maxResults);
        if (!requestFormed)
        {
            // Clean-up
            mMerchantsSearchLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_MERCHANTS + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mMerchantsSearchLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mMerchantsSearchLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_MERCHANTS + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        // True only after queuing. A false return on any earlier path means neither merchants
        // event will be posted.
        return true;
    }

    /**
     * Check if there is a load of merchants currently in progress.
     * @return  true if a merchant load is currently in progress; false otherwise.
     */
    public boolean isLoadingMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_MERCHANTS);

        // Simply check for fetch in progress
        return mMerchantsSearchLoader != null && mMerchantsSearchLoader.isFetching();
    }

    /**
     * Cancels an in progress load of merchants.
     */
    public void cancelLoadMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_MERCHANTS);

        // Only take action if we are loading
        if (mMerchantsSearchLoader != null)
        {
            // Posts no failure event; a new merchants load may start immediately after.
            mMerchantsSearchLoader.cancelFetch();
            mMerchantsSearchLoader = null;
        }
    }

    /**
     * Start a loader for a list of top offers.  When the results of this loader are available the
     * EVENT_TOP_OFFERS_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_TOP_OFFERS_FAILED event will be posted.
     * @return  true if the loader is queued successfully and will post the EVENT_TOP_OFFERS_LOADED event on
     *      completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_TOP_OFFERS_LOADED event
     */
    public boolean loadTopOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS);

        // Verify offer loading is not already in progress
        if (isLoadingTopOffers())
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_OFFERS,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }

        // Start a new loader
        mTopOffersLoader = createTopOffersLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        // No loader context is set, and the top-offers listener never reads one.
        mTopOffersLoader.setListener(new LoadTopOffersListener());

        // Request the list of top offers
        int maxResults =
                mConfigurationManager.getIntValueForKey("servers.coupon.codes.top.offers.max.results");
        // Top offers use their own max-results key, not the general search key.
        boolean requestFormed = mTopOffersLoader.formRequest(maxResults);
        if (!requestFormed)
        {
            // Clean-up
            mTopOffersLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mTopOffersLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mTopOffersLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        return true;
    }

    /**
     * Check if there is a load of top offers currently in progress.
     * @return  true if a top offers load is currently in progress; false otherwise.
     */
    public boolean isLoadingTopOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_TOP_OFFERS);

        // Simply check for fetch in progress
        return mTopOffersLoader != null && mTopOffersLoader.isFetching();
    }

    /**
     * Cancels an in progress load of top offers.
     */
    public void cancelLoadTopOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_TOP_OFFERS);

        // Only take action if we are loading
        if (mTopOffersLoader != null)
        {
            // Posts no failure event. The cache written by earlier loads is left as it was.
            mTopOffersLoader.cancelFetch();
            mTopOffersLoader = null;
        }
    }

    /**
     * Obtain the cached list of top offers and its cache date.
     * @return  an object encapsulating the cached list of top offers and its cache date if top offers have been
     *          previously fetched; null otherwise
     */
    public TopOffersData retrieveTopOffers()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_RETRIEVE_TOP_OFFERS);

        // Attempt to retrieve cached top offers
        List<LFCouponCodeModel> topOffers = mDatabaseHelper.getTopOffers();

        // Extract the cache date if necessary
        Date cacheDate;
        // The date is read only when a list exists. A cached list with no stored date is still
        // returned, with a null cache date after the assertion.
        if (topOffers != null)
        {
            cacheDate = mDatabaseHelper.getLastTopOffersWrite();
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }
        }
        else
        {
            cacheDate = null;
        }

        // Done!
        // NOTE:  The TopOffersData object is returned even if the cached list is empty.
        TopOffersData result = topOffers != null ? new TopOffersData(topOffers, cacheDate) : null;

        // Null here only when the helper returned no list at all.
        return result;
    }

    /**
     * Start a loader for a list of top offers for a merchant.  When the results of this loader are available the
     * EVENT_TOP_OFFERS_FOR_MERCHANT_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_TOP_OFFERS_FOR_MERCHANT_FAILED event will be posted.
     * @param merchantId the server-assigned identifier for the merchant in question
     * @return  true if the loader is queued successfully and will post the EVENT_TOP_OFFERS_FOR_MERCHANT_LOADED
     *      event on completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_TOP_OFFERS_FOR_MERCHANT_LOADED event
     */
    public boolean loadTopOffersForMerchant(String merchantId)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT + ": merchantId=\"" + merchantId + "\"");
        }

        // Verify offer loading is not already in progress
        if (isLoadingTopOffersForMerchant())
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            // Only one merchant load runs at a time, whatever the id. A request for a second
            // merchant while one is fetching returns false instead of queueing.
            return false;
        }
        // Verify merchant ID is specified
        else if (TextUtils.isEmpty(merchantId))
        {
            // Only null and "" are rejected here. A whitespace-only id such as " " is accepted and
            // queued, though retrieveTopOffersForMerchant returns null for it.
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT,
                    LOG_REASON_INVALID_PARAMETER));

            return false;
        }

        // Start a new loader
        mTopOffersForMerchantLoader =
                createTopOffersForMerchantLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        mTopOffersForMerchantLoader.setListener(new LoadTopOffersForMerchantListener());
        // Read back by the listener as the key for the persisted offers and as
        // EVENT_DATA_KEY_MERCHANT_ID in both the success and failure events.
        mTopOffersForMerchantLoader.setLoaderContext(merchantId);

        // Request the list of top offers for the merchant
        int maxResults = mConfigurationManager.getIntValueForKey("servers.coupon.codes.max.results");
        // The merchant id is passed unchanged. Per-merchant results use the general max-results
        // key.
        boolean requestFormed = mTopOffersForMerchantLoader.formRequest(merchantId, maxResults);
        if (!requestFormed)
        {
            // Clean-up
            mTopOffersForMerchantLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mTopOffersForMerchantLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mTopOffersForMerchantLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_MERCHANT + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        return true;
    }

    /**
     * Check if there is a load of top offers for a merchant currently in progress.
     * @return  true if a top offers for a merchant load is currently in progress; false otherwise.
     */
    public boolean isLoadingTopOffersForMerchant()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_TOP_OFFERS_FOR_MERCHANT);

        // Simply check for fetch in progress
        return mTopOffersForMerchantLoader != null && mTopOffersForMerchantLoader.isFetching();
    }

    /**
     * Cancels an in progress load of top offers for a merchant.
     */
    public void cancelLoadTopOffersForMerchant()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_TOP_OFFERS_FOR_MERCHANT);

        // Only take action if we are loading
        if (mTopOffersForMerchantLoader != null)
        {
            // Posts no failure event for this merchant. Any offers already cached for it stay
            // retrievable.
            mTopOffersForMerchantLoader.cancelFetch();
            mTopOffersForMerchantLoader = null;
        }
    }

    /**
     * Obtain the cached list of top offers for a merchant and its cache date.
     * @return  an object encapsulating the cached list of top offers for a merchant and its cache date if top offers
     *          for a merchant have been previously fetched; null otherwise
     */
    public TopOffersForMerchantData retrieveTopOffersForMerchant(String merchantId)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY, LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_MERCHANT + ": merchantId=\"" + merchantId + "\"");
        }

        // Verify merchant ID is specified
        if (merchantId == null || TextUtils.isEmpty(merchantId.trim()))
        {
            // A blank id returns null, the same as an id never cached, so callers cannot tell the
            // two apart.
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_MERCHANT,
                    LOG_REASON_INVALID_PARAMETER));

            return null;
        }

        // Attempt to retrieve cached top offers
        List<LFCouponCodeModel> topOffersForMerchant = mDatabaseHelper.getTopOffersForMerchant(merchantId);

        // Extract the cache date if necessary
        Date cacheDate;
        // The date is looked up only for an id that has a cached list. A list whose date is
        // missing is still returned, with a null date.
        if (topOffersForMerchant != null)
        {
            cacheDate = mDatabaseHelper.getLastTopOffersForMerchantWrite(merchantId);
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }
        }
        else
        {
            cacheDate = null;
        }

        // Done!
        // NOTE:  Return the TopOffersForMerchantData inner class only if fetching of the top offers for merchant was
        //      successful.
        return topOffersForMerchant != null ? new TopOffersForMerchantData(topOffersForMerchant, cacheDate)
                        : null;
    }

    /**
     * Start a loader for a list of top offers for a category.  When the results of this loader are available the
     * EVENT_TOP_OFFERS_FOR_CATEGORY_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_TOP_OFFERS_FOR_CATEGORY_FAILED event will be posted.
     * @param categoryId the server-assigned identifier for the category in question
     * @return  true if the loader is queued successfully and will post the EVENT_TOP_OFFERS_FOR_CATEGORY_LOADED
     *      event on completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_TOP_OFFERS_FOR_CATEGORY_LOADED event
     */
    public boolean loadTopOffersForCategory(String categoryId)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY + ": categoryId=\"" + categoryId + "\"");
        }

        // Verify offer loading is not already in progress
        if (isLoadingTopOffersForCategory())
        {
            // Only one category load runs at a time, whatever the id; a second category is refused
            // while one is fetching.
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }
        // Verify category ID is specified
        else if (TextUtils.isEmpty(categoryId))
        {
            // As with merchants, a whitespace-only category id passes this check, while
            // retrieveTopOffersForCategory rejects it.
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY,
                    LOG_REASON_INVALID_PARAMETER));

            return false;
        }

        // Start a new loader
        mTopOffersForCategoryLoader =
                createTopOffersForCategoryLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        mTopOffersForCategoryLoader.setListener(new LoadTopOffersForCategoryListener());
        // The listener uses this id as the cache key and as EVENT_DATA_KEY_CATEGORY_ID in both
        // events.
        mTopOffersForCategoryLoader.setLoaderContext(categoryId);

        // Request the list of top offers for the category
        int maxResults = mConfigurationManager.getIntValueForKey("servers.coupon.codes.max.results");
        boolean requestFormed = mTopOffersForCategoryLoader.formRequest(categoryId, maxResults);
        if (!requestFormed)
        {
            // Clean-up
            mTopOffersForCategoryLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mTopOffersForCategoryLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mTopOffersForCategoryLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_OFFERS_FOR_CATEGORY + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        return true;
    }

    /**
     * Check if there is a load of top offers for a category currently in progress.
     * @return  true if a top offers for a category load is currently in progress; false otherwise.
     */
    public boolean isLoadingTopOffersForCategory()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_TOP_OFFERS_FOR_CATEGORY);

        // Simply check for fetch in progress
        return mTopOffersForCategoryLoader != null && mTopOffersForCategoryLoader.isFetching();
    }

    /**
     * Cancels an in progress load of top offers for a category.
     */
    public void cancelLoadTopOffersForCategory()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_TOP_OFFERS_FOR_CATEGORY);

        // Only take action if we are loading
        if (mTopOffersForCategoryLoader != null)
        {
            // Posts no failure event. A new category load may start right after.
            mTopOffersForCategoryLoader.cancelFetch();
            mTopOffersForCategoryLoader = null;
        }
    }

    /**
     * Obtain the cached list of top offers for a category and its cache date.
     * @return  an object encapsulating the cached list of top offers for a category and its cache date if top offers
     *          for a category have been previously fetched; null otherwise
     */
    public TopOffersForCategoryData retrieveTopOffersForCategory(String categoryId)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY, LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_CATEGORY + ": categoryId=\"" + categoryId + "\"");
        }

        // Verify category ID is specified
        if (categoryId == null || TextUtils.isEmpty(categoryId.trim()))
        {
            // Null for a blank id, the same result as for a category never cached.
            LFLog.d(LOG_CATEGORY,
                    String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_RETRIEVE_TOP_OFFERS_FOR_CATEGORY,
                            LOG_REASON_INVALID_PARAMETER));

            return null;
        }

        // Attempt to retrieve cached top offers
        List<LFCouponCodeModel> topOffersForCategory = mDatabaseHelper.getTopOffersForCategory(categoryId);

        // Extract the cache date if necessary
        Date cacheDate;
        // The date is read only when a cached list exists. A missing date is asserted, and the
        // list is returned anyway.
        if (topOffersForCategory != null)
        {
            cacheDate = mDatabaseHelper.getLastTopOffersForCategoryWrite(categoryId);
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }
        }
        else
        {
            cacheDate = null;
        }

        // Done!
        // NOTE:  Return the TopOffersForCategoryData inner class only if fetching of the top offers for category was
        //      successful.
        return topOffersForCategory != null ? new TopOffersForCategoryData(topOffersForCategory, cacheDate)
                        : null;
    }

    /**
     * Start a loader for a list of top merchants.  When the results of this loader are available the
     * EVENT_TOP_MERCHANTS_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_TOP_MERCHANTS_FAILED event will be posted.
     * @return  true if the loader is queued successfully and will post the EVENT_TOP_MERCHANTS_LOADED event
     *      on completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_TOP_MERCHANTS_LOADED event
     */
    public boolean loadTopMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_MERCHANTS);

        // Verify merchant loading is not already in progress
        if (isLoadingTopMerchants())
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_MERCHANTS,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }

        // Start a new loader
        mTopMerchantsLoader = createTopMerchantsLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        mTopMerchantsLoader.setListener(new LoadTopMerchantsListener());

        // Request the list of top merchants
        int maxResults =
                mConfigurationManager.getIntValueForKey("servers.coupon.codes.top.merchants.max.results");
        // Top merchants use their own max-results key.
        boolean requestFormed = mTopMerchantsLoader.formRequest(maxResults);
        if (!requestFormed)
        {
            // Clean-up
            mTopMerchantsLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_MERCHANTS + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mTopMerchantsLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mTopMerchantsLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_MERCHANTS + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        return true;
    }

    /**
     * Check if there is a load of top merchants currently in progress.
     * @return  true if a top merchants load is currently in progress; false otherwise.
     */
    public boolean isLoadingTopMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_TOP_MERCHANTS);

        // Simply check for fetch in progress
        return mTopMerchantsLoader != null && mTopMerchantsLoader.isFetching();
    }

    /**
     * Cancels an in progress load of top merchants.
     */
    public void cancelLoadTopMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_TOP_MERCHANTS);

        // Only take action if we are loading
        if (mTopMerchantsLoader != null)
        {
            // Posts no failure event; cached top merchants are left as they were.
            mTopMerchantsLoader.cancelFetch();
            mTopMerchantsLoader = null;
        }
    }

    /**
     * Obtain the cached list of top merchants and its cache date.
     * @return  an object encapsulating the cached list of top merchants and its cache date if top merchants have been
     *          previously fetched; null otherwise
     */
    public TopMerchantsData retrieveTopMerchants()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_RETRIEVE_TOP_MERCHANTS);

        // Attempt to retrieve cached top merchants
        List<LFMerchantModel> topMerchants = mDatabaseHelper.getTopMerchants();

        // Extract the cache date if necessary
        Date cacheDate;
        // A null list means nothing was stored, and then no date is read. A stored list with a
        // missing date still returns, with a null date.
        if (topMerchants != null)
        {
            cacheDate = mDatabaseHelper.getLastTopMerchantsWrite();
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }
        }
        else
        {
            cacheDate = null;
        }

        // Done!
        // NOTE:  The TopMerchantsData object is returned even if the cached list is empty.
        return topMerchants != null ? new TopMerchantsData(topMerchants, cacheDate) : null;
    }

    /**
     * Start a loader for a list of top categories.  When the results of this loader are available the
     * EVENT_TOP_CATEGORIES_LOADED event will be posted.  Should there be an error the
     * EVENT_LOAD_TOP_CATEGORIES_FAILED event will be posted.
     * @return  true if the loader is queued successfully and will post the EVENT_TOP_CATEGORIES_LOADED event
     *      on completion
     *          false if the loader could not be queued and, as a result, will not post the
     *          EVENT_TOP_CATEGORIES_LOADED event
     */
    public boolean loadTopCategories()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_CATEGORIES);

        // Verify category loading is not already in progress
        if (isLoadingTopCategories())
        {
            LFLog.d(LOG_CATEGORY, String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_LOAD_TOP_CATEGORIES,
                    LOG_REASON_ALREADY_IN_PROGRESS));

            return false;
        }

        // Start a new loader
        mTopCategoriesLoader = createTopCategoriesLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        // Top categories take no context and no max-results value; formRequest has no arguments.
        mTopCategoriesLoader.setListener(new LoadTopCategoriesListener());

        // Request the list of top categories
        boolean requestFormed = mTopCategoriesLoader.formRequest();
        if (!requestFormed)
        {
            // Clean-up
            mTopCategoriesLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_CATEGORIES + LOG_DETAIL_REQUEST_NOT_FORMED);

            return false;
        }

        // Cut in line for the loader
        boolean loaderQueued = mNetQueueManager.cutInLineForLoader(mTopCategoriesLoader,
                LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        if (!loaderQueued)
        {
            // Clean-up
            mTopCategoriesLoader = null;

            LFLog.d(LOG_CATEGORY, LOG_METHOD_LOAD_TOP_CATEGORIES + LOG_DETAIL_LOADER_NOT_QUEUED);

            return false;
        }

        return true;
    }

    /**
     * Check if there is a load of top categories currently in progress.
     * @return  true if a top categories load is currently in progress; false otherwise.
     */
    public boolean isLoadingTopCategories()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_IS_LOADING_TOP_CATEGORIES);

        // Simply check for fetch in progress
        return mTopCategoriesLoader != null && mTopCategoriesLoader.isFetching();
    }

    /**
     * Cancels an in progress load of top categories.
     */
    public void cancelLoadTopCategories()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_CANCEL_LOAD_TOP_CATEGORIES);

        // Only take action if we are loading
        if (mTopCategoriesLoader != null)
        {
            // Posts no failure event; cached top categories are left as they were.
            mTopCategoriesLoader.cancelFetch();
            mTopCategoriesLoader = null;
        }
    }

    /**
     * Obtain the cached list of top categories and its cache date.
     * @return  an object encapsulating the cached list of top categories and its cache date if top categories have been
     *          previously fetched; null otherwise
     */
    public TopCategoriesData retrieveTopCategories()
    {
        // Logging
        LFLog.v(LOG_CATEGORY, LOG_METHOD_RETRIEVE_TOP_CATEGORIES);

        // Attempt to retrieve cached top categories
        List<LFOfferCategoryModel> topCategories = mDatabaseHelper.getTopCategories();

        // Extract the cache date if necessary
        Date cacheDate;
        // The date is looked up only when a list exists; an empty cached list still counts as
        // existing.
        if (topCategories != null)
        {
            cacheDate = mDatabaseHelper.getLastTopCategoriesWrite();
            if (cacheDate == null)
            {
                LFLog.assertFail(LOG_CATEGORY, LOG_DETAIL_NULL_CACHE_DATE);
            }
        }
        else
        {
            cacheDate = null;
        }

        // Done!
        // NOTE:  The TopCategoriesData object is returned even if the cached list is empty.
        return topCategories != null ? new TopCategoriesData(topCategories, cacheDate) : null;
    }

    /**
     * Obtain the Coupon Codes redemption page URL for the specified offer.
     * @param couponCodeModel the Coupon Codes offer in question
     * @return  the associated Coupon Codes redemption page URL
     */
    public URL getURLForCouponCode(LFCouponCodeModel couponCodeModel)
    {
        // Logging
        if (LFLog.isLogging(Log.VERBOSE))
        {
            LFLog.v(LOG_CATEGORY,
                    LOG_METHOD_GET_URL_FOR_COUPON_CODE + ": offerId=\""
                            + (couponCodeModel != null ? couponCodeModel.getOfferId() : "null") + "\"");
        }

        // Checked after the log line, which handles null on its own, and before any config value
        // is read.
        if (couponCodeModel == null)
        {
            LFLog.d(LOG_CATEGORY,
                    String.format(LOG_ERROR_OPERATION_FAILED, LOG_METHOD_GET_URL_FOR_COUPON_CODE,
                            LOG_REASON_INVALID_PARAMETER));

            return null;
        }

        // Extract config values
        String nid = mConfigurationManager.getWebServiceNid();
        // Any of these config values that is null is written as the text "null" by %s, not
        // rejected.
        String pid = mConfigurationManager.getWebServicePid();
        String zid = mConfigurationManager.getWebServiceZid();
        String plid = mConfigurationManager.getCouponCodesPLID();
        String crid = mConfigurationManager.getCouponCodesCRID();
        // A fresh value per call, with the hyphens removed. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000, which is
        // 32 hex digits.
        String uuid = getRandomUUID().toString().replace("-", "").toLowerCase();
        URL out;
        // Arguments fill the configured format in this order: redemption URL, uuid, nid, pid, zid,
        // plid, crid. Positional specifiers in the config must follow that order. Only
        // MalformedURLException is caught; a format needing more than these seven arguments throws
        // an IllegalFormatException to the caller.
        try
        {
            // Load the redirect URL format string
            String urlFormat =
                    mConfigurationManager.getStringValueForKey("servers.coupon.codes.redirect.url");

            // Fill in format string
            URL url = new URL(String.format(urlFormat, couponCodeModel.getRedemptionURL(),
                    uuid, nid, pid, zid, plid, crid));

            // Store into return value
            out = url;
        }
        catch (MalformedURLException e)
        {
            // Returns null just as for a null model, so callers cannot tell a bad format from a
            // missing offer.
            LFLog.assertFail(LOG_CATEGORY,
                    "Unable to form URL for offerId=\"" + couponCodeModel.getOfferId() + "\"", e);

            // As this URL cannot be formed, it is not valid
            out = null;
        }

        // Done!
        return out;
    }

    // BEGIN Factory methods for testability
    UUID getRandomUUID()
    {
        // Overridable so tests can fix the value used in the redirect URL.
        return UUID.randomUUID();
    }

    LMCouponCodeDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager storageManager)
    {
        return new LMCouponCodeDatabaseHelper(storageManager);
    }

    /**
     * Each load builds a new loader through these methods. No loader is reused after it completes,
     * fails or is cancelled.
     */
    LMCouponCodesOffersSearchLoader createOffersSearchLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesOffersSearchLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesMerchantsSearchLoader createMerchantsSearchLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesMerchantsSearchLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesTopOffersLoader createTopOffersLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesTopOffersLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesTopMerchantsLoader createTopMerchantsLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesTopMerchantsLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesTopCategoriesLoader createTopCategoriesLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesTopCategoriesLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesTopOffersForMerchantLoader createTopOffersForMerchantLoader(
            LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesTopOffersForMerchantLoader(configurationManager, deviceManager,
                applicationManager);
    }

    LMCouponCodesTopOffersForCategoryLoader createTopOffersForCategoryLoader(
            LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMCouponCodesTopOffersForCategoryLoader(configurationManager, deviceManager, applicationManager);
    }
    // END Factory methods for testability
}
