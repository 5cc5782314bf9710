/*
 * Coordinates savings-card offers, merchants, the user's saved cards and offer activations. Each
 * public load, add, remove or activate call checks its preconditions, builds a federator or
 * loader, and hands the work to the network queue. A matching inner listener later receives the
 * outcome, writes it through the database helper and app settings, and posts an event whose
 * payload uses the EVENT_DATA_KEY_* keys. Cached offers and cards are tied to a user through saved
 * user-id settings, and these are compared with the current account at startup, on retrieval and
 * on login or logout, with user data wiped on a mismatch. Card load, add and remove exclude one
 * another, and activated-offer loads for all cards exclude per-card loads, which (like
 * activations) are tracked by UUID.
 */
package com.obletix.mobile.manager.savingscard;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.federator.LMSavingsCardAddUserCardsFederator;
import com.obletix.mobile.manager.savingscard.federator.LMSavingsCardLoadActivatedOffersForAllCardsFederator;
import com.obletix.mobile.manager.savingscard.federator.LMSavingsCardLoadActivatedOffersForCardsFederator;
import com.obletix.mobile.manager.savingscard.federator.LMSavingsCardLoadOffersFederator;
import com.obletix.mobile.manager.savingscard.federator.LMSavingsCardLoadUserCardsFederator;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardActivateOffersCLIPLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardDeleteCardLoaderHelper;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardLoadMerchantsLoaderHelper;
import com.obletix.mobile.manager.shared.loader.LMLoaderHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This manages offers for savings card.
 */
public class LMSavingsCardOfferManager {

    /**
     * Event names posted through the event manager when an asynchronous operation in this class
     * finishes or fails; the offers-search event is posted by OfferSearchAsyncTask after a local
     * database search.
     */
    public static final String EVENT_OFFERS_ACTIVATED = "event.s2c.offers.activated";
    public static final String EVENT_ACTIVATE_OFFERS_FAILED = "event.s2c.activate.offers.failed";
    public static final String EVENT_OFFERS_SEARCH = "event.s2c.offers.search";
    public static final String EVENT_MERCHANTS_LOADED = "event.s2c.merchants.loaded";
    public static final String EVENT_LOAD_MERCHANTS_FAILED = "event.s2c.load.merchants.failed";
    public static final String EVENT_USER_CARDS_LOADED = "event.s2c.cards.loaded";
    public static final String EVENT_USER_CARD_REMOVED = "event.s2c.cards.removed";
    public static final String EVENT_LOAD_USER_CARDS_FAILED = "event.s2c.load.cards.failed";
    public static final String EVENT_USER_CARDS_ADDED = "event.s2c.cards.added";
    public static final String EVENT_ADD_USER_CARDS_FAILED = "event.s2c.add.cards.failed";
    public static final String EVENT_ACTIVATED_OFFERS_LOADED = "event.s2c.activated.offers.loaded";
    public static final String EVENT_LOAD_ACTIVATED_OFFERS_FAILED = "event.s2c.load.activated.offers.failed";
    public static final String EVENT_OFFERS_LOADED = "event.s2c.offers.loaded";
    public static final String EVENT_LOAD_OFFERS_FAILED = "event.s2c.load.offers.failed";
    public static final String EVENT_REMOVE_USER_CARD_FAILED = "event.s2c.remove.card.failed";

    /**
     * Keys into the payload maps built with LFMapUtils.mapOf for the events above; a listener
     * reads the values under these keys, and some failure events put null under
     * EVENT_DATA_KEY_ERROR_INFO when there is no loader error.
     */
    public static final String EVENT_DATA_KEY_USER_CARDS = "event.s2c.data.key.cards";
    public static final String EVENT_DATA_KEY_USER_CARD = "event.s2c.data.key.card";
    public static final String EVENT_DATA_KEY_OFFERS = "event.s2c.data.key.offers";
    public static final String EVENT_DATA_KEY_ACTIVATIONS = "event.s2c.data.key.activations";
    public static final String EVENT_DATA_KEY_MERCHANTS = "event.s2c.data.key.merchants";
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.s2c.data.key.error.info";
    public static final String EVENT_DATA_KEY_USER_CARDS_DATA = "event.s2c.data.key.cards.data";
    public static final String EVENT_DATA_KEY_ACTIVATION_ID = "event.s2c.data.key.activation_id";
    public static final String EVENT_DATA_KEY_LOCATION = "event.s2c.data.location";
    public static final String EVENT_DATA_KEY_OFFER_DATA = "event.s2c.data.key.offer.data";
    public static final String EVENT_DATA_KEY_SEARCH_TERM = "event.s2c.data.key.search.term";

    /**
     * App-setting key for the user id that the persisted card list belongs to; an empty value
     * means the cards are not tied to any user.
     */
    protected static final String SETTING_SAVED_USER_CARDS_USER_ID = "LMSavingsCardOfferManager" +
            ".setting.SavedUserCardsUserId";
    /**
     * App-setting key holding the serialized LFAddressModel used for the last successful offers
     * load; LoadOffersListener writes it, and retrieveOffers and OfferSearchAsyncTask read it
     * back.
     */
    protected static final String SETTING_SAVED_OFFERS_LOCATION = "LMSavingsCardOfferManager" +
            ".setting.SavedOffersZipCode";
    /**
     * App-setting key for the user id tied to the persisted offers, checked by
     * isCurrentUserStillValid at startup and in retrieveOffers.
     */
    protected static final String SETTING_SAVED_OFFERS_USER_ID = "LMSavingsCardOfferManager" +
            ".setting.SavedOffersUserId";

    /**
     * Format used for every debug log of a rejected call: the first argument is the method name
     * and the second is one of the reason strings below.
     */
    private static final String LOG_MESSAGE_ERROR_OPERATION_FAILED =
            "Operation (%s) failed: %s";

    private static final String LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS =
            "already in progress";

    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL =
            "models collection parameter is null";

    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY =
            "models collection parameter is empty";

    private static final String LOG_MESSAGE_REASON_MODEL_PARAMETER_IS_NULL = "model object " +
            "parameter is null";

    private static final String LOG_MESSAGE_REASON_ADDRESS_PARAMETER_IS_INVALID = "address " +
            "object parameter is invalid (%s)";

    private static final String LOG_MESSAGE_REASON_USER_DOES_NOT_MATCH = "current user doesn't" +
            " match user for saved model objects";

    private static final String LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN = "user not logged in";

    private static final String LOG_MESSAGE_REASON_LOADING_CARDS_IN_PROGRESS = "loading cards " +
            "in progress";

    private static final String LOG_MESSAGE_REASON_ADDING_CARDS_IN_PROGRESS = "adding cards in " +
            "progress";

    private static final String LOG_MESSAGE_REASON_REMOVING_CARDS_IN_PROGRESS = "removing cards " +
            "in progress";

    private static final String LOG_MESSAGE_METHOD_LOAD_OFFERS = "loadOffers";
    private static final String LOG_MESSAGE_METHOD_RETRIEVE_OFFERS = "retrieveOffers";
    private static final String LOG_MESSAGE_METHOD_RETRIEVE_USER_CARDS = "retrieveUserCards";
    private static final String LOG_MESSAGE_METHOD_LOAD_USER_CARDS = "loadUserCards";
    private static final String LOG_MESSAGE_METHOD_REMOVE_USER_CARD = "removeUserCard";
    private static final String LOG_MESSAGE_METHOD_ADD_USER_CARDS = "addUserCards";
    private static final String LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_CARDS =
            "loadActivatedOffersForCards";
    private static final String
            LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_ALL_CARDS =
            "loadActivatedOffersForAllCards";
    private static final String LOG_MESSAGE_METHOD_ACTIVATE_OFFERS = "activateOffers";
    private static final String LOG_MESSAGE_METHOD_LOAD_MERCHANTS = "loadMerchants";


    /**
     * Owns every read and write of persisted offers, merchants and cards; it is created in the
     * constructor and must never be null.
     */
    protected LMSavingsCardOfferManagerDatabaseHelper mDatabaseHelper;
    /**
     * The single in-flight offers load, or null. It is reset to null by cancelLoadOffers and by
     * both LoadOffersListener callbacks, so a non-null value that is still loading blocks another
     * loadOffers.
     */
    protected LMSavingsCardLoadOffersFederator mLoadOffersFederator;
    /**
     * The single in-flight add-cards request, or null; AddUserCardsListener clears it before it
     * posts its success or failure event.
     */
    protected LMSavingsCardAddUserCardsFederator mAddCardsFederator;
    /**
     * The single in-flight load of activated offers for all cards, or null; while it is loading,
     * per-card activated-offer loads are refused.
     */
    protected LMSavingsCardLoadActivatedOffersForAllCardsFederator
            mLoadActivatedOffersForAllCardsFederator;
    /**
     * Per-card activated-offer loads that may run side by side, keyed by the UUID returned to the
     * caller. An entry is removed on success, failure or cancel, and any entry present blocks
     * loadActivatedOffersForAllCards.
     */
    protected Map<UUID, LMSavingsCardLoadActivatedOffersForCardsFederator>
            mLoadActivatedOffersForCardsFederators;
    protected LMSavingsCardLoadUserCardsFederator mLoadUserCardsFederator;
    protected LMSavingsCardLoadMerchantsLoaderHelper mLoadMerchantsLoaderHelper;
    protected LMSavingsCardDeleteCardLoaderHelper mDeleteCardLoaderHelper;
    protected LogOutListener mLogOutListener;
    protected LogInListener mLogInListener;
    protected LoadMerchantsListener mLoadMerchantsListener;
    protected ActivationsListener mActivationsListener;
    protected DeleteCardListener mDeleteCardListener;
    /**
     * In-flight activation loaders keyed by the request UUID from activateOffers. A loader is
     * added only after it is queued and is removed when ActivationsListener reports success or
     * failure, or when a cancel succeeds.
     */
    protected Map<UUID, LMSavingsCardActivateOffersCLIPLoader> mActivationsLoaders;

