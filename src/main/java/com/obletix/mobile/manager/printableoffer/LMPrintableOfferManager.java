package com.obletix.mobile.manager.printableoffer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.Date;
import java.util.List;

/**
 * Manager for handling loading, caching, and retrieving printable offers.
 */
public class LMPrintableOfferManager {

    //region Constants

    /**
     * The letters for this log_tag must be 23 or less. This constant is based on
     * the {@link android.util.Log#isLoggable(String, int)} method detecting for
     * limit on debug tag length.
     */
    protected static final String LOG_TAG = "LFPrintableOffers";

    //endregion

    //region Error constants

    private static final String LOG_MESSAGE_ERROR_OPERATION_FAILED =
            "Operation (%s) failed: %s";

    private static final String LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS =
            "already in progress";

    private static final String LOG_MESSAGE_METHOD_LOAD_OFFERS =
            "loadOffers";

    private static final String LOG_MESSAGE_REASON_ADDRESS_PARAMETER_IS_INVALID =
            "address object parameter is invalid (%s)";

    private static final String LOG_MESSAGE_REASON_EMPTY_DEVICE_ID =
            "device id is empty";

    private static final String LOG_MESSAGE_METHOD_RETRIEVE_OFFERS =
            "retrieveOffers";

    private static final String LOG_MESSAGE_REASON_LOCATION_DOES_NOT_MATCH =
            "location (%s) doesn't match location for saved model objects (%s)";

    private static final String LOG_MESSAGE_METHOD_EMAIL_OFFERS =
            "emailOffers";

    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL =
            "models collection parameter is null";

    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY =
            "models collection parameter is empty";

    private static final String LOG_MESSAGE_REASON_INVALID_EMAIL =
            "email address is invalid";

    //endregion

    //region Event keys and payloads

    /**
     * Key for the set of offers associated with the email events.
     */
    public static final String EVENT_DATA_KEY_OFFERS = "event.pah.data.key.offers";

    /**
     * Key for the {@link OfferData} object sent via the offers loaded or search offers events.
     */
    public static final String EVENT_DATA_KEY_OFFER_DATA = "event.pah.data.key.offer.data";

    /**
     * Key for the search term searched for when firing a search event.
     */
    public static final String EVENT_DATA_KEY_SEARCH_TERM = "event.pah.data.key.search.term";

    /**
     * Key for load and email offers errors.
     */
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.pah.data.key.error.info";

    /**
     * Key for the location sent with the load offers failed error.
     */
    public static final String EVENT_DATA_KEY_LOCATION = "event.pah.data.location";


    /**
     * Event fired when is printable offers have been loaded.
     *      Payload:
     *          Key -           EVENT_DATA_KEY_OFFER_DATA
     *          Value -         {@link OfferData}
     */
    public static final String EVENT_OFFERS_LOADED = "event.pah.offers.loaded";

    /**
     * Event fired when load printable offers fails.
     *      Payload:
     *           Key -          EVENT_DATA_KEY_ERROR_INFO
     *           Value -        {@link com.obletix.mobile.foundation.model.LFError}
     *           Key -          EVENT_DATA_KEY_LOCATION
     *           Value -        {@link LFAddressModel}
     */
    public static final String EVENT_OFFERS_LOAD_FAILED = "event.pah.load.offers.failed";


    /**
     * Event fired when the printable offers have been searched through.
     *      Payload:
     *          Key -           EVENT_DATA_KEY_OFFER_DATA
     *          Value -         {@link OfferData}
     *          Key -           EVENT_DATA_KEY_SEARCH_TERM
     *          Value -         {@link String}
     */
    public static final String EVENT_OFFERS_SEARCH = "event.pah.offers.search";


    /**
     * Event fired when the given set of printable offers is successfully emailed.
     *      Payload:
     *          Key -           EVENT_DATA_KEY_OFFERS
     *          Value -         {@link java.util.List<LFPrintableOfferModel>}
     */
    public static final String EVENT_OFFERS_EMAILED = "event.pah.offers.emailed";

    /**
     * Event fired when printable offers fail to be emailed.
     *      Payload:
     *           Key -          EVENT_DATA_KEY_ERROR_INFO
     *           Value -        {@link com.obletix.mobile.foundation.model.LFError}
     *           Key -          EVENT_DATA_KEY_OFFERS
     *           Value -        {@link java.util.List<LFPrintableOfferModel>}
     */
    public static final String EVENT_OFFERS_EMAIL_FAILED = "event.pah.email.offers.failed";

