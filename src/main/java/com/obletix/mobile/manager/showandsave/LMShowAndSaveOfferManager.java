package com.obletix.mobile.manager.showandsave;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferActivationModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFShowAndSaveOfferModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Local manager class for Offer data. Used by view controllers to load offer lists and query offer details.
 * Users of this class should register with the <code>LMEventManager</code> for the
 * <code>EVENT_OFFERS_LOADED</code> event to receive offers loaded by <code>loadOffers()</code>.
 */
public class LMShowAndSaveOfferManager {
    /**
     * Formatted error message for failed operations.
     */
    private static final String LOG_MESSAGE_ERROR_OPERATION_FAILED = "Operation (%s) failed: %s";

    /**
     * Reason description for operations whose request could not be formed.
     */
    private static final String LOG_MESSAGE_REASON_FORM_REQUEST_FAILED = "form request failed";

    /**
     * Reason description for operations that are already running.
     */
    private static final String LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS = "already in progress";

    /**
     * Reason logged when activateWalletOffers gets a null set.
     */
    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL = "models collection parameter is null";

    /**
     * Reason logged when activateWalletOffers gets an empty set.
     */
    private static final String LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY = "models collection parameter is empty";

    /**
     * Reason logged when a single-model method gets null.
     */
    private static final String LOG_MESSAGE_REASON_MODEL_IS_NULL = "model parameter is null";

    /**
     * Failed operation name.
     */
    private static final String LOG_MESSAGE_METHOD_LOAD_OFFERS = "loadOffers";

    private static final String LOG_MESSAGE_METHOD_LOAD_WALLET_OFFERS = "loadWalletOffers";

    private static final String LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFERS = "activateWalletOffers";

    private static final String LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFER = "activateWalletOffer";

    private static final String LOG_MESSAGE_METHOD_IS_SAMSUNG_WALLET_SUPPORTED = "isSamsungWalletSupported";

    private static final String LOG_MESSAGE_METHOD_RESET_WALLET_OFFER_ACTIVATED_STATE = "resetWalletOfferActivatedState";

    /**
     * Log tag for SAS-related log messages
     */
    private static final String SHOW_AND_SAVE_LOG_TAG = "LFShowAndSave";

    /**
     * <code>LFEvent</code> string name for successful offer list loads
     */
    public static final String EVENT_OFFERS_LOADED = "event.sas.offers.loaded";

    /**
     * <code>LFEvent</code> string name for offer list load failures
     */
    public static final String EVENT_OFFERS_LOAD_FAILED = "event.sas.offers.load.failed";

    /**
     * <code>LFEvent</code> string name for offer search results
     */
    public static final String EVENT_OFFERS_SEARCH = "event.sas.offers.search";

    /**
     * <code>LFEvent</code> key for accessing {@link OfferData} data
     */
    public static final String EVENT_DATA_KEY_OFFERS_DATA = "event.sas.data.key.offers.data";

    /**
     * <code>LFEvent</code> key for accessing {@link LFError} data
     */
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.sas.data.key.error.info";

    /**
     * <code>LFEvent</code> key for accessing the search term
     */
    public static final String EVENT_DATA_KEY_SEARCH_TERM = "event.sas.data.key.search.term";

    /**
     * Key for the LFError in EVENT_WALLET_OFFERS_LOAD_FAILED.
     */
    public static final String EVENT_DATA_KEY_WALLET_OFFER_ERROR = "event.wallet.data.key.error";

    /**
     * Key for the activated offer set in EVENT_WALLET_OFFERS_ACTIVATED.
     */
    public static final String EVENT_DATA_KEY_WALLET_OFFER_MODELS = "event.wallet.data.key.offer.models";

    /**
     * Key for the offer set in EVENT_WALLET_ACTIVATE_OFFERS_FAILED.
     */
    public static final String EVENT_DATA_KEY_WALLET_OFFERS = "event.wallet.data.key.offers";

    /**
     * <code>LFEvent</code> string name for successful Samsung Wallet offer list loads
     */
    public static final String EVENT_WALLET_OFFERS_LOADED = "event.wallet.offers.loaded";

    /**
     * <code>LFEvent</code> string name for Samsung Wallet offer list load failures
     */
    public static final String EVENT_WALLET_OFFERS_LOAD_FAILED = "event.waller.offers.load.failed";

    /**
     * Posted when an activation succeeds. It carries the response, the offers and the request id.
     */
    public static final String EVENT_WALLET_OFFERS_ACTIVATED = "event.wallet.offers.activated";

    /**
     * Posted when an activation fails. Its error is under EVENT_DATA_KEY_ERROR_INFO.
     */
    public static final String EVENT_WALLET_ACTIVATE_OFFERS_FAILED = "event.wallet.activate.offers.failed";

    /**
     * Key for the UUID returned by activateWalletOffers, used to match events to requests.
     */
    public static final String EVENT_DATA_KEY_WALLET_ACTIVATION_ID = "event.wallet.data.key.wallet.activation_id";

    public static final String EVENT_DATA_KEY_WALLET_OFFERS_ACTIVATED = "event.wallet.data.key.offers.activated";