    protected LMNetQueueManager mNetQueueManager;
    protected LMEventManager mEventManager;
    protected LMDatabaseStorageManager mDatabaseStorageManager;
    protected LMConfigurationManager mConfigurationManager;
    protected LMAppSettingsManager mAppSettingsManager;
    protected LMAccountManager mAccountManager;
    protected LMDeviceManager mDeviceManager;
    protected LMApplicationManager mApplicationManager;

    /**
     * Every collaborator is required. The order is: build the listeners, helpers and maps first,
     * then register for login and logout events, and last run the cached-data user check, which
     * needs mDatabaseHelper to exist.
     */
    public LMSavingsCardOfferManager(LMNetQueueManager netQueueManager,
                                     LMEventManager eventManager,
                                     LMAppSettingsManager appSettingsManager,
                                     LMDatabaseStorageManager databaseStorageManager,
                                     LMConfigurationManager configurationManager,
                                     LMAccountManager accountManager,
                                     LMDeviceManager deviceManager,
                                     LMApplicationManager applicationManager) {
        // Validate.notNull throws IllegalArgumentException on null, so a missing dependency fails
        // at construction instead of later inside a callback.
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
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;

        // The listener instances stored here are created before the loader-helper factories below,
        // which receive the merchants and delete-card listeners as callbacks.
        mActivationsListener = new ActivationsListener();
        mLoadMerchantsListener = new LoadMerchantsListener();
        mDeleteCardListener = new DeleteCardListener();
        mActivationsLoaders = new HashMap<>();

        mLoadActivatedOffersForCardsFederators = new HashMap<>();
        // Created through an overridable factory, so a subclass can supply its own helper; the
        // null check right after it makes any such factory that returns null fail here.
        mDatabaseHelper = createDatabaseHelper(mDatabaseStorageManager);
        Validate.notNull(mDatabaseHelper);

        // The merchants and delete-card helpers are long-lived and reused on every call, unlike
        // the offer and card federators, which loadOffers, addUserCards and the other load methods
        // create anew each time.
        mLoadMerchantsLoaderHelper =
                createLoadMerchantsLoaderHelper(mNetQueueManager, mLoadMerchantsListener,
                        mConfigurationManager, mDeviceManager, mApplicationManager);
        Validate.notNull(mLoadMerchantsLoaderHelper);

        mDeleteCardLoaderHelper =
                createRemoveCardLoaderHelper(mNetQueueManager, mDeleteCardListener,
                        mConfigurationManager, mDeviceManager, mApplicationManager);
        Validate.notNull(mDeleteCardLoaderHelper);

        // Register to listen for user logs in/out.
        mLogInListener = createLogInListener();
        // Login and logout both wipe cached user data through these listeners. The event ids
        // registered here are also checked again inside each listener's onEvent.
        mLogOutListener = createLogOutListener();
        // Listeners are registered for the lifetime of this object; nothing in this class
        // unregisters them.
        mEventManager.register("event.account.user.logout.completed", mLogOutListener);
        mEventManager.register("event.account.user.login", mLogInListener);

        // Check if the current user matches the user associated with the cached offers and cards,
        // otherwise clear the cache.
        String lastOfferUserId = mAppSettingsManager.getStringValueForKey
                (SETTING_SAVED_OFFERS_USER_ID);
        String lastCardUserId = mAppSettingsManager.getStringValueForKey
                (SETTING_SAVED_USER_CARDS_USER_ID);

        // If either the offers or the cards were saved for a user other than the current account,
        // both are wiped. Example: the saved offers user is "a", the logged-in user is "b";
        // isCurrentUserStillValid("a") is false, so clearUserData runs. clearUserData resets each
        // saved user id to empty only when its database clear reports success, so a failed clear
        // leaves the mismatch in place and the next check retries the clear.
        if (!isCurrentUserStillValid(lastOfferUserId)
                || !isCurrentUserStillValid(lastCardUserId)) {
            clearUserData();
        }
    }