    //endregion

    //region Settings constants

    /**
     * Value identifying location of stored offers in the {@link com.obletix.mobile.manager.config.LMAppSettingsManager}.
     * <p>
     * Fetch operation return type is {@link String}.
     * Store operation object type is {@link String}.
     */
    protected static final String SETTING_SAVED_OFFERS_LOCATION =
            "LMPrintableOfferManager.setting.savedOffersLocation";

    //endregion

    /**
     * Object that handles the federated offer loading.
     */
    protected LMPrintableOffersFederator mLoadOffersFederator;

    /**
     * The loader responsible for emailing the offers.
     */
    protected LMCPRSendOffersByEmailLoader mSendOffersByEmailLoader;

    /**
     * The instance to use for managing all database operation of manager.
     */
    protected final LMPrintableOfferManagerDatabaseHelper mDatabaseHelper;

    /**
     * Keeps reference to network queue manager to process loader requests.
     */
    protected final LMNetQueueManager mNetQueueManager;

    /**
     * Keeps reference to event manager to process publish/subscribe requests.
     */
    protected final LMEventManager mEventManager;

    /**
     * Keeps reference to db manager to store/retrieve persisted offers.
     */
    protected final LMDatabaseStorageManager mDatabaseStorageManager;

    /**
     * Keeps reference to config manager for the loaders.
     */
    protected final LMConfigurationManager mConfigurationManager;

    /**
     * Keeps reference to app settings manager for keeping track of printable offer settings.
     */
    protected final LMAppSettingsManager mAppSettingsManager;

    /**
     * Supplies the user account model that loadOffers passes to the federator.
     */
    protected final LMAccountManager mAccountManager;

    /**
     * Keeps reference to application manager for getting unique id from device.
     */
    protected final LMApplicationManager mApplicationManager;

    /**
     * Keeps reference to device manager for loading/sending printable offers API
     */
    protected final LMDeviceManager mDeviceManager;