    /**
     * Posted with EVENT_DATA_KEY_IS_SUPPORTED when the support check completes.
     */
    public static final String EVENT_SAMSUNG_WALLET_SUPPORTED_COMPLETED = "event.wallet.samsung.supported.completed";

    /**
     * Posted with EVENT_DATA_KEY_ERROR_INFO when the support check fails.
     */
    public static final String EVENT_SAMSUNG_WALLET_SUPPORTED_FAILED = "event.wallet.samsung.supported.failed";

    public static final String EVENT_DATA_KEY_IS_SUPPORTED = "event.wallet.data.key.is.supported";

    public static final String EVENT_DATA_KEY_WALLET_SEARCH_TERM = "event.wallet.data.key.search.term";

    /**
     * Posted with WalletOfferData and the search term when a wallet search finishes.
     */
    public static final String EVENT_WALLET_OFFERS_SEARCH = "event.wallet.offers.search";

    public static final String EVENT_DATA_KEY_WALLET_OFFERS_DATA = "event.wallet.data.key.offers.data";

    /**
     * Individual loader for the web queue
     */
    protected LMShowAndSaveOffersLoader mOffersLoader;

    /**
     * Individual loader for the web queue
     */
    protected LMSamsungWalletOffersLoader mWalletOffersLoader;

    /**
     * Reference to the application manager
     */
    protected LMApplicationManager mApplicationManager;

    /**
     * Reference to the configuration manager
     */
    protected LMConfigurationManager mConfigurationManager;

    /**
     * Reference to the device manager
     */
    protected LMDeviceManager mDeviceManager;

    /**
     * Reference to the network queue manager
     */
    protected LMNetQueueManager mNetQueueManager;

    /**
     * Reference to the event manager
     */
    protected LMEventManager mEventManager;

    /**
     * Local reference to the offer database helper manager
     */
    protected LMShowAndSaveOfferManagerDatabaseHelper mDatabaseHelper;

    /**
     * Pending wallet offer activation loaders, keyed by request id
     */
    protected Map<UUID, LMSamsungWalletActivateOffersLoader> mWalletActivationLoaders;

    /**
     * Reference to the database storage manager
     */
    protected LMDatabaseStorageManager mDatabaseStorageManager;

    /**
     * Listener for offer list loads
     */
    protected final LoadOffersListener mLoadOffersListener;

    /**
     * A single listener instance is reused for every wallet list load, because at most one such
     * load is tracked at a time.
     */
    protected final LoadWalletOffersListener mLoadWalletOffersListener;

    /**
     * Non-null while a support check is pending. Only the listener callbacks or a failed
     * formRequest or enqueue clear it.
     */
    protected LMSamsungWalletSupportedLoader mSamsungWalletSupportedLoader;

    /**
     * Class that holds the loaded offer list as well as the date that the list was written to the database
     */
    public static class OfferData {
        /**
         * May be null when nothing has been persisted or a search returns null.
         */
        public List<LFShowAndSaveOfferModel> offers;
        public Date cacheDate;