    /**
     * Starts a network load of offers near the given address. It returns true only if the new
     * federator reports the request started, and false if the address is rejected or a load is
     * already running. The result arrives through LoadOffersListener.
     */
    public synchronized boolean loadOffers(final LFAddressModel address) {
        // An address passes if it is null, if it carries a location, or if it has a postal code
        // that LFStringUtils accepts as a valid 5-digit zip. Example: an address with no location
        // and postal code "1234" fails the last test, so the call logs the invalid address and
        // returns false.
        if (address == null
                || address.getLocation() != null
                || (!TextUtils.isEmpty(address.getPostalCode())
                && LFStringUtils.isValid5DigitZipCode(address.getPostalCode()))) {
            // Only one offers load runs at a time; a second call while one is running is logged
            // and returns false instead of replacing the running federator.
            if (isLoadingOffers()) {
                LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                        LOG_MESSAGE_METHOD_LOAD_OFFERS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
            } else {
                // A fresh federator and listener are made per request. The field stays set until a
                // listener callback or cancelLoadOffers resets it to null.
                mLoadOffersFederator =
                        createLoadOffersFederator(new LoadOffersListener(), mConfigurationManager,
                                mNetQueueManager, mDeviceManager, mApplicationManager);
                // The current account, which may be null, is captured with the request;
                // LoadOffersListener compares it with the account at completion time to detect a
                // user change in between.
                return mLoadOffersFederator.loadOffers(address,
                        mAccountManager.getUserAccountModel());
            }
        } else {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_OFFERS, String.format
                            (LOG_MESSAGE_REASON_ADDRESS_PARAMETER_IS_INVALID, address)));
        }

        return false;
    }

    /**
     * Cancels the running federator and drops the reference, so isLoadingOffers becomes false at
     * once and a new loadOffers can start. No listener event is posted from here.
     */
    public synchronized void cancelLoadOffers() {
        if (mLoadOffersFederator != null) {
            mLoadOffersFederator.cancelLoadOffers();
            mLoadOffersFederator = null;
        }
    }

    /**
     * True only while a federator exists and reports that it is still loading; a federator left
     * behind that has stopped loading does not block a new request.
     */
    public synchronized boolean isLoadingOffers() {
        return (mLoadOffersFederator != null && mLoadOffersFederator.isLoadingOffers());
    }

    /**
     * Builds offer data from the local cache only, without touching the network. It returns null
     * when the helper returns no offer list for the category, or when the cache write date is
     * missing; otherwise the result carries the offers, that date, the saved location and the
     * current account.
     */
    public synchronized OfferData retrieveOffers(String category) {
        OfferData offerData = null;
        // The saved location is deserialized on each call; with nothing saved, the resulting
        // location is passed on as returned by LFModel.deserialize.
        final String offersLocationStr = mAppSettingsManager.getStringValueForKey
                (SETTING_SAVED_OFFERS_LOCATION);
        final LFAddressModel offersLocation =
                LFModel.deserialize(offersLocationStr, LFAddressModel.class);

        // Check if the current user matches the user associated with the cached offers, otherwise
        // clear the offers.
        String lastUserId =
                mAppSettingsManager.getStringValueForKey(SETTING_SAVED_OFFERS_USER_ID);

        // Unlike retrieveUserCards, a user mismatch here does not return early; after wiping user
        // data and logging, it goes on to read whatever the database now holds for the category.
        if (!isCurrentUserStillValid(lastUserId)) {
            clearUserData();
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_RETRIEVE_OFFERS, LOG_MESSAGE_REASON_USER_DOES_NOT_MATCH));
        }

        // The category argument is passed straight to the helper;
        // LoadActivatedOffersForCardsListener calls the same helper with null.
        List<LFSavingsCardOfferModel> offers = mDatabaseHelper.getPersistedOffers(category);
        if (offers != null) {
            Date lastOfferDatabaseWrite = mDatabaseHelper.getLastOffersDatabaseWrite();

            // Offers with no recorded write date break the cache's rule that the two are written
            // together, so this path raises an assertion failure and returns null instead of offer
            // data with no date.
            if (lastOfferDatabaseWrite == null) {
                LFLog.assertFail("LFSavingsCardOffers", "Cache date cannot be null");
            } else {
                // The account attached to the result is whoever is logged in now, not the user
                // saved with the cached offers.
                LFUserAccountModel offersUser = mAccountManager.getUserAccountModel();
                offerData = new OfferData(offers, lastOfferDatabaseWrite, offersLocation,
                        offersUser);
            }
        }

        return offerData;
    }

    /**
     * Returns the persisted category names with the current account. The cache date and saved
     * location are looked up only when at least one name exists; with an empty list both stay
     * null.
     */
    public synchronized OfferCategoryData retrieveOfferCategoryNames() {
        final List<String> categoryNames =
                mDatabaseHelper.getPersistedOfferCategoryNames();
        final LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();

        Date cacheDate = null;
        LFAddressModel location = null;

        if (categoryNames.size() > 0) {
            cacheDate = mDatabaseHelper.getLastOffersDatabaseWrite();

            final String offersLocationStr =
                    mAppSettingsManager.getStringValueForKey(SETTING_SAVED_OFFERS_LOCATION);
            location = LFAddressModel.deserialize(offersLocationStr, LFAddressModel.class);
        }

        return new OfferCategoryData(categoryNames, cacheDate, location, userAccount);
    }

    /**
     * Runs a database search for the trimmed-non-empty query off the calling thread and returns at
     * once. It returns false for null, empty or whitespace-only text, for example "   ", and true
     * once the task is started; results arrive through the EVENT_OFFERS_SEARCH event.
     */
    public boolean searchOffers(final String query) {
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
            // Built through an overridable factory that hands the task this manager's database
            // helper, event manager, settings and account manager.
            OfferSearchAsyncTask offerSearchAsyncTask = createOfferSearchAsyncTask(query);
            // The AsyncTask is wrapped in LFAsyncTask and started through it, and it is given no
            // execution parameters; the search term travels in the task's own field.
            LFAsyncTask<String> lfAsyncTask = new LFAsyncTask<>(offerSearchAsyncTask);
            lfAsyncTask.execute();
            return true;
        }

        return false;
    }

    /**
     * Searches persisted offers for one term and posts the matches. By the AsyncTask contract,
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so database
     * reads for the search stay off the UI thread while the event is posted from the main thread.
     */
    public static class OfferSearchAsyncTask extends AsyncTask<String, Void,
            List<LFSavingsCardOfferModel>> {

        private LMSavingsCardOfferManagerDatabaseHelper mDatabaseHelper;
        private LMEventManager mEventManager;
        private LMAppSettingsManager mAppSettingsManager;
        private LMAccountManager mAccountManager;
        private String mSearchTerm;

        public OfferSearchAsyncTask(LMSavingsCardOfferManagerDatabaseHelper databaseHelper,
                                    LMEventManager eventManager,
                                    LMAppSettingsManager appSettingsManager,
                                    LMAccountManager accountManager,
                                    final String searchTerm) {
            this.mDatabaseHelper = databaseHelper;
            this.mEventManager = eventManager;
            this.mAppSettingsManager = appSettingsManager;
            this.mAccountManager = accountManager;
            mSearchTerm = searchTerm;
        }

        /**
         * Ignores params and searches with the term given to the constructor; the returned list,
         * which may be null, is passed to onPostExecute.
         */
        @Override
        protected List<LFSavingsCardOfferModel> doInBackground(String... params) {
            return mDatabaseHelper.searchOffers
                    (mSearchTerm);
        }

        /**
         * Wraps the search results with the offers cache write date, the saved location and the
         * current account, then posts the offer data and the original search term, so a listener
         * can match the result to the query it sent.
         */
        @Override
        protected void onPostExecute(List<LFSavingsCardOfferModel> searchedOffers) {
            // The saved location is deserialized only when a value is stored; with no stored value
            // the OfferData location is null.
            String offersLocationStr = mAppSettingsManager.getStringValueForKey
                    (SETTING_SAVED_OFFERS_LOCATION);
            mAppSettingsManager.getStringValueForKey(LMSavingsCardOfferManager
                    .SETTING_SAVED_OFFERS_USER_ID);
            final LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
            OfferData offerData = new OfferData(searchedOffers, mDatabaseHelper
                    .getLastOffersDatabaseWrite(),
                    offersLocationStr != null ? LFSavingsCardOfferModel.deserialize
                            (offersLocationStr, LFAddressModel.class) : null, userAccount);
            // The search term is posted alongside the data because several searches may be in
            // flight and finish in any order.
            mEventManager.post(LMSavingsCardOfferManager.EVENT_OFFERS_SEARCH,
                    LFMapUtils.mapOf(new String[]{LMSavingsCardOfferManager.EVENT_DATA_KEY_OFFER_DATA,
                                    LMSavingsCardOfferManager.EVENT_DATA_KEY_SEARCH_TERM},
                            new Object[]{offerData, mSearchTerm}));
        }
    }

    /**
     * Starts a network activation for a non-empty set of offers while a user is logged in. It
     * returns a new request UUID on success or null when the input is rejected, the request cannot
     * be formed, or the queue refuses it. The outcome arrives through ActivationsListener keyed by
     * that UUID.
     */
    public synchronized UUID activateOffers(final Set<LFSavingsCardOfferModel> offers) {
        // CollectionUtils.isEmpty is true for both null and an empty set; the ternary only picks
        // which reason is logged.
        if (CollectionUtils.isEmpty(offers)) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ACTIVATE_OFFERS, offers == null ? LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL
                            : LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY));
        } else if (!mAccountManager.isLoggedIn()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ACTIVATE_OFFERS, LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else {
            // A new random UUID per call lets several activations run at once; the caller uses it
            // to cancel, poll or match the result events.
            UUID requestId = UUID.randomUUID();
            // A new loader is made per request, unlike the long-lived merchants and delete-card
            // helpers.
            LMSavingsCardActivateOffersCLIPLoader activateOffersLoader = createActivationsLoader(
                    mConfigurationManager, mDeviceManager, mApplicationManager);
            LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
            // The context carries the offers, account and request id to the listener, which reads
            // them back through the loader's getLoaderContext to update restrictions and to remove
            // the map entry.
            ActivationsLoaderContext loaderContext = new ActivationsLoaderContext(offers,
                    userAccount, requestId);

            // The context and listener are set before formRequest and enqueue, so they are in
            // place before the loader can report back.
            activateOffersLoader.setLoaderContext(loaderContext);
            // Each request gets its own ActivationsListener; the instance created in the
            // constructor is not used here.
            activateOffersLoader.setListener(new ActivationsListener());

            // The short-circuit means a request that fails to form is never queued, and the loader
            // is stored in the map only when both steps succeed, so a failed call leaves no entry.
            if (activateOffersLoader.formRequest(offers, userAccount)
                    && mNetQueueManager.enqueueForLoader
                    (activateOffersLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH)) {
                // Stored after queuing; since this method and the listener callbacks are not under
                // one lock, the entry is added as the network work is already queued.
                mActivationsLoaders.put(requestId, activateOffersLoader);

                return requestId;
            }
        }

        return null;
    }

    /**
     * Removes the entry only when the loader reports a successful cancel. If the id is unknown or
     * cancelFetch returns false, nothing changes and the method returns false.
     */
    public synchronized boolean cancelActivateOffers(UUID requestId) {
        LMSavingsCardActivateOffersCLIPLoader loader = mActivationsLoaders.get(requestId);
        if (loader != null && loader.cancelFetch()) {
            mActivationsLoaders.remove(requestId);
            return true;
        }

        return false;
    }

    /**
     * False for an unknown or already finished request id, since finished requests are removed
     * from the map by the listener.
     */
    public synchronized boolean isActivatingOffers(UUID requestId) {
        LMSavingsCardActivateOffersCLIPLoader loader = mActivationsLoaders.get(requestId);
        return (loader != null && loader.isFetching());
    }

    /**
     * Loads merchants from the network at high priority with no loader context. It returns false
     * when a load is already running, otherwise the helper's own result; LoadMerchantsListener
     * persists the list and posts the event.
     */
    public boolean loadMerchants() {
        if (isLoadingMerchants()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_MERCHANTS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else {
            return mLoadMerchantsLoaderHelper.loadFromNetwork(null,
                    LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        }

        return false;
    }

    /**
     * Cancel and status calls go straight to the long-lived merchants helper, which tracks the
     * in-flight request itself.
     */
    public boolean cancelLoadMerchants() {
        return mLoadMerchantsLoaderHelper.cancelLoadFromNetwork();
    }

    public boolean isLoadingMerchants() {
        return mLoadMerchantsLoaderHelper.isLoadingFromNetwork();
    }

    /**
     * Reads cached merchants and their last write date from the database; both values come
     * straight from the helper.
     */
    public MerchantData retrieveMerchants() {
        return new MerchantData(mDatabaseHelper.getPersistedMerchants(), mDatabaseHelper
                .getLastMerchantsDatabaseWrite());
    }

    //
    // User Cards.
    //
    public boolean loadUserCards() {
        // The checks run in order: login, then a running card load, add or remove; the first that
        // fails is logged and the call returns false. Card load, add and remove never overlap
        // because each refuses to start while another runs.
        if (!mAccountManager.isLoggedIn()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_USER_CARDS, LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else if (isLoadingUserCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_USER_CARDS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else if (isAddingUserCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_USER_CARDS, LOG_MESSAGE_REASON_ADDING_CARDS_IN_PROGRESS));
        } else if (isRemovingUserCard()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_USER_CARDS, LOG_MESSAGE_REASON_REMOVING_CARDS_IN_PROGRESS));
        } else {
            // A fresh federator is made for each load. The field is reset by LoadUserCardsListener
            // or cancelLoadUserCards, which is what lets isLoadingUserCards report false again.
            mLoadUserCardsFederator =
                    createLoadUserCardsFederator(new LoadUserCardsListener(), mConfigurationManager,
                            mNetQueueManager);
            LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
            // Cached merchants are handed to the federator with the account. retrieveMerchants
            // always returns a MerchantData here, so the list passed is whatever the database
            // helper returned.
            final MerchantData merchantData = retrieveMerchants();
            List<LFMerchantModel> merchantsList = merchantData != null ? merchantData.merchants
                    : null;
            // Returns the federator's own started flag; a false result still leaves the new
            // federator in the field, but it is not loading, so it does not block the next call.
            return mLoadUserCardsFederator.loadUserCards(userAccount, merchantsList);
        }

        return false;
    }

    /**
     * Cancels and drops the federator so a new card load, add or remove can start; no failure
     * event is posted.
     */
    public void cancelLoadUserCards() {
        if (mLoadUserCardsFederator != null) {
            mLoadUserCardsFederator.cancelLoadUserCards();
            mLoadUserCardsFederator = null;
        }
    }

    public boolean isLoadingUserCards() {
        return (mLoadUserCardsFederator != null && mLoadUserCardsFederator.isLoadingUserCards());
    }

    /**
     * Reads the cached card list, with or without each card's activated offers. It returns null,
     * after wiping user data, when the cards were saved for a different user than the one logged
     * in; otherwise it returns the cards, their last write date and the current account.
     */
    public UserCardData retrieveUserCards(boolean includeActivatedOffers) {

        // Check if the current user matches the user associated with the saved user card list,
        // otherwise clear the list.
        String lastUserId = mAppSettingsManager.getStringValueForKey
                (SETTING_SAVED_USER_CARDS_USER_ID);

        // Example: cards were saved for user "a" and nobody is logged in now;
        // isCurrentUserStillValid("a") is false because the stored id is not empty, so the cache
        // is cleared and null is returned.
        if (!isCurrentUserStillValid(lastUserId)) {
            clearUserData();
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_RETRIEVE_USER_CARDS, LOG_MESSAGE_REASON_USER_DOES_NOT_MATCH));
            return null;
        }

        final List<LFSavingsCardModel> cards;
        // The flag chooses between two helper reads, so the card list with activated offers is
        // fetched only when the caller asks for it.
        if (includeActivatedOffers) {
            cards = mDatabaseHelper.getPersistedUserCardsWithActivatedOffers ();
        } else {
            cards = mDatabaseHelper.getPersistedUserCards();
        }
        final LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();

        return new UserCardData(cards,
                mDatabaseHelper.getLastUserCardsDatabaseWrite(),
                userAccount);
    }

    /**
     * Asks the server to delete one card at high priority. It returns true only if the delete
     * helper queued the request; the outcome arrives through DeleteCardListener.
     */
    public boolean removeUserCard(final LFSavingsCardModel savingsCard) {
        boolean isRequestProcessQueued = false;

        // A null card or a logged-out user is rejected before any network call. Unlike
        // loadUserCards and addUserCards, this method does not check for a card load or add
        // already in progress.
        if (savingsCard == null) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_REMOVE_USER_CARD, LOG_MESSAGE_REASON_MODEL_PARAMETER_IS_NULL));
        } else if (!mAccountManager.isLoggedIn()) { // Verify user is logged in.
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_REMOVE_USER_CARD, LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else {
            LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
            // The context carries the account and card to DeleteCardListener, which reads the card
            // back to decide whether the delete took effect and to name it in the event.
            LMSavingsCardDeleteCardLoaderHelper.LoaderContext ctx =
                    new LMSavingsCardDeleteCardLoaderHelper.LoaderContext();
            ctx.setUserAccount(userAccount);
            ctx.setSavingsCard(savingsCard);
            isRequestProcessQueued =
                    mDeleteCardLoaderHelper.loadFromNetwork(ctx,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        }

        return isRequestProcessQueued;
    }

    public boolean cancelRemoveUserCard() {
        return mDeleteCardLoaderHelper.cancelLoadFromNetwork();
    }

    public boolean isRemovingUserCard() {
        return mDeleteCardLoaderHelper.isLoadingFromNetwork();
    }

    /**
     * Saves a non-empty set of cards to the user's account on the server. It returns true only
     * when the new federator reports the request started; the result arrives through
     * AddUserCardsListener.
     */
    public synchronized boolean addUserCards(final Set<LFSavingsCardModel> userCards) {
        boolean isRequestProcessQueued = false;

        // Verify savings card model object set is not null or empty.
        if (CollectionUtils.isEmpty(userCards)) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ADD_USER_CARDS, userCards == null ? LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL
                            : LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY));
        } else if (!mAccountManager.isLoggedIn()) { // Verify user is logged in.
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ADD_USER_CARDS, LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else if (isAddingUserCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ADD_USER_CARDS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else if (isLoadingUserCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ADD_USER_CARDS, LOG_MESSAGE_REASON_LOADING_CARDS_IN_PROGRESS));
        } else if (isRemovingUserCard()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_ADD_USER_CARDS, LOG_MESSAGE_REASON_REMOVING_CARDS_IN_PROGRESS));
        } else {
            // All guards have passed here: the set is non-empty, a user is logged in, and no card
            // add, load or remove is running.
            LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
            // The federator is created per request and kept in the field until
            // AddUserCardsListener or cancelAddUserCards resets it, which keeps isAddingUserCards
            // true in between.
            mAddCardsFederator =
                    createAddCardsFederator(new AddUserCardsListener(), mConfigurationManager,
                            mNetQueueManager, mDeviceManager,
                            mApplicationManager);
            isRequestProcessQueued = mAddCardsFederator.addUserCards(userAccount, userCards);
        }

        return isRequestProcessQueued;
    }

    /**
     * Cancels and drops the add federator without posting an event, so card load, add and remove
     * can start again.
     */
    public synchronized void cancelAddUserCards() {
        if (mAddCardsFederator != null) {
            mAddCardsFederator.cancelAddUserCards();
            mAddCardsFederator = null;
        }
    }

    public synchronized boolean isAddingUserCards() {
        return (mAddCardsFederator != null && mAddCardsFederator.isAddingUserCards());
    }

    /**
     * Starts loading activated offers for the given cards. It returns a new UUID on success or
     * null when the set is empty, no user is logged in, the all-cards load is running, or the
     * federator does not start. Several per-card loads may run at once, each tracked by its UUID.
     */
    public synchronized UUID loadActivatedOffersForCards(final Set<LFSavingsCardModel> cards) {
        // Null and empty sets are both rejected; the logged reason tells which one it was.
        if (CollectionUtils.isEmpty(cards)) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_CARDS,
                    cards == null ? LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL
                            : LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY));
        } else if (!mAccountManager.isLoggedIn()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_CARDS,
                    LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else if (isLoadingActivatedOffersForAllCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_ALL_CARDS,
                    LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else {
            LMSavingsCardLoadActivatedOffersForCardsFederator
                    loadActivatedOffersForCardsFederator =
                    createLoadActivatedOffersForCardsFederator(new LoadActivatedOffersForCardsListener(),
                            mConfigurationManager, mDeviceManager, mApplicationManager,
                            mNetQueueManager);

            // The UUID is generated before the call and passed into the federator, so the listener
            // can read it back from its input and remove the matching map entry.
            UUID uuid = UUID.randomUUID();
            LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();

            // The federator is kept only if it reports that it started; otherwise it is dropped
            // and null is returned, leaving the map unchanged.
            if (loadActivatedOffersForCardsFederator
                    .loadActivatedOffersForCards(cards, uuid, userAccount)) {
                mLoadActivatedOffersForCardsFederators
                        .put(uuid, loadActivatedOffersForCardsFederator);
                return uuid;
            }
        }

        return null;
    }

    /**
     * Removes the entry whenever the id is known, whatever the federator's cancel does, and
     * returns false only for an unknown id.
     */
    public synchronized boolean cancelLoadActivatedOffersForCards(UUID uuid) {
        LMSavingsCardLoadActivatedOffersForCardsFederator federator =
                mLoadActivatedOffersForCardsFederators.get(uuid);
        if (federator != null) {
            federator.cancelLoadActivatedOffersForCards();
            mLoadActivatedOffersForCardsFederators.remove(uuid);
            return true;
        }

        return false;
    }

    /**
     * False for unknown ids and for loads whose listener already removed them from the map.
     */
    public synchronized boolean isLoadingActivatedOffersForCards(UUID uuid) {
        LMSavingsCardLoadActivatedOffersForCardsFederator federator =
                mLoadActivatedOffersForCardsFederators.get(uuid);
        return (federator != null && federator.isLoadingActivatedOffersForCards());
    }

    /**
     * Loads activated offers for every card of the logged-in user. It is refused while a
     * whole-list load is running or while any per-card load is still in the map; otherwise it
     * returns the new federator's started flag.
     */
    public synchronized boolean loadActivatedOffersForAllCards() {
        if (!mAccountManager.isLoggedIn()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_ALL_CARDS,
                    LOG_MESSAGE_REASON_USER_NOT_LOGGED_IN));
        } else if (isLoadingActivatedOffersForAllCards()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_ALL_CARDS,
                    LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else if (mLoadActivatedOffersForCardsFederators.size() > 0) {
            // Any tracked per-card load blocks this call, so both kinds of activated-offer loads
            // never run together when started through this class.
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_ACTIVATED_OFFERS_FOR_CARDS,
                    LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));

        } else {

            // The new federator replaces the field before loading. A started load is cleared by
            // LoadActivatedOffersForAllCardsListener; one that did not start stays in the field
            // but no longer reports loading.
            mLoadActivatedOffersForAllCardsFederator =
                    createLoadActivatedOffersForAllCardsFederator(new LoadActivatedOffersForAllCardsListener(),
                            mConfigurationManager, mDeviceManager, mApplicationManager,
                            mNetQueueManager);
            return mLoadActivatedOffersForAllCardsFederator
                    .loadActivatedOffersForAllCards(mAccountManager.getUserAccountModel());
        }

        return false;
    }

    /**
     * Cancels and drops the whole-list federator without posting an event, which frees per-card
     * loads to start.
     */
    public synchronized void cancelLoadActivatedOffersForAllCards() {
        if (mLoadActivatedOffersForAllCardsFederator != null) {
            mLoadActivatedOffersForAllCardsFederator.cancelLoadActivatedOffersForAllCards();
            mLoadActivatedOffersForAllCardsFederator = null;
        }
    }

    public synchronized boolean isLoadingActivatedOffersForAllCards() {
        return (mLoadActivatedOffersForAllCardsFederator != null &&
                mLoadActivatedOffersForAllCardsFederator
                        .isLoadingActivatedOffersForAllCards());
    }

    //
    // Internal APIs
    //

    protected void clearUserData() {
        // Clear persisted offer data.
        if (mDatabaseHelper.replacePersistedOffers(null)) {
            // Only clear offers user on success to ensure that the offers are cleared.
            mAppSettingsManager.setValueForKey(SETTING_SAVED_OFFERS_USER_ID, "");
        }

        // Clear persisted user card data.
        if (mDatabaseHelper.clearUserData()) {
            // Only clear cards user on success to ensure that the cards are cleared.
            mAppSettingsManager.setValueForKey(SETTING_SAVED_USER_CARDS_USER_ID, "");
        }
    }

    /**
     * Adds one card to the cached card list. If the add fails, the whole persisted card list is
     * replaced with null instead of being kept with the new card missing. It returns true only
     * when the add succeeded.
     */
    protected boolean addUserCardToDatabase(final LFSavingsCardModel savingsCard) {
        if (mDatabaseHelper.addUserCard(savingsCard)) {
            return true;
        } else {
            mDatabaseHelper.replacePersistedUserCards(null);
        }

        return false;
    }

    /**
     * Removes one card from the cached list. On a failed remove it replaces the persisted card
     * list with null, the same way as a failed add, and returns false.
     */
    protected boolean removeUserCardFromDatabase(final LFSavingsCardModel savingsCard) {
        if (mDatabaseHelper.removeUserCard(savingsCard)) {
            return true;
        } else {
            mDatabaseHelper.replacePersistedUserCards(null);
        }

        return false;
    }

    /**
     * Checks whether a stored user id belongs to the current account. With a logged-in user the
     * ids must match exactly; with nobody logged in the stored id must be null or empty. Example:
     * current user "a", stored "a" is valid, stored "b" or empty is not; no user, stored empty is
     * valid, stored "a" is not.
     */
    protected boolean isCurrentUserStillValid(String storedUsedId) {
        LFUserAccountModel currentUser = mAccountManager.getUserAccountModel();
        // TextUtils.equals treats two nulls as equal, so a logged-in user with a null id matches a
        // null stored value but not an empty string.
        return currentUser != null ? TextUtils.equals(storedUsedId, currentUser.getUserId()) :
                TextUtils.isEmpty(storedUsedId);
    }

    /**
     * Value object returned by retrieveOffers and posted in the offers-loaded and search events.
     * The fields are public and set once by the constructor, and any of them may be null.
     */
    public static class OfferData {

        public List<LFSavingsCardOfferModel> offers;
        public Date cacheDate;
        public LFAddressModel location;
        public LFUserAccountModel userAccount;

        public OfferData(List<LFSavingsCardOfferModel> offers, Date cacheDate,
                         LFAddressModel location, LFUserAccountModel userAccount) {
            this.offers = offers;
            this.cacheDate = cacheDate;
            this.location = location;
            this.userAccount = userAccount;
        }

    }

    /**
     * Category names with the same cache date, location and account context as OfferData;
     * retrieveOfferCategoryNames leaves the date and location null when the list is empty.
     */
    public static class OfferCategoryData {

        public List<String> categoryNames;
        public Date cacheDate;
        public LFAddressModel location;
        public LFUserAccountModel userAccount;

        public OfferCategoryData(List<String> categoryNames, Date cacheDate,
                         LFAddressModel location, LFUserAccountModel userAccount) {
            this.categoryNames = categoryNames;
            this.cacheDate = cacheDate;
            this.location = location;
            this.userAccount = userAccount;
        }

    }

    /**
     * Cached or just-loaded merchants with the database write time for the merchant list.
     */
    public static class MerchantData {

        public List<LFMerchantModel> merchants;
        public Date cacheDate;

        public MerchantData(List<LFMerchantModel> merchants, Date cacheDate) {
            this.merchants = merchants;
            this.cacheDate = cacheDate;
        }

    }

    /**
     * Cards with their cache write date and the account they were loaded for; the constructor's
     * cards argument is stored as userCards.
     */
    public static class UserCardData {

        public List<LFSavingsCardModel> userCards;
        public Date cacheDate;
        public LFUserAccountModel userAccount;

        public UserCardData(List<LFSavingsCardModel> cards, Date cacheDate,
                            LFUserAccountModel userAccount) {
            this.userCards = cards;
            this.cacheDate = cacheDate;
            this.userAccount = userAccount;
        }

    }

    /**
     * Handles the result of one loadOffers request. On success it sorts and caches the offers,
     * records the location and user they belong to, posts EVENT_OFFERS_LOADED, and releases the
     * single-flight federator; on failure it posts the failure event and releases it too.
     */
    protected class LoadOffersListener implements LMSavingsCardLoadOffersFederator.Listener {

        /**
         * The request context is cast to the federator's Context type to recover the address and
         * account captured when the load started.
         */
        @Override
        public void onLoaderSuccess(List<LFSavingsCardOfferModel> result, Object requestContext) {
            LFAddressModel address =
                    ((LMSavingsCardLoadOffersFederator.Context) requestContext).getAddress();
            LFUserAccountModel userAccount =
                    ((LMSavingsCardLoadOffersFederator.Context) requestContext).getUserAccount();

            // If the account changed during the load, the offers cannot reflect the new user's
            // activations, so every restriction is reset to NONE and the cache is saved with no
            // user id. Example: started for "a", finished while "b" is logged in; the saved offers
            // user becomes empty, so the next validity check for "b" fails and clears these
            // offers.
            if (ObjectUtils.notEqual(userAccount, mAccountManager.getUserAccountModel())) {
                // Assume all offers are not activated since it was for a different user.
                for (LFSavingsCardOfferModel savingsCardOfferModel : result) {
                    savingsCardOfferModel.setRestrictions(LFSavingsCardOfferModel
                            .Restrictions.NONE);
                }

                // Set userAccount to null so the cached offers are not tied to a different user.
                userAccount = null;
            }

            // Sort the offers by rank and normalize them before caching them.
            LFOfferUtils.sortByRank(result);
            // Ranks are normalized only after the sort, so the renumbering follows the new order
            // before anything is written to the database.
            LFOfferUtils.normalizeRank(result);

            // Stays null if persisting fails, so the posted OfferData then has no cache date
            // although it still carries the offers.
            Date cacheDate = null;
            // Location and user id are saved only after the offers are stored, so the settings
            // never point at a cache that failed to write.
            if (mDatabaseHelper.replacePersistedOffers(result)) {
                // Only persist location on success to ensure that the offers are persisted.
                mAppSettingsManager.setValueForKey
                        (SETTING_SAVED_OFFERS_LOCATION, LFModel.serialize(address));

                // Only persist user on success to ensure that the offers are persisted.
                mAppSettingsManager.setValueForKey
                        (SETTING_SAVED_OFFERS_USER_ID, userAccount != null &&
                                userAccount.getUserId() != null ? userAccount.getUserId() : "");

                // Read back from the helper after the write, so the posted date matches what later
                // retrieveOffers calls will report.
                cacheDate = mDatabaseHelper.getLastOffersDatabaseWrite();
            } else {
                // A failed write erases the saved location and user id, so no later read ties the
                // cache to an address or user it does not hold.
                mAppSettingsManager.setValueForKey(SETTING_SAVED_OFFERS_LOCATION, null);
                mAppSettingsManager.setValueForKey(SETTING_SAVED_OFFERS_USER_ID, "");
            }

            // The event is posted whether or not persisting succeeded; the loaded offers and
            // address are included either way.
            mEventManager.post(EVENT_OFFERS_LOADED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFER_DATA},
                            new Object[]{new OfferData(result, cacheDate, address, userAccount)}));

            // Finished the current loadOffers request.
            mLoadOffersFederator = null;
        }

        /**
         * The address from the request context is posted with the error, so a listener can tell
         * which location's load failed.
         */
        @Override
        public void onLoaderFailure(LFError error, Object requestContext) {
            LFAddressModel address =
                    ((LMSavingsCardLoadOffersFederator.Context) requestContext).getAddress();
            mEventManager.post(EVENT_LOAD_OFFERS_FAILED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_LOCATION},
                            new Object[]{error, address}));
            // Clearing the field lets isLoadingOffers return false and a new loadOffers start.
            mLoadOffersFederator = null;
        }

    }

    /**
     * Handles the result of one activation request. On success it marks the matched offers as
     * on-card in memory and in the database, posts the first activation model with the request id,
     * and removes the loader from the map; on failure it posts the offers and error and also
     * removes the loader.
     */
    protected class ActivationsListener implements
            LFLoader.LFLoaderListener<List<LFSavingsCardActivationModel>> {

        @Override
        public void onLoaderSuccess(final LFLoader<List<LFSavingsCardActivationModel>> sender,
                                    final List<LFSavingsCardActivationModel> result) {
            // The loader context set in activateOffers is read back from the sender to recover the
            // offers and request id.
            final ActivationsLoaderContext ctx =
                    (ActivationsLoaderContext) sender.getLoaderContext();
            // Only the first element of the result list is read, both for the activations array
            // here and for the event payload below.
            LFSavingsCardActivationModel.Activation[] activations = result.get(0)
                    .getActivations();

            // If activations array is not null then update restriction attribute of
            // the requested offers. Only the first activation model of the result is used.
            if (activations != null) {
                // These are the same offer objects the caller passed to activateOffers, so the
                // restriction changes made here are also seen through the caller's set.
                final Set<LFSavingsCardOfferModel> offers = ctx.getOffers();
                updateRestrictions(offers, activations);
                // The updated restrictions are written to the persisted offers so later
                // retrieveOffers calls see the activation.
                mDatabaseHelper.updatePersistedOffersRestrictions(offers);
            }

            // The event is posted even when the activations array is null; in that case no
            // restrictions were changed.
            mEventManager.post(EVENT_OFFERS_ACTIVATED, LFMapUtils.mapOf
                    (new String[]{EVENT_DATA_KEY_ACTIVATIONS, EVENT_DATA_KEY_ACTIVATION_ID},
                            new Object[]{result.get(0), ctx.getRequestId()}));

            // Cleanup the activations loader once it finishes.
            mActivationsLoaders.remove(ctx.getRequestId());
        }

        /**
         * The original offer set is posted with the error so a listener can revert or retry the
         * same offers.
         */
        @Override
        public void onLoaderFailure(final LFLoader<List<LFSavingsCardActivationModel>> sender,
                                    final LFError error) {
            final ActivationsLoaderContext ctx =
                    (ActivationsLoaderContext) sender.getLoaderContext();
            // The request id lets a listener match this failure to the UUID returned by
            // activateOffers.
            mEventManager.post(EVENT_ACTIVATE_OFFERS_FAILED, LFMapUtils.mapOf
                    (new String[]{EVENT_DATA_KEY_OFFERS, EVENT_DATA_KEY_ERROR_INFO,
                                    EVENT_DATA_KEY_ACTIVATION_ID},
                            new Object[]{ctx.getOffers(), error, ctx.getRequestId()}));

            // Cleanup the activations loader once it fails.
            mActivationsLoaders.remove(ctx.getRequestId());
        }

        /**
         * Marks each offer whose id matches an activation's offer id as ON_CARD and leaves the
         * rest unchanged. Example: offers with ids A and B and one activation for B set only B to
         * ON_CARD; the cost is offers times activations comparisons.
         */
        private void updateRestrictions(final Set<LFSavingsCardOfferModel> offers,
                                        LFSavingsCardActivationModel.Activation[] activations) {
            for (final LFSavingsCardOfferModel offer : offers) {
                for (LFSavingsCardActivationModel.Activation activation : activations) {
                    // TextUtils.equals handles null ids without throwing; two null ids count as a
                    // match.
                    if (TextUtils.equals(offer.getOfferId(), activation.getOfferId())) {
                        offer.setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                        // One match is enough, so the inner loop stops at the first activation for
                        // this offer.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Immutable holder that carries a request's offers, account and id through the loader to
     * ActivationsListener.
     */
    protected static class ActivationsLoaderContext {

        private Set<LFSavingsCardOfferModel> mOffers;
        private LFUserAccountModel mUserAccount;
        private UUID mRequestId;

        public ActivationsLoaderContext(Set<LFSavingsCardOfferModel> offers,
                                        LFUserAccountModel userAccount, UUID requestId) {
            mOffers = offers;
            mUserAccount = userAccount;
            mRequestId = requestId;
        }

        public Set<LFSavingsCardOfferModel> getOffers() {
            return mOffers;
        }

        public LFUserAccountModel getUserAccount() {
            return mUserAccount;
        }

        public UUID getRequestId() {
            return mRequestId;
        }
    }

    /**
     * Shared callback for the long-lived merchants helper: success replaces the persisted
     * merchants and posts them with the new write date; failure posts only the error.
     */
    protected class LoadMerchantsListener implements LMLoaderHelper.Callbacks<List<LFMerchantModel>> {

        @Override
        public void onLoaderSuccess(List<LFMerchantModel> result, Object context) {
            // The write result is not checked; the posted MerchantData always carries the loaded
            // list, and the date is whatever the helper reports after the attempt.
            mDatabaseHelper.replacePersistedMerchants(result);
            final MerchantData merchantData = new MerchantData(result,
                    mDatabaseHelper.getLastMerchantsDatabaseWrite());
            mEventManager.post(EVENT_MERCHANTS_LOADED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_MERCHANTS},
                            new Object[]{merchantData}));
        }

        @Override
        public void onLoaderFailure(LFError error, Object context, LFHttpUrlResponse
                urlResponse) {
            mEventManager.post(EVENT_LOAD_MERCHANTS_FAILED,
                    LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO},
                            new Object[]{error}));
        }

    }

    /**
     * Handles the result of one loadUserCards request. A result for a user who is no longer
     * current is discarded and reported as a failure; otherwise the cards are cached, the owner is
     * saved and EVENT_USER_CARDS_LOADED is posted.
     */
    protected class LoadUserCardsListener implements
            LMSavingsCardLoadUserCardsFederator.Listener {

        @Override
        public void onLoaderSuccess(final List<LFSavingsCardModel> result, Object context) {
            // The federator's Input holds the account captured when the load started, which is
            // compared with the account logged in now.
            final LFUserAccountModel userAccount =
                    ((LMSavingsCardLoadUserCardsFederator.Input) context).getUserAccount();
            final LFUserAccountModel currentUserAccount = mAccountManager.getUserAccountModel();

            // Example: the load started for "a" and "b" is logged in now; the cards belong to "a",
            // so the card cache and its saved owner are wiped, and the result is never shown to
            // "b".
            if (ObjectUtils.notEqual(userAccount, currentUserAccount)) {
                // Don't persist result and return error/failure instead since loading result
                // is outdated.
                mDatabaseHelper.replacePersistedUserCards(null);

                mAppSettingsManager.setValueForKey(SETTING_SAVED_USER_CARDS_USER_ID, "");
                // Routing through onLoaderFailure with a null error posts
                // EVENT_LOAD_USER_CARDS_FAILED and also clears the federator field, which this
                // branch does not clear itself.
                onLoaderFailure(null, context);
            } else {
                // Update db and timestamps before firing message.
                mDatabaseHelper.replacePersistedUserCards(result);

                // The owner id is saved only after the cards are written, so retrieveUserCards
                // reads the new list as belonging to this user.
                mAppSettingsManager.setValueForKey(SETTING_SAVED_USER_CARDS_USER_ID,
                        userAccount != null ? userAccount.getUserId() : "");

                final UserCardData userCardData = new UserCardData(result,
                    mDatabaseHelper.getLastUserCardsDatabaseWrite(), userAccount);
                Map<String, Object> mapOf = LFMapUtils.mapOf(
                        new String[]{EVENT_DATA_KEY_USER_CARDS_DATA}, new Object[]{userCardData});
                mEventManager.post(EVENT_USER_CARDS_LOADED, mapOf);

                // Finished the current loadUserCards request.
                mLoadUserCardsFederator = null;
            }
        }

        /**
         * Posts the error, which is null when called from the user-mismatch path, and drops the
         * federator so a new card load, add or remove can start.
         */
        @Override
        public void onLoaderFailure(LFError error, Object context) {
            // Failed the current loadUserCards request.
            Map<String, Object> mapOf = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO},
                    new Object[]{error});
            mEventManager.post(EVENT_LOAD_USER_CARDS_FAILED, mapOf);

            mLoadUserCardsFederator = null;
        }

        /**
         * The card-load federator may fetch merchants as part of its work; that list replaces the
         * persisted merchants so retrieveMerchants returns it too.
         */
        @Override
        public void onMerchantsLoaded(final List<LFMerchantModel> merchantModels) {
            // If the merchant list was loaded by the loadUserCards federator then we need to
            // also register the merchant list.
            mDatabaseHelper.replacePersistedMerchants(merchantModels);
        }
    }

    /**
     * Shared callback for the long-lived delete-card helper. The server's returned card list
     * decides the outcome: if the deleted card is still in it, the removal counts as failed even
     * though the request itself succeeded.
     */
    protected class DeleteCardListener implements LMLoaderHelper.Callbacks<List<LFSavingsCardModel>> {

        @Override
        public void onLoaderSuccess(List<LFSavingsCardModel> result, Object context) {
            final LMSavingsCardDeleteCardLoaderHelper.LoaderContext callContext =
                    (LMSavingsCardDeleteCardLoaderHelper.LoaderContext) context;
            final LFSavingsCardModel itemToDelete = callContext.getSavingsCard();

            // List.contains relies on LFSavingsCardModel.equals to find the requested card in the
            // returned list.
            if(result.contains(itemToDelete)) {
                Map<String, Object> mapOf = LFMapUtils.mapOf(
                        new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_USER_CARD},
                        new Object[]{null, itemToDelete});
                // Failure is reported with a null error and the card, so a listener can tell a
                // rejected delete from a network error, which carries an error value.
                mEventManager.post(EVENT_REMOVE_USER_CARD_FAILED, mapOf);
            } else {
                // Card successfully removed from the server. Remove persisted card information.
                removeUserCardFromDatabase(itemToDelete);
                // After a confirmed delete the card leaves the card cache and every persisted
                // model in the SavingsCardOffers group is cleared, so no offers from the removed
                // card stay cached.
                mDatabaseHelper.clearAllPersistedModels("SavingsCardOffers");

                Map<String, Object> mapOf = LFMapUtils.mapOf(
                        new String[]{EVENT_DATA_KEY_USER_CARD}, new Object[]{itemToDelete});
                mEventManager.post(EVENT_USER_CARD_REMOVED, mapOf);
            }
        }

        /**
         * The card from the request context is posted with the error so a listener knows which
         * removal failed.
         */
        @Override
        public void onLoaderFailure(LFError error, Object context,
                                    LFHttpUrlResponse urlResponse) {
            final LMSavingsCardDeleteCardLoaderHelper.LoaderContext callContext =
                    (LMSavingsCardDeleteCardLoaderHelper.LoaderContext) context;
            final LFSavingsCardModel itemToDelete = callContext.getSavingsCard();

            // Failed the current remove card request.
            Map<String, Object> mapOf = LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_USER_CARD},
                    new Object[]{error, itemToDelete});
            mEventManager.post(EVENT_REMOVE_USER_CARD_FAILED, mapOf);
        }
    }

    /**
     * Handles the result of one addUserCards request. On success it checks that the server
     * accepted every requested card, copies merchant details from the server's copies into the
     * requested models, stores them and posts EVENT_USER_CARDS_ADDED; any missing card turns the
     * whole call into a failure.
     */
    protected class AddUserCardsListener implements
            LMSavingsCardAddUserCardsFederator.Listener {

        @Override
        public void onFederatorSuccess(final List<LFSavingsCardModel> result,
                                       Object context) {
            // Cleared first, so isAddingUserCards is already false on every exit path, including
            // the early return below.
            mAddCardsFederator = null;

            final Set<LFSavingsCardModel> savingsCardModels =
                    ((LMSavingsCardAddUserCardsFederator.FederationInput) context)
                            .getSavingsCards();

            // All-or-nothing check: if any requested card is missing from the server's list, a
            // failure event with a null error is posted and nothing is written to the database.
            for (final LFSavingsCardModel addedCard : savingsCardModels) {
                // If any of the added cards is missing from result, mark that as an error.
                if (!result.contains(addedCard)) {
                    Map<String, Object> mapOf = LFMapUtils.mapOf(
                            new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_USER_CARDS},
                            new Object[]{null, savingsCardModels});
                    mEventManager.post(EVENT_ADD_USER_CARDS_FAILED, mapOf);
                    // Returning here also skips the offers-cache clear and the success event.
                    return;
                }
            }

            // Each requested model is merged with the equal model from the result and then added
            // to the cache, so the stored card has the merchant details the server supplied.
            for (final LFSavingsCardModel userCard : savingsCardModels) {
                for (final LFSavingsCardModel savingsCardResultModel : result) {
                    // Only the first equal result model is used for the merge.
                    if (userCard.equals(savingsCardResultModel)) {
                        fillSavingsCardModelMerchantInfo(userCard, savingsCardResultModel);
                        break;
                    }
                }

                // Each card is added on its own; a failed add replaces the persisted card list
                // with null, yet later cards are still attempted and the success event is still
                // posted.
                addUserCardToDatabase(userCard);
            }

            // Clear the persisted offers cache, since the added cards may carry offers
            // that were not previously persisted.
            mDatabaseHelper.clearAllPersistedModels("SavingsCardOffers");

            Map<String, Object> mapOf = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_USER_CARDS},
                    new Object[]{savingsCardModels});
            mEventManager.post(EVENT_USER_CARDS_ADDED, mapOf);
        }

        /**
         * Fills missing merchant details on one model from another, without overwriting values
         * already present. Example: the target merchant has an empty id and name "Shop", and the
         * reference has id "42"; the id becomes "42" and the name stays "Shop".
         */
        private void fillSavingsCardModelMerchantInfo(LFSavingsCardModel modelToFill,
                                                      LFSavingsCardModel referenceModel) {
            // The loop body runs at most once because of the break at its end; the loop condition
            // only skips the copy when either model is null.
            while (modelToFill != null && referenceModel != null) {
                // A missing merchant is taken over as the reference's merchant object itself, so
                // the two models then share that instance.
                if (modelToFill.getMerchant() == null && referenceModel.getMerchant() != null) {
                    modelToFill.setMerchant(referenceModel.getMerchant());
                }
                // Each of id and name is filled only when the target's value is empty and the
                // reference has a non-empty one.
                if (modelToFill.getMerchant() != null && TextUtils.isEmpty(modelToFill
                        .getMerchant().getMerchantId()) && referenceModel.getMerchant() != null &&
                        !TextUtils.isEmpty(referenceModel.getMerchant().getMerchantId())) {
                    modelToFill.getMerchant().setMerchantId(referenceModel.getMerchant().getMerchantId());
                }
                if (modelToFill.getMerchant() != null && TextUtils.isEmpty(modelToFill
                        .getMerchant().getMerchantName()) && referenceModel.getMerchant() != null &&
                        !TextUtils.isEmpty(referenceModel.getMerchant().getMerchantName())) {
                    modelToFill.getMerchant().setMerchantName(referenceModel.getMerchant().getMerchantName());
                }

                break;
            }

        }

        /**
         * Reads the requested cards from the federation input and posts them with the error, then
         * clears the federator so card operations can resume.
         */
        @Override
        public void onFederatorFailure(LFError error, Object context) {
            Set<LFSavingsCardModel> savingsCardModels =
                    ((LMSavingsCardAddUserCardsFederator.FederationInput) context)
                            .getSavingsCards();
            Map<String, Object> mapOf = LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_USER_CARDS},
                    new Object[]{error, savingsCardModels});
            mEventManager.post(EVENT_ADD_USER_CARDS_FAILED, mapOf);
            mAddCardsFederator = null;
        }
    }

    /**
     * Handles one per-card activated-offer load. A result for an outdated user is turned into a
     * failure; otherwise the returned cards' offers are merged into the cached offers, the cards'
     * offers are updated, the UUID entry is removed and EVENT_ACTIVATED_OFFERS_LOADED is posted.
     */
    protected class LoadActivatedOffersForCardsListener implements
            LMSavingsCardLoadActivatedOffersForCardsFederator.Listener {

        @Override
        public void onFederatorSuccess(final List<LFSavingsCardModel> result,
                                       Object context) {
            final LMSavingsCardLoadActivatedOffersForCardsFederator.FederationInput input =
                    (LMSavingsCardLoadActivatedOffersForCardsFederator.FederationInput)
                            context;

            // The card list comes from the loaded result.
            final List<LFSavingsCardModel> savingsCards = result;
            // The account captured when the load started, taken from the federation input, is
            // compared with the current one.
            final LFUserAccountModel userAccount = input.getUserAccount();
            final LFUserAccountModel currentUserAccount = mAccountManager.getUserAccountModel();

            // A user change during the load empties the saved cards owner, so the next
            // retrieveUserCards sees a mismatch and clears the cache.
            if (ObjectUtils.notEqual(userAccount, currentUserAccount)) {
                mAppSettingsManager.setValueForKey(
                        SETTING_SAVED_USER_CARDS_USER_ID, "");
                // The failure path removes the UUID entry and posts
                // EVENT_LOAD_ACTIVATED_OFFERS_FAILED with a null error and the requested cards.
                onFederatorFailure(null, context);
            } else {
                // Offers are pulled from the returned cards so their restrictions can be merged
                // into the cached offer list.
                List<LFSavingsCardOfferModel> newOffers = LFOfferUtils
                        .getOffersFromSavingsCards(savingsCards);

                // Merge newly loaded offer restrictions with persisted list
                List<LFSavingsCardOfferModel> persistedOffers = mDatabaseHelper.getPersistedOffers(null);

                // Persist result of merge if there are persisted offers.
                if (persistedOffers != null) {
                    // Example: the cache holds offers A and B and the reloaded cards show A as
                    // activated; updateOfferRestrictions builds the merged list, which then
                    // replaces the whole persisted offers table. With no cached offer list this
                    // merge is skipped.
                    List<LFSavingsCardOfferModel> offers = mDatabaseHelper.updateOfferRestrictions(
                            persistedOffers, newOffers);
                    mDatabaseHelper.replacePersistedOffers(offers);

                    // Update offer data with any new data from the new offer list
                    // that might not be in the saved lists, e.g., new offers on
                    // previously added cards.
                    mDatabaseHelper.updateOfferDataFromDatabase(savingsCards);
                }

                // Update db and timestamp before firing message.
                mAppSettingsManager.setValueForKey(
                        SETTING_SAVED_USER_CARDS_USER_ID, userAccount != null ?
                                userAccount.getUserId() : "");
                // The cards owner id is saved before the persisted cards' offers are updated and
                // before the event fires.
                mDatabaseHelper.updateOffersForPersistedUserCards(savingsCards);

                // The entry is removed before the event is posted, so
                // isLoadingActivatedOffersForCards for this UUID is already false when listeners
                // run.
                mLoadActivatedOffersForCardsFederators.remove(input.getUUID());

                // The payload holds the cards returned by the server, not the set the caller
                // passed in.
                Map<String, Object> mapOfActivatedOffersForCardsLoaded =
                        LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_USER_CARDS},
                                new Object[]{savingsCards});
                mEventManager.post(EVENT_ACTIVATED_OFFERS_LOADED,
                        mapOfActivatedOffersForCardsLoaded);
            }
        }

        /**
         * Removes the UUID entry so this load no longer blocks loadActivatedOffersForAllCards,
         * then posts the error with the originally requested cards from the input.
         */
        @Override
        public void onFederatorFailure(LFError error, Object context) {
            final LMSavingsCardLoadActivatedOffersForCardsFederator.FederationInput input =
                    (LMSavingsCardLoadActivatedOffersForCardsFederator.FederationInput)
                            context;

            mLoadActivatedOffersForCardsFederators.remove(input.getUUID());

            Map<String, Object> mapOf = LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_USER_CARDS},
                    new Object[]{error, input.getSavingsCards()});
            mEventManager.post(EVENT_LOAD_ACTIVATED_OFFERS_FAILED, mapOf);
        }
    }

    /**
     * Same merge and caching flow as the per-card listener, but for the single whole-list
     * federator: success or failure resets mActivationsLoaders' sibling field
     * mLoadActivatedOffersForAllCardsFederator to null instead of removing a map entry.
     */
    protected class LoadActivatedOffersForAllCardsListener implements
            LMSavingsCardLoadActivatedOffersForAllCardsFederator.Listener {

        @Override
        public void onFederatorSuccess(final List<LFSavingsCardModel> result,
                                       Object context) {
            final LMSavingsCardLoadActivatedOffersForAllCardsFederator.FederationInput input =
                    (LMSavingsCardLoadActivatedOffersForAllCardsFederator.FederationInput) context;
            final LFUserAccountModel userAccount = input.getUserAccount();
            final LFUserAccountModel currentUserAccount = mAccountManager.getUserAccountModel();

            // A result finishing for a user who is no longer logged in is discarded: the saved
            // cards owner is emptied and the failure path runs with a null error.
            if (ObjectUtils.notEqual(userAccount, currentUserAccount)) {
                mAppSettingsManager.setValueForKey(SETTING_SAVED_USER_CARDS_USER_ID, "");
                onFederatorFailure(null, context);
            } else {
                // Offers from every returned card are merged into the cached offers, but only when
                // a cached offer list exists.
                List<LFSavingsCardOfferModel> newOffers =
                        LFOfferUtils.getOffersFromSavingsCards(result);

                // Merge newly loaded offer restrictions with persisted list
                List<LFSavingsCardOfferModel> persistedOffers =
                        mDatabaseHelper.getPersistedOffers(null);

                // Persist result of merge if there are persisted offers.
                if (persistedOffers != null) {
                    List<LFSavingsCardOfferModel> offers =
                            mDatabaseHelper.updateOfferRestrictions(persistedOffers, newOffers);
                    mDatabaseHelper.replacePersistedOffers(offers);

                    // Update offer data with any new data from the new offer list
                    // that might not be in the saved lists, e.g., new offers on
                    // previously added cards.
                    mDatabaseHelper.updateOfferDataFromDatabase(result);
                }

                // Update db and timestamp before firing message.
                mAppSettingsManager.setValueForKey(SETTING_SAVED_USER_CARDS_USER_ID,
                        userAccount != null ? userAccount.getUserId() : "");
                // Applies the returned cards' offers to the persisted user cards after the owner
                // id is saved.
                mDatabaseHelper.updateOffersForPersistedUserCards(result);

                // Cleared before the event, so listeners reacting to it can start another
                // whole-list or per-card load at once.
                mLoadActivatedOffersForAllCardsFederator = null;

                Map<String, Object> mapOfActivatedOffersForCardsLoaded =
                        LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_USER_CARDS},
                                new Object[]{result});
                mEventManager.post(EVENT_ACTIVATED_OFFERS_LOADED,
                        mapOfActivatedOffersForCardsLoaded);
            }
        }

        /**
         * Clears the federator before posting so a new load can start. Unlike the per-card
         * failure, the payload holds only the error and no cards.
         */
        @Override
        public void onFederatorFailure(LFError error, Object context) {
            mLoadActivatedOffersForAllCardsFederator = null;

            Map<String, Object> mapOf = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO},
                    new Object[]{error});
            mEventManager.post(EVENT_LOAD_ACTIVATED_OFFERS_FAILED, mapOf);
        }
    }

    /**
     * On the login event, wipes cached offers and cards, since they may belong to the previous
     * user or to no user.
     */
    protected class LogInListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(final String eventID, final Map<String, Object> values) {
            // The event id is checked again because this listener's onEvent could be called for
            // any id it is registered for.
            if (TextUtils.equals(eventID, "event.account.user.login")) {
                // Clear all cached offers and cards since the current user will
                // be different from the user from whom the cached offers or cards
                // were retrieved.
                clearUserData();
            }
        }
    }

    /**
     * On logout completion, wipes cached offers and cards; afterwards a logged-out state with
     * empty saved ids passes isCurrentUserStillValid.
     */
    protected class LogOutListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(final String eventID, final Map<String, Object> values) {
            if (TextUtils.equals(eventID, "event.account.user.logout.completed")) {
                clearUserData();
            }
        }
    }

    //
    // Factory methods
    //

    protected LMSavingsCardOfferManagerDatabaseHelper createDatabaseHelper(
            LMDatabaseStorageManager databaseStorageManager) {
        // The factory methods below exist so a subclass can supply its own helper, federator,
        // loader, listener or task; the constructor null-checks the database, merchants and
        // delete-card factories.
        return new LMSavingsCardOfferManagerDatabaseHelper(
                databaseStorageManager);
    }

    /**
     * Called once from the constructor; the returned helper is reused for every merchants load.
     */
    protected LMSavingsCardLoadMerchantsLoaderHelper createLoadMerchantsLoaderHelper(
            LMNetQueueManager netQueueManager, LoadMerchantsListener merchantsListener,
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        return new LMSavingsCardLoadMerchantsLoaderHelper(netQueueManager, merchantsListener,
                configurationManager, deviceManager, applicationManager);
    }

    /**
     * Called once from the constructor with the shared DeleteCardListener, which then handles
     * every card removal.
     */
    protected LMSavingsCardDeleteCardLoaderHelper createRemoveCardLoaderHelper(
            LMNetQueueManager netQueueManager, DeleteCardListener callbacks,
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        return new LMSavingsCardDeleteCardLoaderHelper(netQueueManager, callbacks,
                configurationManager, deviceManager, applicationManager);
    }

    /**
     * Called on every accepted addUserCards with a new AddUserCardsListener.
     */
    protected LMSavingsCardAddUserCardsFederator createAddCardsFederator(AddUserCardsListener listener,
                                                                         LMConfigurationManager
                                                                                 configurationManager,
                                                                         LMNetQueueManager netQueueManager,
                                                                         LMDeviceManager deviceManager,
                                                                         LMApplicationManager applicationManager) {
        return new LMSavingsCardAddUserCardsFederator(listener, configurationManager,
                netQueueManager,
                deviceManager, applicationManager);
    }

    /**
     * Called on every accepted loadOffers; each federator reports to its own LoadOffersListener.
     */
    protected LMSavingsCardLoadOffersFederator createLoadOffersFederator(LoadOffersListener listener,
                                                                         LMConfigurationManager configurationManager,
                                                                         LMNetQueueManager netQueueManager,
                                                                         LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        return new LMSavingsCardLoadOffersFederator(listener, configurationManager, netQueueManager,
                deviceManager, applicationManager);
    }

    /**
     * Called on every accepted activateOffers; the caller sets the loader's context and listener
     * afterwards.
     */
    protected LMSavingsCardActivateOffersCLIPLoader createActivationsLoader(
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        return new LMSavingsCardActivateOffersCLIPLoader(configurationManager, deviceManager,
                applicationManager);
    }

    /**
     * Note the argument order: this factory takes the net queue last, but passes it to the
     * federator's constructor before the device and application managers.
     */
    protected LMSavingsCardLoadActivatedOffersForCardsFederator
    createLoadActivatedOffersForCardsFederator(LoadActivatedOffersForCardsListener listener,
                                               LMConfigurationManager configurationManager,
                                               LMDeviceManager deviceManager,
                                               LMApplicationManager applicationManager,
                                               LMNetQueueManager netQueueManager) {
        return new LMSavingsCardLoadActivatedOffersForCardsFederator(listener,
                configurationManager, netQueueManager, deviceManager, applicationManager);
    }

    /**
     * Same argument reordering as the per-card factory, building the single whole-list federator.
     */
    protected LMSavingsCardLoadActivatedOffersForAllCardsFederator
    createLoadActivatedOffersForAllCardsFederator(LoadActivatedOffersForAllCardsListener listener,
                                                  LMConfigurationManager configurationManager,
                                                  LMDeviceManager deviceManager,
                                                  LMApplicationManager applicationManager,
                                                  LMNetQueueManager netQueueManager) {
        return new LMSavingsCardLoadActivatedOffersForAllCardsFederator(listener,
                configurationManager, netQueueManager, deviceManager, applicationManager);
    }


    /**
     * Called from the constructor before registration with the event manager.
     */
    protected LogInListener createLogInListener() {
        return new LogInListener();
    }

    protected LogOutListener createLogOutListener() {
        return new LogOutListener();
    }

    /**
     * Takes no device or application manager parameter and uses this manager's fields for them
     * instead.
     */
    protected LMSavingsCardLoadUserCardsFederator createLoadUserCardsFederator(LoadUserCardsListener listener,
                                                                               LMConfigurationManager configurationManager,
                                                                               LMNetQueueManager netQueueManager) {
        return new LMSavingsCardLoadUserCardsFederator(listener, configurationManager,
                netQueueManager,
                mDeviceManager, mApplicationManager);
    }

    /**
     * Gives the search task this manager's own database helper, event manager, settings and
     * account manager, so its results are read and posted through the same objects as the rest of
     * this class.
     */
    protected OfferSearchAsyncTask createOfferSearchAsyncTask(String query) {
        return new OfferSearchAsyncTask(mDatabaseHelper, mEventManager, mAppSettingsManager,
                mAccountManager, query);
    }

}