    /**
     * Constructs new instance of this manager.
     *
     * @param netQueueManager           Reference to {@link com.obletix.mobile.manager.networkqueue.LMNetQueueManager}
     * @param eventManager              Reference to {@link com.obletix.mobile.manager.event.LMEventManager}
     * @param appSettingsManager        Reference to {@link com.obletix.mobile.manager.config.LMAppSettingsManager}
     * @param databaseStorageManager    Reference to {@link com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager}
     * @param configurationManager      Reference to {@link com.obletix.mobile.manager.config.LMConfigurationManager}
     * @param accountManager            Reference to {@link com.obletix.mobile.manager.account.LMAccountManager}
     * @param deviceManager             Reference to {@link com.obletix.mobile.manager.device.LMDeviceManager}
     * @param applicationManager        Reference to {@link com.obletix.mobile.manager.application.LMApplicationManager}
     */
    public LMPrintableOfferManager(
            final LMNetQueueManager netQueueManager,
            final LMEventManager eventManager,
            final LMAppSettingsManager appSettingsManager,
            final LMDatabaseStorageManager databaseStorageManager,
            final LMConfigurationManager configurationManager,
            final LMAccountManager accountManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManager) {

        // All eight dependencies are required, and construction fails at the first null.
        Validate.notNull(netQueueManager);
        Validate.notNull(eventManager);
        Validate.notNull(databaseStorageManager);
        Validate.notNull(configurationManager);
        Validate.notNull(appSettingsManager);
        Validate.notNull(accountManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDatabaseStorageManager = databaseStorageManager;
        mConfigurationManager = configurationManager;
        mAppSettingsManager = appSettingsManager;
        mAccountManager = accountManager;
        mApplicationManager = applicationManager;
        mDeviceManager = deviceManager;

        // Create the database helper object.
        mDatabaseHelper = createDatabaseHelper(mDatabaseStorageManager);
        // createDatabaseHelper can be overridden. A null result is only reported through
        // assertFail, and construction still completes with a null helper field.
        if (mDatabaseHelper == null) {
            LFLog.assertFail(
                    LOG_TAG,
                    "createDatabaseHelper() did not successfully init LMPrintableOfferManagerDatabaseHelper");
        }
    }

    //region Loading functionality

    /**
     * Loads a set of printable offers for the given location.
     *
     * @param location              The location to load offers for, or null.
     * @return                      true if the offers started to load, false otherwise.
     */
    public synchronized boolean loadOffers(final LFAddressModel location) {

        boolean success = false;

        // Make sure a given address contains valid data
        if ((location != null)
                && (location.getLocation() == null)
                && (TextUtils.isEmpty(location.getPostalCode())
                    || !LFStringUtils.isValid5DigitZipCode(location.getPostalCode()))) {

            // Rejected only when a location is given, it has no getLocation() value, and its
            // postal code is empty or not a valid 5-digit zip. For example, "1234" is rejected and
            // "12345" passes. A null location is not rejected and is passed on to the federator.
            LFLog.d(LOG_TAG,
                    String.format(
                            LOG_MESSAGE_ERROR_OPERATION_FAILED,
                            LOG_MESSAGE_METHOD_LOAD_OFFERS,
                            String.format(
                                    LOG_MESSAGE_REASON_ADDRESS_PARAMETER_IS_INVALID,
                                    location)));

        } else {

            // Verify that we currently aren't loading, before we try to load again.
            if (isLoadingOffers()) {

                // A running load is never replaced. This call returns false and the existing
                // federator keeps running.
                LFLog.d(LOG_TAG,
                        String.format(
                                LOG_MESSAGE_ERROR_OPERATION_FAILED,
                                LOG_MESSAGE_METHOD_LOAD_OFFERS,
                                LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));

            } else {

                // Get the id of the device.
                final String deviceId = mApplicationManager.getUniqueID();

                // Verify we have a device id before starting the load
                if (TextUtils.isEmpty(deviceId)) {

                    // The device id is required by the federator. Without it no federator is
                    // created and no event is posted.
                    LFLog.d(LOG_TAG,
                            String.format(
                                    LOG_MESSAGE_ERROR_OPERATION_FAILED,
                                    LOG_MESSAGE_METHOD_LOAD_OFFERS,
                                    LOG_MESSAGE_REASON_EMPTY_DEVICE_ID));

                } else {

                    // Create the load printable offers federator.
                    mLoadOffersFederator =
                            createLoadOffersFederator(
                                    new LoadOffersListener(),
                                    mNetQueueManager,
                                    mConfigurationManager,
                                    mDeviceManager,
                                    mApplicationManager);

                    // Make call to start fetch of printable offers.
                    success = mLoadOffersFederator.loadPrintableOffers(
                            location,
                            deviceId,
                            mAccountManager.getUserAccountModel());
                }
            }
        }

        // True only when the federator reports that the load started. Every rejected path only
        // logs at debug level, so no failure event is fired.
        return success;
    }

    /**
     * Cancels the load offers request that is currently underway.
     */
    public synchronized void cancelLoadOffers() {

        // Clearing the reference lets isLoadingOffers report false, which allows a new load to
        // start at once.
        if (mLoadOffersFederator != null) {
            mLoadOffersFederator.cancelLoadOffers();
            mLoadOffersFederator = null;
        }
    }

    /**
     * Returns a boolean indicating if this manager is currently loading offers.
     *
     * @return                      true if this manager is currently loading, false otherwise.
     */
    public synchronized boolean isLoadingOffers() {
        // A finished federator still referenced here does not block a new load, because its own
        // isLoadingOffers is also checked.
        return ((mLoadOffersFederator != null) && mLoadOffersFederator.isLoadingOffers());
    }

    //endregion

    //region Fetching and searching offers functionality

    /**
     * Retrieves all the current printable offers that are cached locally.
     *
     * @param categoryName          The name of the category to retrieve printable offers for
     *                              or null to retrieve all printable offers for all categories.
     * @return                      OfferData object that contains the cached printable offers, date
     *                              they were saved, and the location that was used to load them.
     */
    public synchronized OfferData retrieveOffers(final String categoryName) {

        // Retrieve the location for the stored offers.
        final String location =
                mAppSettingsManager.getStringValueForKey(SETTING_SAVED_OFFERS_LOCATION);

        // Load offers from the db and location from location string.
        return new OfferData(
                mDatabaseHelper.getPersistedOffers(categoryName),
                mDatabaseHelper.getLastOffersDatabaseWrite(),
                ((location != null)
                        ? LFPrintableOfferModel.deserialize(location, LFAddressModel.class)
                        : null));
    }

    /**
     * The cache date and saved location are filled only when at least one category name is
     * persisted. Otherwise both are null.
     */
    public synchronized OfferCategoryData retrieveOfferCategoryNames() {

        final List<String> categoryNames = mDatabaseHelper.getPersistedOfferCategoryNames();

        Date cacheDate = null;
        LFAddressModel location = null;

        if (categoryNames.size() > 0) {
            cacheDate = mDatabaseHelper.getLastOffersDatabaseWrite();
            final String locationString =
                    mAppSettingsManager.getStringValueForKey(SETTING_SAVED_OFFERS_LOCATION);
            location = LFAddressModel.deserialize(locationString, LFAddressModel.class);
        }

        return new OfferCategoryData(categoryNames, cacheDate, location);
    }

    /**
     * This is a container that groups the date data with the printable offer data retrieved from the database.
     */
    public static class OfferData {

        public List<LFPrintableOfferModel> offers;

        public Date cacheDate;

        public LFAddressModel location;

        public OfferData(
                final List<LFPrintableOfferModel> offers,
                final Date cacheDate,
                final LFAddressModel location) {

            this.offers = offers;
            this.cacheDate = cacheDate;
            this.location = location;
        }
    }

    /**
     * OfferCategoryData container for storing information about printable offer categories
     * including their names, the location that was used to load them and the date that they
     * were loaded.
     */
    public static class OfferCategoryData {

        public List<String> categoryNames;

        public Date cacheDate;

        public LFAddressModel location;

        public OfferCategoryData(
                final List<String> categoryNames,
                final Date cacheDate,
                final LFAddressModel location) {

            this.categoryNames = categoryNames;
            this.cacheDate = cacheDate;
            this.location = location;
        }
    }

    /**
     * Terms that are empty or only whitespace, such as "   ", are rejected. True means the search
     * was started, and the results arrive later through EVENT_OFFERS_SEARCH.
     */
    public boolean searchOffers(final String searchTerm) {
        boolean success = false;

        // Search algorithm requires search term
        if (!TextUtils.isEmpty(searchTerm) && !TextUtils.isEmpty(searchTerm.trim())) {

            // Run search
            final OfferSearchAsyncTask searchTask =
                    createOfferSearchAsyncTask(searchTerm);
            (new LFAsyncTask<String>(searchTask)).execute();

           success = true;
        }

        return success;
    }

    /**
     * Creates the search async task.
     */
    protected OfferSearchAsyncTask createOfferSearchAsyncTask(final String searchTerm) {
        // This factory can be overridden to supply a different search task.
        return new OfferSearchAsyncTask(
                mDatabaseHelper,
                mEventManager,
                mAppSettingsManager,
                searchTerm);
    }

    /**
     * Static, so it holds no reference to the manager. It gets its collaborators through the
     * constructor. The database search runs in doInBackground and the event is posted from
     * onPostExecute.
     */
    public static class OfferSearchAsyncTask extends AsyncTask<String, Void, List<LFPrintableOfferModel>> {

        private LMPrintableOfferManagerDatabaseHelper mDatabaseHelper;
        private LMEventManager mEventManager;
        private LMAppSettingsManager mAppSettingsManager;
        private String mSearchTerm;

        public OfferSearchAsyncTask(
                final LMPrintableOfferManagerDatabaseHelper databaseHelper,
                final LMEventManager eventManager,
                final LMAppSettingsManager appSettingsManager,
                final String searchTerm) {

            mDatabaseHelper = databaseHelper;
            mEventManager = eventManager;
            mAppSettingsManager = appSettingsManager;
            mSearchTerm = searchTerm;
        }

        @Override
        protected List<LFPrintableOfferModel> doInBackground(final String... params) {

            // Perform search
            return mDatabaseHelper.searchOffers(mSearchTerm);
        }

        /**
         * The saved location is read when the search finishes, so it reflects the setting at that
         * moment, not when the search started.
         */
        @Override
        protected void onPostExecute(final List<LFPrintableOfferModel> searchedOffers) {
            // Retrieve the location for the stored offers.
            final String location =
                    mAppSettingsManager.getStringValueForKey(SETTING_SAVED_OFFERS_LOCATION);

            // Load offers from the db and location from location string.
            final OfferData offerData = new OfferData(
                    searchedOffers,
                    mDatabaseHelper.getLastOffersDatabaseWrite(),
                    ((location != null)
                            ? LFPrintableOfferModel.deserialize(location, LFAddressModel.class)
                            : null)
           );

            // Post the search results with the search term.
            mEventManager.post(EVENT_OFFERS_SEARCH,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFER_DATA, EVENT_DATA_KEY_SEARCH_TERM},
                                     new Object[]{offerData, mSearchTerm}));
        }
    }

    //endregion

    //region Emailing functionality

    /**
     * Request the server to send the given list of offers in an email to the given email address.
     *
     * @param offers            The set of offers to send.
     * @param emailAddress      The email address destination.
     * @return                  true if the offers have been submitted to emailed, false otherwise.
     */
    public boolean emailOffers(
            final List<LFPrintableOfferModel> offers,
            final String emailAddress) {

        boolean success = false;

        // Checks run in order: missing offers, invalid email, then a send already in progress.
        // Each one logs and returns false without posting an event.
        if (CollectionUtils.isEmpty(offers)) {
            LFLog.d(LOG_TAG,
                    String.format(
                            LOG_MESSAGE_ERROR_OPERATION_FAILED,
                            LOG_MESSAGE_METHOD_EMAIL_OFFERS,
                            (offers == null)
                                    ? LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL
                                    : LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY));
        } else if (!LFStringUtils.isValidEmail(emailAddress)) {
            LFLog.d(LOG_TAG,
                    String.format(
                            LOG_MESSAGE_ERROR_OPERATION_FAILED,
                            LOG_MESSAGE_METHOD_EMAIL_OFFERS,
                            LOG_MESSAGE_REASON_INVALID_EMAIL));
        } else if (isEmailingOffers()) {
            LFLog.d(LOG_TAG,
                    String.format(
                            LOG_MESSAGE_ERROR_OPERATION_FAILED,
                            LOG_MESSAGE_METHOD_EMAIL_OFFERS,
                            LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else {
            // A fresh loader is created for each send. The offer list becomes its loader context
            // so both listener callbacks can attach it to their events.
            mSendOffersByEmailLoader = setupSendOffersByEmailLoader();

            // Set context on loader
            mSendOffersByEmailLoader.setLoaderContext(offers);

            // Form request
            success = mSendOffersByEmailLoader.formSendOffersRequest(offers, emailAddress)
                   && mNetQueueManager.enqueueForLoader(
                       mSendOffersByEmailLoader,
                       LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        }

        // Enqueuing is skipped when forming the request fails. True means the request was formed
        // and queued at HIGH priority.
        return success;
    }

    public boolean isEmailingOffers() {
        // Busy only while a loader exists and is fetching. Both listener callbacks clear the
        // reference when they finish.
        return ((mSendOffersByEmailLoader != null) && mSendOffersByEmailLoader.isFetching());
    }

    public void cancelEmailOffers() {

        // Clearing the reference lets isEmailingOffers report false, so a new send can start.
        if (mSendOffersByEmailLoader != null) {
            mSendOffersByEmailLoader.cancelFetch();
            mSendOffersByEmailLoader = null;
        }
    }

    /**
     * Encapsulates the setting up of the send offers by email loader.
     */
    protected LMCPRSendOffersByEmailLoader setupSendOffersByEmailLoader() {

        final LMCPRSendOffersByEmailLoader loader = new LMCPRSendOffersByEmailLoader(
                mConfigurationManager,
                mDeviceManager,
                mApplicationManager);
        // Only the listener is attached here. emailOffers sets the context for each request.
        loader.setListener(new EmailOffersListener());

        // Do not set context on loader here, setup function should be very generic (just configures loader for right usage).

        return loader;
    }

    /**
     * Listener to receive results from send offers by email loader and publish appropriate events.
     */
    protected class EmailOffersListener implements LFLoader.LFLoaderListener<Boolean> {

        /**
         * The event carries the same offer list that emailOffers stored as loader context.
         */
        @Override
        public void onLoaderSuccess(
                final LFLoader<Boolean> loader,
                final Boolean result) {

            // Post the event confirming the email.
            mEventManager.post(
                    EVENT_OFFERS_EMAILED,
                    LFMapUtils.mapOf(
                            new String[]{EVENT_DATA_KEY_OFFERS},
                            new Object[]{loader.getLoaderContext()}));

            // Clean up the cpr loader reference
            mSendOffersByEmailLoader = null;
        }

        /**
         * The failure event carries the loader error together with the offers that were meant to
         * be sent.
         */
        @Override
        public void onLoaderFailure(
                final LFLoader<Boolean> loader,
                final LFError error) {

            // Post the email offers failed event
            mEventManager.post(
                    EVENT_OFFERS_EMAIL_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_OFFERS},
                            new Object[]{error, loader.getLoaderContext()}));

            // Clean up the cpr loader reference
            mSendOffersByEmailLoader = null;
        }
    }

    //endregion

    //region Factory methods

    /**
     * Constructs and returns instance of {@link LMPrintableOfferManagerDatabaseHelper} to be used
     * in this manager.
     *
     * @param databaseStorageManager    Reference to {@link com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager}
     * @return New {@link com.obletix.mobile.manager.printableoffer.LMPrintableOfferManagerDatabaseHelper}.
     */
    protected LMPrintableOfferManagerDatabaseHelper createDatabaseHelper(
            final LMDatabaseStorageManager databaseStorageManager) {

        // Subclasses may override this. A null return is only flagged by assertFail in the
        // constructor.
        return new LMPrintableOfferManagerDatabaseHelper(databaseStorageManager);
    }

    /**
     * Constructs and returns instance of {@link LMPrintableOffersFederator} to be used
     * in this manager.
     */
    protected LMPrintableOffersFederator createLoadOffersFederator(
            final LMPrintableOffersFederator.PrintableOffersListener listener,
            final LMNetQueueManager netQueueManager,
            final LMConfigurationManager configurationManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManager) {

        // Subclasses may override this to supply a different federator. The listener passed in
        // receives both success and failure.
        return new LMPrintableOffersFederator(
                listener,
                netQueueManager,
                configurationManager,
                deviceManager,
                applicationManager);
    }

    /**
     * Listen to the federator.
     */
    protected class LoadOffersListener
            implements LMPrintableOffersFederator.PrintableOffersListener {

        /**
         * The location is saved before the offers, even when it is null, which clears any earlier
         * location. The cache date is read after the write so the event reports the new write
         * time.
         */
        @Override
        public void onFederatorSuccess(
                final List<LFPrintableOfferModel> result,
                final LFAddressModel address) {

            // Keep track of location for the offer data. Even though this
            // is a successful load operation, the location may be null. This should be
            // stored regardless.
            mAppSettingsManager.setValueForKey(
                    SETTING_SAVED_OFFERS_LOCATION,
                    ((address != null) ? address.serialize() : null));

            // Before save, sort and rank set.
            LFOfferUtils.sortByRank(result);
            // Normalizing runs after sorting so the normalized ranks follow the sorted order. The
            // list is then persisted, replacing all previously stored offers.
            LFOfferUtils.normalizeRank(result);

            // Persist the list of offers.
            mDatabaseHelper.replacePersistedOffers(result);

            // Construct the offer data for eventing
            final OfferData offerData =
                    new OfferData(result, mDatabaseHelper.getLastOffersDatabaseWrite(), address);

            // Post the event confirming the load.
            mEventManager.post(EVENT_OFFERS_LOADED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFER_DATA},
                            new Object[]{offerData}));

            // Clean up the cpr fed reference
            mLoadOffersFederator = null;
        }

        /**
         * On failure the persisted offers and the saved location are left untouched, and only the
         * event is posted.
         */
        @Override
        public void onFederatorFailure(
                final LFError error,
                final LFAddressModel address) {

            // Post the load offers failed event
            mEventManager.post(
                    EVENT_OFFERS_LOAD_FAILED,
                    LFMapUtils.mapOf(
                            new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_LOCATION},
                            new Object[]{error, address}));

            // Clean up the cpr fed reference
            mLoadOffersFederator = null;
        }
    }

    //endregion
}