        /**
         * Default constructor
         *
         * @param offers    the offers to associate
         * @param cacheDate the associated cache date
         */
        public OfferData(List<LFShowAndSaveOfferModel> offers, Date cacheDate) {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    /**
     * Holds wallet offers with the time of the last wallet offer database write. walletOffers may
     * be null.
     */
    public static class WalletOfferData {

        public List<LFSamsungWalletOfferModel> walletOffers;
        public Date cacheDate;

        public WalletOfferData(List<LFSamsungWalletOfferModel> walletOffers, Date cacheDate) {
            this.walletOffers = walletOffers;
            this.cacheDate = cacheDate;
        }
    }

    /**
     * Constructs the manager, initializing the network queue, event and database managers.
     *
     * @param netQueueManager      the netQueueManager associated with this manager
     * @param eventManager         the eventManager associated with this manager
     * @param databaseStorageManager the databaseStorageManager associated with this manager
     * @param deviceManager        the deviceManager associated with this manager
     * @param applicationManager   the applicationManager associated with this manager
     * @param configurationManager the configurationManager associated with this manager
     */
    public LMShowAndSaveOfferManager(LMNetQueueManager netQueueManager, LMEventManager eventManager,
                                     LMDatabaseStorageManager databaseStorageManager,
                                     LMDeviceManager deviceManager,
                                     LMApplicationManager applicationManager,
                                     LMConfigurationManager configurationManager) {
        Validate.notNull(netQueueManager);
        Validate.notNull(eventManager);
        Validate.notNull(databaseStorageManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        Validate.notNull(configurationManager);

        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDatabaseStorageManager = databaseStorageManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigurationManager = configurationManager;
        // These factory methods are overridable and are called from the constructor. An override
        // therefore runs before any subclass field initialisers and must not depend on them.
        mLoadOffersListener = createListener();
        mLoadWalletOffersListener = createWalletOfferListener();

        mWalletActivationLoaders = new HashMap<>();
        mDatabaseHelper = createDatabaseHelper(mDatabaseStorageManager);

        // verify that createDatabaseHelper returns a non-null value
        Validate.notNull(mDatabaseHelper);
    }

    /**
     * Creates an offers loader and puts it at the front of the queue. Success posts to
     * the events manager with the <code>EVENT_OFFERS_LOADED</code> event name. Failures post to the
     * events manager with the <code>EVENT_OFFERS_LOAD_FAILED</code> event name.
     *
     * @return <code>true</code> if enqueuing the loader was successful and a loader is not already fetching data
     */
    public synchronized boolean loadOffers() {
        boolean bLoad = false;

        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LOG_MESSAGE_METHOD_LOAD_OFFERS);

        // In progress means a loader is held and still fetching. A finished loader that was never
        // cleared does not block a new load.
        if (isLoadingOffers()) {
            LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                    LOG_MESSAGE_METHOD_LOAD_OFFERS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        }
        else {
            mOffersLoader = createOffersLoader(mDeviceManager, mApplicationManager, mConfigurationManager);
            mOffersLoader.setListener(mLoadOffersListener);

            boolean bRequest = mOffersLoader.formRequest();

            if (bRequest == false) {
                LFLog.d("LFSavingsCardOffers", String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                        LOG_MESSAGE_METHOD_LOAD_OFFERS, LOG_MESSAGE_REASON_FORM_REQUEST_FAILED));

                mOffersLoader = null;
            }
            else {
                // The loader stays assigned even when the queue rejects it. In that case
                // isLoadingOffers depends on the loader's isFetching to decide whether a new load
                // may start.
                bLoad = mNetQueueManager.cutInLineForLoader(mOffersLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
            }
        }

        return bLoad;
    }

    /**
     * If a loader is present, its pending web operation is cancelled and the loader is dropped.
     */
    public synchronized void cancelLoadOffers() {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        if (mOffersLoader != null) {
            mOffersLoader.cancelFetch();
            mOffersLoader = null;
        }
    }

    /**
     * @return <code>true</code> if an offers loader is present and loading resources
     */
    public synchronized boolean isLoadingOffers() {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        return ((mOffersLoader != null) && mOffersLoader.isFetching());
    }

    /**
     * Fetches the offers from the local database. The offer list may be <code>null</code> if no offers have been persisted to the database.
     *
     * @return the persisted offers together with the date they were last written
     */
    public OfferData retrieveOffersFromDatabase() {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        // Read outside the lock, straight from the helper. The list may be null if nothing has
        // been persisted.
        return new OfferData(mDatabaseHelper.getPersistedOffers(), mDatabaseHelper.getLastShowAndSaveOfferDatabaseWrite());
    }

    /**
     * Fetches the offers from the local database filtered by the given search term.
     * The search results are posted as an LFEvent using the EVENT_OFFERS_SEARCH event name
     *
     * @param searchTerm the string value to use as a search query
     * @return <code>true</code> if the search term is not blank and the query was started
     */
    public boolean searchOffers(String searchTerm) {
        boolean bSearch = false;

        if (LFLog.isLogging(2)) {
            LFLog.v(SHOW_AND_SAVE_LOG_TAG,
                    LFReflectionUtils.getCallingMethodName() + ": searchTerm='" + searchTerm + "'");
        }

        // ensure search term is valid, executing on separate thread to avoid locking main thread
        if ((TextUtils.isEmpty(searchTerm) == false) && (TextUtils.isEmpty(searchTerm.trim()) == false)) {
            LFAsyncTask<String> executePool = new LFAsyncTask<>(createOfferSearchAsyncTask(searchTerm));
            executePool.execute();
            bSearch = true;
        }

        return bSearch;
    }

    /**
     * Creates a Samsung wallet offers loader and puts it at the front of the queue. Success posts to
     * the events manager with the <code>EVENT_WALLET_OFFERS_LOADED</code> event name. Failures post to the
     * events manager with the <code>EVENT_WALLET_OFFERS_LOAD_FAILED</code> event name.
     *
     * @return <code>true</code> if enqueuing the loader was successful
     */
    public synchronized boolean loadWalletOffers() {
        boolean bLoad = false;

        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LOG_MESSAGE_METHOD_LOAD_WALLET_OFFERS);

        if (isLoadingWalletOffers()) {
            LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_LOAD_WALLET_OFFERS, LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else {

            mWalletOffersLoader = createWalletOffersLoader(mDeviceManager, mApplicationManager, mConfigurationManager);

            mWalletOffersLoader.setListener(mLoadWalletOffersListener);

            boolean bRequest = mWalletOffersLoader.formRequest();

            if (bRequest == false) {

                LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED,
                        LOG_MESSAGE_METHOD_LOAD_WALLET_OFFERS, LOG_MESSAGE_REASON_FORM_REQUEST_FAILED));

                mWalletOffersLoader = null;
            } else {

                bLoad = mNetQueueManager.cutInLineForLoader(mWalletOffersLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
            }
        }
        return bLoad;
    }

    /**
     * If a wallet offers loader is present, its pending web operation is cancelled and the loader is dropped.
     */
    public synchronized void cancelLoadWalletOffers() {

        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        if (mWalletOffersLoader != null) {
            mWalletOffersLoader.cancelFetch();
            mWalletOffersLoader = null;
        }
    }

    /**
     * @return <code>true</code> if a wallet offers loader is present and loading resources
     */
    public synchronized boolean isLoadingWalletOffers() {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        return ((mWalletOffersLoader != null) && mWalletOffersLoader.isFetching());
    }

    /**
     * Fetches the wallet offers from the local database. The offer list may be <code>null</code> if no offers have been persisted to the database.
     *
     * @return the persisted wallet offers together with the date they were last written
     */
    public WalletOfferData retrieveWalletOffersFromDatabase() {

        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName());

        return new WalletOfferData(mDatabaseHelper.getPersistedWalletOffers(), mDatabaseHelper.getLastWalletOfferDatabaseWrite());
    }

    /**
     * Starts a background search of persisted wallet offers. It returns true only if the term is
     * not blank. The results arrive via EVENT_WALLET_OFFERS_SEARCH.
     */
    public boolean searchWalletOffers(String searchTerm) {
        boolean bSearch = false;

        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG,
                LFReflectionUtils.getCallingMethodName() + ": searchTerm='" + searchTerm + "'");

        // ensure search term is valid, executing on separate thread to avoid locking main thread
        if ((TextUtils.isEmpty(searchTerm) == false) && (TextUtils.isEmpty(searchTerm.trim()) == false)) {
            LFAsyncTask<String> executePool = new LFAsyncTask<>(createWalletOfferSearchAsyncTask(searchTerm));
            executePool.execute();
            bSearch = true;
        }

        return bSearch;
    }

    /**
     * Activates one offer. It returns the request id, or null if the offer is null or the request
     * could not be formed or queued.
     */
    public UUID activateWalletOffer(LFSamsungWalletOfferModel offer) {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG,
                LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFER + ": offerId='" + ((offer != null) ? offer.getOfferId() : "null"));

        UUID requestId = null;
        if(offer != null) {
            // A single offer is sent as a one-element set, so it shares the request id, tracking
            // and events of the batch path.
            requestId = activateWalletOffers(LFCollectionUtils.setOf(offer));
        } else {
            LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFER,
                    LOG_MESSAGE_REASON_MODEL_IS_NULL));
        }

        return requestId;
    }

    /**
     * Queues one activation request for the whole set. It returns its id, or null for a null or
     * empty set, or when formRequest or the enqueue fails.
     */
    public synchronized UUID activateWalletOffers(Set<LFSamsungWalletOfferModel> offers) {
        if (LFLog.isLogging(2)) {
            StringBuilder offerIds = new StringBuilder();
            if(offers != null) {
                for(LFSamsungWalletOfferModel offer : offers) {
                    // Every element is dereferenced here when verbose logging is on, so the set
                    // must not contain null models.
                    offerIds.append(offer.getOfferId()).append(", ");
                }
                // This drops the trailing ", " separator. For example, "a, b, " becomes "a, b". An
                // empty builder is left as it is.
                if(offerIds.length() > 2) {
                    offerIds.setLength(offerIds.length() - 2);
                }
            }

            LFLog.v(SHOW_AND_SAVE_LOG_TAG,
                    LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFERS + ": offerIds='" + offerIds.toString() + "'");
        }

        UUID requestId = null;

        if(CollectionUtils.isEmpty(offers)) {
            LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_ACTIVATE_WALLET_OFFERS,
                    (offers == null) ? LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_NULL : LOG_MESSAGE_REASON_MODELS_COLLECTION_IS_EMPTY));
        } else {
            // A fresh id is made for every call, so each activation request has its own key in
            // mWalletActivationLoaders. Callers use this id to cancel, query progress and match
            // the activated or failed events.
            requestId = UUID.randomUUID();

            LMSamsungWalletActivateOffersLoader activateWalletOffersLoader = createActivateWalletOffersLoader(mConfigurationManager,
                    mDeviceManager, mApplicationManager);

            // The context travels with the loader so the shared listener class can recover both
            // the original offer set and the request id in its callbacks.
            ActivateWalletOffersLoaderContext loaderContext = new ActivateWalletOffersLoaderContext(offers, requestId);

            activateWalletOffersLoader.setLoaderContext(loaderContext);
            activateWalletOffersLoader.setListener(new ActivateWalletOffersListener());

            // The loader is tracked only after formRequest and the enqueue both succeed. On either
            // failure the method returns null and nothing is stored. Passing null to
            // cancelActivateWalletOffers or isActivatingWalletOffers then simply yields false.
            if(activateWalletOffersLoader.formRequest(offers)) {
                if(mNetQueueManager.enqueueForLoader(activateWalletOffersLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH)) {
                    mWalletActivationLoaders.put(requestId, activateWalletOffersLoader);
                } else {
                    requestId = null;
                }
            } else {
                requestId = null;
            }
        }

        return requestId;
    }

    /**
     * Cancels a pending activation by id. It returns true only if the loader reported a successful
     * cancel.
     */
    public synchronized boolean cancelActivateWalletOffers(UUID requestId) {
        if (LFLog.isLogging(2)) {
            final String requestIdStr = (requestId != null) ? requestId.toString() : "null";
            LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName() + ": requestId='" + requestIdStr + "'");
        }

        boolean cancelled = false;
        // A HashMap lookup with an unknown or null id returns null, which gives false. The entry
        // is dropped only when cancelFetch reports that it cancelled. Otherwise it stays until a
        // listener callback removes it.
        LMSamsungWalletActivateOffersLoader loader = mWalletActivationLoaders.get(requestId);
        if(loader != null && loader.cancelFetch()) {
            mWalletActivationLoaders.remove(requestId);
            cancelled = true;
        }
        return cancelled;
    }

    public synchronized boolean isActivatingWalletOffers(UUID requestId) {
        if (LFLog.isLogging(2)) {
            final String requestIdStr = (requestId != null) ? requestId.toString() : "null";
            LFLog.v(SHOW_AND_SAVE_LOG_TAG, LFReflectionUtils.getCallingMethodName() + ": requestId='" + requestIdStr + "'");
        }

        boolean activating = false;
        // False for unknown, null, finished or cancelled ids. A loader whose fetch has ended also
        // reports false here, even before its entry is removed.
        LFLoader<LFSamsungWalletOfferActivationModel> loader = mWalletActivationLoaders.get(requestId);
        if(loader != null && loader.isFetching()) {
            activating = true;
        }
        return activating;
    }

    /**
     * Clears the stored ticket id of an offer. It returns false, with the model unchanged, if the
     * offer is null or the database update fails.
     */
    public synchronized boolean resetWalletOfferActivatedState(LFSamsungWalletOfferModel offer) {
        if(LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LOG_MESSAGE_METHOD_RESET_WALLET_OFFER_ACTIVATED_STATE +
                ": offerId='" + ((offer != null) ? offer.getOfferId() : "null"));

        boolean success = false;
        if(offer == null) {
            LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_RESET_WALLET_OFFER_ACTIVATED_STATE,
                    LOG_MESSAGE_REASON_MODEL_IS_NULL));
        } else {
            String ticketId = offer.getTicketId();
            // A model with no ticket id already counts as reset, so this returns true without
            // touching the database.
            if(ticketId == null) {
                LFLog.d(SHOW_AND_SAVE_LOG_TAG, "TicketId is already null");

                success = true;
            } else {
                // set ticket id to null for operation, then restore ticket id if operation fails
                boolean successUpdate = false;
                // The ticket id is cleared on the shared model before the write, because the
                // helper persists the model's current state. If the update throws, the finally
                // block restores the original id. If it returns false, the check after the try
                // restores it. Either way a failed reset leaves the caller's model as it was.
                try {
                    offer.setTicketId(null);

                    success = mDatabaseHelper.updatePersistedWalletOffer(offer);
                    successUpdate = true;
                } finally {
                    // if the update throws, restore the original ticket id
                    if(!successUpdate) {
                        offer.setTicketId(ticketId);
                    }
                }
                if(!success) {
                    offer.setTicketId(ticketId);
                }
            }
        }
        return success;
    }

    /**
     * Starts an asynchronous Samsung Wallet support check. It returns false when a check is
     * already pending, or when formRequest fails or the request cannot be queued.
     */
    public synchronized boolean isSamsungWalletSupported() {
        if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, LOG_MESSAGE_METHOD_IS_SAMSUNG_WALLET_SUPPORTED);

        boolean bIsSupported = false;

        // The guard is only whether the field is set, not whether it is fetching. A new check can
        // start only after a listener callback clears the field, or after formRequest or the enqueue fails.
        if (mSamsungWalletSupportedLoader != null) {
            LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_IS_SAMSUNG_WALLET_SUPPORTED,
                    LOG_MESSAGE_REASON_ALREADY_IN_PROGRESS));
        } else {
            mSamsungWalletSupportedLoader = createIsSamsungWalletSupportedLoader(mConfigurationManager, mDeviceManager, mApplicationManager);

            mSamsungWalletSupportedLoader.setListener(new IsSamsungWalletSupportedListener());

            boolean bRequest = mSamsungWalletSupportedLoader.formRequest();

            if(bRequest) {
                // The returned value only says whether the request was queued, not whether Samsung
                // Wallet is supported. The answer arrives as EVENT_DATA_KEY_IS_SUPPORTED in
                // EVENT_SAMSUNG_WALLET_SUPPORTED_COMPLETED.
                bIsSupported = mNetQueueManager.cutInLineForLoader(mSamsungWalletSupportedLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                if (!bIsSupported) {
                    mSamsungWalletSupportedLoader = null;
                }
            } else {
                LFLog.d(SHOW_AND_SAVE_LOG_TAG, String.format(LOG_MESSAGE_ERROR_OPERATION_FAILED, LOG_MESSAGE_METHOD_IS_SAMSUNG_WALLET_SUPPORTED, LOG_MESSAGE_REASON_FORM_REQUEST_FAILED));

                mSamsungWalletSupportedLoader = null;
            }
        }
        return bIsSupported;
    }

    /**
     * Creates the database helper object.
     *
     * @param databaseStorageManager The manager used to create the database helper.
     * @return LMShowAndSaveOfferManagerDatabaseHelper based on the database manager.
     */
    protected LMShowAndSaveOfferManagerDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        return new LMShowAndSaveOfferManagerDatabaseHelper(databaseStorageManager);
    }

    /**
     * Creates the offers loader object.
     *
     * @param deviceManager        The device manager passed to the loader
     * @param applicationManager   The application manager passed to the loader
     * @param configurationManager The configuration manager passed to the loader
     * @return a new LMShowAndSaveOffersLoader
     */
    protected LMShowAndSaveOffersLoader createOffersLoader(LMDeviceManager deviceManager,
                                                           LMApplicationManager applicationManager,
                                                           LMConfigurationManager configurationManager) {
        return new LMShowAndSaveOffersLoader(deviceManager, applicationManager, configurationManager);
    }

    /**
     * Creates a listener for Offers list responses.
     *
     * @return <code>LFLoader.LFLoaderListener</code> for use with a LMShowAndSaveOffersLoader
     */
    protected LoadOffersListener createListener() {
        return new LoadOffersListener();
    }

    protected OfferSearchAsyncTask createOfferSearchAsyncTask(String searchTerm) {
        return new OfferSearchAsyncTask(mDatabaseHelper, mEventManager, searchTerm);
    }

    /**
     * Creates the Wallet offers loader object.
     *
     * @param deviceManager        The device manager passed to the loader
     * @param applicationManager   The application manager passed to the loader
     * @param configurationManager The configuration manager passed to the loader
     * @return a new LMSamsungWalletOffersLoader
     */
    protected LMSamsungWalletOffersLoader createWalletOffersLoader(LMDeviceManager deviceManager,
                                                                  LMApplicationManager applicationManager,
                                                                  LMConfigurationManager configurationManager) {
        return new LMSamsungWalletOffersLoader(deviceManager, applicationManager, configurationManager);
    }

    protected LMSamsungWalletActivateOffersLoader createActivateWalletOffersLoader(
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        return new LMSamsungWalletActivateOffersLoader(configurationManager, deviceManager, applicationManager);
    }

    protected LMSamsungWalletSupportedLoader createIsSamsungWalletSupportedLoader(
            LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        return new LMSamsungWalletSupportedLoader(configurationManager, deviceManager, applicationManager);
    }

    /**
     * Creates a listener for Wallet offers list responses.
     *
     * @return <code>LFLoader.LFLoaderListener</code> for use with a LMSamsungWalletOffersLoader
     */
    protected LoadWalletOffersListener createWalletOfferListener() {
        return new LoadWalletOffersListener();
    }

    protected WalletOfferSearchAsyncTask createWalletOfferSearchAsyncTask(String searchTerm) {
        return new WalletOfferSearchAsyncTask(mDatabaseHelper, mEventManager, searchTerm);
    }

    /**
     * Listener for offer list load responses.
     */
    protected class LoadOffersListener implements LFLoader.LFLoaderListener<List<LFShowAndSaveOfferModel>> {
        /**
         * Catches offer list success events. Persists the loaded offers and notifies interested listeners.
         *
         * @param loader <code>LFLoader</code> that invoked this method
         * @param result list of <code>LFShowAndSaveOfferModel</code> objects that are the result of the operation
         */
        @Override
        public void onLoaderSuccess(LFLoader<List<LFShowAndSaveOfferModel>> loader, List<LFShowAndSaveOfferModel> result) {
            if (LFLog.isLogging(2)) {
                final int offerCount = (result != null) ? result.size() : 0;
                LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." +
                        LFReflectionUtils.getCallingMethodName() + ": offerCount=" + offerCount);
            }

            // The cache date is read after the replace, so the event carries the timestamp of this
            // write. The loader is cleared only after posting, so isLoadingOffers stays true while
            // subscribers run.
            mDatabaseHelper.replacePersistedOffers(result);
            Map<String, Object> getsMap = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_OFFERS_DATA},
                    new Object[]{new OfferData(result, mDatabaseHelper.getLastShowAndSaveOfferDatabaseWrite())});
            mEventManager.post(EVENT_OFFERS_LOADED, getsMap);
            mOffersLoader = null;
        }

        /**
         * Notifies interested listeners that the loader request returned an error instead of data
         *
         * @param loader <code>LFLoader</code> that invoked this method
         * @param error  <code>LFError</code> describing the failure
         */
        @Override
        public void onLoaderFailure(LFLoader<List<LFShowAndSaveOfferModel>> loader, LFError error) {
            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." +
                    LFReflectionUtils.getCallingMethodName());

            Map<String, Object> failureMap = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO}, new Object[]{error});
            mEventManager.post(EVENT_OFFERS_LOAD_FAILED, failureMap);
            // Clearing the loader on failure as well lets the next loadOffers call start a new
            // request.
            mOffersLoader = null;
        }
    }

    /**
     * Persists loaded wallet offers, keeping ticket ids from the stored rows, and posts the result
     * or error.
     */
    protected class LoadWalletOffersListener implements LFLoader.LFLoaderListener<List<LFSamsungWalletOfferModel>> {
        @Override
        public void onLoaderSuccess(LFLoader<List<LFSamsungWalletOfferModel>> loader, List<LFSamsungWalletOfferModel> result) {

            if (LFLog.isLogging(2)) {
                final int offerCount = (result != null) ? result.size() : 0;
                LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName() + ": offerCount=" + offerCount);
            }
            // This must run before replacePersistedWalletOffers so that it still reads the
            // previously stored wallet offers. Swapping the two calls would make it read the rows
            // just written from the fresh result.
            mDatabaseHelper.updateTicketIdsFromPersistedWalletOffers(result);
            mDatabaseHelper.replacePersistedWalletOffers(result);
            Map<String, Object> walletOffersDataMap = LFMapUtils.mapOf(new String[]{LMShowAndSaveOfferManager.EVENT_DATA_KEY_WALLET_OFFERS_DATA},
                    new Object[]{new WalletOfferData(result, mDatabaseHelper.getLastWalletOfferDatabaseWrite())});
            mEventManager.post(LMShowAndSaveOfferManager.EVENT_WALLET_OFFERS_LOADED, walletOffersDataMap);
            // Cleared after posting, as in LoadOffersListener, so a later loadWalletOffers call is
            // not blocked.
            mWalletOffersLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFSamsungWalletOfferModel>> loader, LFError error) {

            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            Map<String, Object> map = LFMapUtils.mapOf(new String[]{LMShowAndSaveOfferManager.EVENT_DATA_KEY_WALLET_OFFER_ERROR}, new Object[]{error});

            mEventManager.post(LMShowAndSaveOfferManager.EVENT_WALLET_OFFERS_LOAD_FAILED, map);
            mWalletOffersLoader = null;
        }
    }

    /**
     * Immutable pairing of the offer set and request id, attached to each activation loader.
     */
    protected static class ActivateWalletOffersLoaderContext {
        private Set<LFSamsungWalletOfferModel> mOffers;
        private UUID mRequestId;

        public ActivateWalletOffersLoaderContext(Set<LFSamsungWalletOfferModel> offers, UUID requestId) {
            mOffers = offers;
            mRequestId = requestId;
        }

        public Set<LFSamsungWalletOfferModel> getOffers() {
            return mOffers;
        }

        public UUID getRequestId() {
            return mRequestId;
        }
    }

    /**
     * A new instance is created per activation. All state comes from the loader context, not from
     * the listener.
     */
    protected class ActivateWalletOffersListener implements LFLoader.LFLoaderListener<LFSamsungWalletOfferActivationModel> {

        @Override
        public void onLoaderSuccess(LFLoader<LFSamsungWalletOfferActivationModel> loader, LFSamsungWalletOfferActivationModel result) {

            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            // The cast relies on activateWalletOffers having set an
            // ActivateWalletOffersLoaderContext on every loader that uses this listener.
            ActivateWalletOffersLoaderContext loaderContext = (ActivateWalletOffersLoaderContext) loader.getLoaderContext();

            LFSamsungWalletOfferActivationModel.Activation[] activations = result.getActivations();
            Set<LFSamsungWalletOfferModel> offers = loaderContext.getOffers();

            if(activations != null) {
                // Ticket ids are written into the same model objects the caller passed to
                // activateWalletOffers, so callers holding those models see the new ids. The event
                // below also carries those same models. When the response has no activations,
                // nothing is updated or persisted, but the success event is still posted.
                updateTicketIds(offers, activations);
                mDatabaseHelper.updatePersistedWalletOfferTicketIds(offers);
            }

            Map<String, Object> map = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_WALLET_OFFERS_ACTIVATED,
                    EVENT_DATA_KEY_WALLET_OFFER_MODELS,
                    EVENT_DATA_KEY_WALLET_ACTIVATION_ID}, new Object[]{result, offers, loaderContext.getRequestId()});

            mEventManager.post(EVENT_WALLET_OFFERS_ACTIVATED, map);

            // The entry is removed only after the event is posted, so isActivatingWalletOffers
            // still finds the loader while subscribers handle the event.
            mWalletActivationLoaders.remove(loaderContext.getRequestId());
        }

        @Override
        public void onLoaderFailure(LFLoader<LFSamsungWalletOfferActivationModel> loader, LFError error) {

            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            ActivateWalletOffersLoaderContext loaderContext = (ActivateWalletOffersLoaderContext) loader.getLoaderContext();

            // The failure event carries the original offer set under EVENT_DATA_KEY_WALLET_OFFERS,
            // plus the error and the request id. Ticket ids are left untouched.
            Map<String, Object> map = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_WALLET_OFFERS,
                    EVENT_DATA_KEY_ERROR_INFO,
                    EVENT_DATA_KEY_WALLET_ACTIVATION_ID}, new Object[]{loaderContext.getOffers(), error, loaderContext.getRequestId()});

            mEventManager.post(EVENT_WALLET_ACTIVATE_OFFERS_FAILED, map);

            mWalletActivationLoaders.remove(loaderContext.getRequestId());
        }

        /**
         * Each offer takes the ticket id of the first activation whose offer id matches. Offers
         * without a match keep their current ticket id. For example, offers {A, B} with
         * activations [A→t1] leaves A with t1 and B unchanged. TextUtils.equals treats two null
         * offer ids as equal.
         */
        private void updateTicketIds(Set<LFSamsungWalletOfferModel> offers, LFSamsungWalletOfferActivationModel.Activation[] activations) {
            for(LFSamsungWalletOfferModel offer : offers) {
                for(LFSamsungWalletOfferActivationModel.Activation activation : activations) {
                    if(TextUtils.equals(offer.getOfferId(), activation.getOfferId())) {
                        offer.setTicketId(activation.getTicketId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reports the support check result through events and frees the slot for the next check.
     */
    protected class IsSamsungWalletSupportedListener implements LFLoader.LFLoaderListener<Boolean> {

        @Override
        public void onLoaderSuccess(LFLoader<Boolean> loader, Boolean result) {

            if(LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            Map<String, Object> map = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_IS_SUPPORTED}, new Object[]{result});
            mEventManager.post(EVENT_SAMSUNG_WALLET_SUPPORTED_COMPLETED, map);

            // Clearing the field on both success and failure is what allows
            // isSamsungWalletSupported to run again.
            mSamsungWalletSupportedLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader<Boolean> loader, LFError error) {

            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            Map<String, Object> map = LFMapUtils.mapOf(new String[]{EVENT_DATA_KEY_ERROR_INFO}, new Object[]{error});
            mEventManager.post(EVENT_SAMSUNG_WALLET_SUPPORTED_FAILED, map);

            mSamsungWalletSupportedLoader = null;

        }
    }


    /**
     * Simple class used to execute offer queries on a worker thread
     */
    public static class OfferSearchAsyncTask extends AsyncTask<String, Void, List<LFShowAndSaveOfferModel>> {
        private LMShowAndSaveOfferManagerDatabaseHelper mDatabaseHelper;
        private LMEventManager mEventManager;
        private String mSearchTerm;

        /**
         * Default constructor
         *
         * @param databaseHelper the helper used to perform the local query
         * @param eventManager   the broadcaster for the query results
         * @param searchTerm     the term to search for
         */
        public OfferSearchAsyncTask(LMShowAndSaveOfferManagerDatabaseHelper databaseHelper,
                                    LMEventManager eventManager,
                                    String searchTerm) {
            mDatabaseHelper = databaseHelper;
            mEventManager = eventManager;
            mSearchTerm = searchTerm;
        }

        /**
         * Invoke the query
         *
         * @param params dont care - search term is in the constructed param
         * @return the list of matching offers
         */
        @Override
        protected List<LFShowAndSaveOfferModel> doInBackground(String... params) {
            // The varargs params are ignored, because the term comes from the constructor. This is
            // why the manager calls execute with no arguments.
            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." +
                    LFReflectionUtils.getCallingMethodName());

            return mDatabaseHelper.searchPersistedOffers(mSearchTerm);
        }

        /**
         * Broadcast the offer result along with the search term and the cache date
         *
         * @param searchedOffers the list of local list of matching offers
         */
        @Override
        protected void onPostExecute(List<LFShowAndSaveOfferModel> searchedOffers) {
            if (LFLog.isLogging(2)) {
                int offerCount = (searchedOffers != null) ? searchedOffers.size() : 0;
                LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." +
                        LFReflectionUtils.getCallingMethodName() + ": offerCount=" + offerCount);
            }

            // onPostExecute runs on the main thread. The cache date is read at posting time, so it
            // may be newer than the data the query saw if a load finished in between.
            OfferData offerData = new OfferData(
                    searchedOffers, mDatabaseHelper.getLastShowAndSaveOfferDatabaseWrite());

            mEventManager.post(EVENT_OFFERS_SEARCH, LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_OFFERS_DATA, EVENT_DATA_KEY_SEARCH_TERM},
                    new Object[]{offerData, mSearchTerm}));
        }
    }

    /**
     * Runs the wallet offer search on a worker thread and posts the results with the search term
     * and cache date.
     */
    public static class WalletOfferSearchAsyncTask extends AsyncTask<String, Void, List<LFSamsungWalletOfferModel>> {

        private LMShowAndSaveOfferManagerDatabaseHelper mDatabaseHelper;
        private LMEventManager mEventManager;
        private String mSearchTerm;

        public WalletOfferSearchAsyncTask(LMShowAndSaveOfferManagerDatabaseHelper databaseHelper,
                                          LMEventManager eventManager,
                                          String searchTerm) {
            mDatabaseHelper = databaseHelper;
            mEventManager = eventManager;
            mSearchTerm = searchTerm;
        }

        @Override
        protected List<LFSamsungWalletOfferModel> doInBackground(String... params) {

            if (LFLog.isLogging(2)) LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            // Runs on a worker thread. The params are ignored in favour of the term given to the
            // constructor.
            return mDatabaseHelper.searchPersistedWalletOffers(mSearchTerm);
        }

        @Override
        protected void onPostExecute(List<LFSamsungWalletOfferModel> searchWalletOffers) {
            if (LFLog.isLogging(2)) {
                int offerCount = (searchWalletOffers != null) ? searchWalletOffers.size() : 0;
                LFLog.v(SHOW_AND_SAVE_LOG_TAG, getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName() + ": offerCount=" + offerCount);
            }

            // Read on the main thread after the query, so a wallet load that finishes in between
            // can make this date newer than the results.
            WalletOfferData walletOfferData = new WalletOfferData(
                    searchWalletOffers, mDatabaseHelper.getLastWalletOfferDatabaseWrite());

            mEventManager.post(EVENT_WALLET_OFFERS_SEARCH, LFMapUtils.mapOf(
                    new String[]{EVENT_DATA_KEY_WALLET_OFFERS_DATA, EVENT_DATA_KEY_WALLET_SEARCH_TERM},
                    new Object[]{walletOfferData, mSearchTerm}));
        }

    }
}
