package com.obletix.mobile.manager.cardlinked;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedActivateOfferLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedDeleteUserCardLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedEventLogLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedLoaderError;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedOfferHistoryLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedOffersLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedUpdateUserAcceptedTOSLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedUserCardsLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedUserLoginLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedUserPublishedOffersLoader;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMCardLinkedOfferManager {

    /**
     * These are keys into the event data maps. EVENT_DATA_KEY_DATA_CHANGED holds an Integer made
     * of the EVENT_DATA_*_CHANGED bits.
     */
    public static final String EVENT_DATA_KEY_OFFER_MODEL = "event.card.linked.data.key.offer.model";
    public static final String EVENT_DATA_KEY_CREDIT_CARD = "event.card.linked.data.key.credit.card";
    public static final String EVENT_DATA_KEY_USER_CARD_DATA = "event.card.linked.data.key.user.cards";
    public static final String EVENT_DATA_KEY_ERROR = "event.card.linked.data.key.error";
    public static final String EVENT_DATA_KEY_USER_ACCOUNT = "event.card.linked.data.key.user.account";
    public static final String EVENT_DATA_KEY_DATA_CHANGED = "event.card.linked.data.key.data.changed";
    public static final String EVENT_DATA_KEY_ACTIVATE_OFFER_ERROR = "event.card.linked.data.key.activate.offer.error";
    public static final String EVENT_DATA_KEY_LOAD_REDEEMED_OFFERS_ERROR = "event.card.linked.data.key.load.redeemed.offers.error";
    public static final String EVENT_DATA_KEY_ERROR_MESSAGE = "event.card.linked.data.key.error.message";
    public static final String EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR = "event.card.linked.data.key.establish.session.error";
    public static final String EVENT_DATA_KEY_DELETE_USER_CARD_ERROR = "event.card.linked.data.key.delete.card.error";
    public static final String EVENT_DATA_KEY_LOAD_USER_CARDS_ERROR = "event.card.linked.data.key.load.user.cards.error";
    public static final String EVENT_DATA_KEY_ADD_CARD_ERROR = "event.card.linked.data.key.add.card.error";
    public static final String EVENT_DATA_KEY_LOAD_OFFERS_ERROR = "event.card.linked.data.key.load.offers.error";
    public static final String EVENT_DATA_KEY_OFFER_DATA = "event.card.linked.data.key.offer.data";

    /**
     * Each error enum is posted under its matching EVENT_DATA_KEY_*_ERROR key. SESSION_CHANGED
     * means the session at completion differs from the one the request was made with.
     */
    public enum DeleteUserCardError {
        SESSION_CHANGED,
        INVALID_CARD,
        GENERAL_ERROR,
        UNKNOWN_ERROR,
    }

    public enum AddUserCardError {
        SESSION_CHANGED,
        INVALID_CREDIT_CARD_NUMBER,
        INVALID_PHONE_NUMBER,
        CARD_ALREADY_REGISTERED,
        SERVER_ERROR,
        CARD_LINKED_TO_OTHER_ACCOUNT,
        CARD_LIMIT_REACHED,
        UNKNOWN,
    }

    public enum ActivateOfferError {
        SESSION_CHANGED,
        SERVER_ERROR,
        OFFER_ON_CARD,
        CARD_NOT_ELIGIBLE,
        NO_CARD,
        OFFER_EXPIRED,
        CARD_REGISTERED_WITH_DIFFERENT_USER,
        OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM,
        INVALID_OFFER_ID,
        OFFER_NOT_LIVE,
        UNKNOWN,
    }

    /**
     * There is no SESSION_CHANGED here, because login completion does not compare sessions.
     */
    public enum EstablishSessionError {
        USER_NOT_FOUND,
        INCORRECT_PASSWORD,
        LOGIN_FAILED,
        UNKNOWN,
    }

    public enum LoadUserCardsError {
        SESSION_CHANGED,
        UNKNOWN_ERROR
    }

    public enum LoadRedeemedOffersError {
        SESSION_CHANGED,
        UNKNOWN_ERROR
    }

    public enum LoadOffersError {
        SESSION_CHANGED,
        UNKNOWN_ERROR
    }

    /**
     * The fields are final, but the list and date are the references passed in. cacheDate is the
     * helper's last card write time.
     */
    public static class UserCardData {
        public final List<LFCardLinkedCardModel> userCards;
        public final Date cacheDate;
        public final LFUserAccountModel userAccount;

        public UserCardData(List<LFCardLinkedCardModel> userCards, Date cacheDate,
                            LFUserAccountModel userAccount) {
            this.userCards = userCards;
            this.cacheDate = cacheDate;
            this.userAccount = userAccount;
        }
    }

    /**
     * Unlike UserCardData, these fields can be reassigned after construction.
     */
    public static class OfferData {
        public List<LFCardLinkedOfferModel> offers;
        public Date cacheDate;

        public OfferData(List<LFCardLinkedOfferModel> offers, Date cacheDate) {
            this.offers = offers;
            this.cacheDate = cacheDate;
        }
    }

    /**
     * These are shared log texts for cache failures and for results that belong to an older
     * session.
     */
    private static final String LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED = "Clear cached data failed";
    private static final String LOG_MESSAGE_PERSIST_DATA_FAILED = "Persist data failed";
    private static final String LOG_MESSAGE_INVALID_SESSION = "Session has changed since network call started";

    // Public Events
    public static final String EVENT_OFFERS_LOADED = "event.card.linked.offers.loaded";
    /**
     * Only establish session, card load, add, delete, clear session and TOS update post a STARTED
     * event.
     */
    public static final String EVENT_OFFERS_LOAD_FAILED = "event.card.linked.offers.load.failed";
    public static final String EVENT_REDEEMED_OFFERS_LOADED = "event.card.linked.redeemed.offers.loaded";
    public static final String EVENT_REDEEMED_OFFERS_LOAD_FAILED = "event.card.linked.redeemed.offers.load.failed";
    public static final String EVENT_USER_CARDS_LOADED = "event.card.linked.user.cards.loaded";
    public static final String EVENT_USER_CARDS_LOAD_FAILED = "event.card.linked.user.cards.load.failed";
    public static final String EVENT_USER_CARD_ADDED = "event.card.linked.user.card.added";
    public static final String EVENT_USER_CARD_ADD_FAILED = "event.card.linked.user.card.add.failed";
    public static final String EVENT_OFFER_ACTIVATED = "event.card.linked.offer.activated";
    public static final String EVENT_OFFER_ACTIVATE_FAILED = "event.card.linked.offer.activate.failed";
    public static final String EVENT_SESSION_ESTABLISHED = "event.card.linked.session.established";
    public static final String EVENT_ESTABLISH_SESSION_FAILED = "event.card.linked.establish.session.failed";
    public static final String EVENT_ESTABLISH_SESSION_STARTED = "event.card.linked.establish.session.started";
    public static final String EVENT_SESSION_CLEARED = "event.card.linked.session.cleared";
    public static final String EVENT_USER_CARDS_LOAD_STARTED = "event.card.linked.user.cards.load.started";
    public static final String EVENT_CLEAR_SESSION_STARTED = "event.card.linked.clear.session.started";
    public static final String EVENT_USER_CARD_ADD_STARTED = "event.card.linked.user.card.add.started";
    public static final String EVENT_USER_CARD_DELETED = "event.card.linked.user.card.deleted";
    public static final String EVENT_USER_CARD_DELETE_FAILED = "event.card.linked.user.card.delete.failed";
    public static final String EVENT_USER_CARD_DELETE_STARTED = "event.card.linked.user.card.delete.started";
    public static final String EVENT_USER_ACCEPTED_TOS = "event.card.linked.user.accepted.tos";
    public static final String EVENT_USER_ACCEPTED_TOS_FAILED = "event.card.linked.user.accepted.tos.failed";
    public static final String EVENT_USER_ACCEPTED_TOS_STARTED = "event.card.linked.user.accepted.tos.started";

    // Data changed flags, used to broadcast data change events
    public static final int EVENT_DATA_OFFERS_CHANGED = 2;
    /**
     * These are bit values: combine them with | and test them with &. Example: 2 | 8 = 10 means
     * offers and user cards changed, but redeemed offers did not.
     */
    public static final int EVENT_DATA_REDEEMED_OFFERS_CHANGED = 4;
    public static final int EVENT_DATA_USER_CARDS_CHANGED = 8;

    protected LMNetQueueManager mNetQueueManager;
    protected LMEventManager mEventManager;
    protected LMConfigurationManager mConfigManager;
    protected LMDeviceManager mDeviceManager;
    protected LMApplicationManager mApplicationManager;
    protected LMAppSettingsManager mAppSettingsManager;
    protected LMAccountManager mAccountManager;

    protected AccountLoginEventListener mAccountLoginEventListener;
    protected AccountLogOutEventListener mAccountLogOutEventListener;

    protected LMCardLinkedOfferManagerDatabaseHelper mDatabaseHelper;

    /**
     * A null value means no card linked session. It is set only on login success, and cleared on
     * login failure and in clearSession.
     */
    protected LMCardLinkedUserInfo mCardLinkedUserInfo;

    /**
     * A loader field is non-null only while its request is pending, and each listener nulls it on
     * completion.
     */
    protected LMCardLinkedOffersLoader mAvailableOffersLoader;
    protected LMCardLinkedOfferHistoryLoader mOfferHistoryLoader;
    protected LMCardLinkedUserPublishedOffersLoader mUserPublishedOffersLoader;
    protected LMCardLinkedActivateOfferLoader mActivateOffersLoader;
    protected LMCardLinkedUserLoginLoader mLoginLoader;
    protected LMCardLinkedUserCardsLoader mUserCardsLoader;
    protected LMCardLinkedAddCardFederator mAddUserCardFederator;
    protected LMCardLinkedDeleteUserCardLoader mDeleteUserCardLoader;
    protected LMCardLinkedUpdateUserAcceptedTOSLoader mUpdateUserAcceptedTOSLoader;

    /**
     * The listeners are created lazily by the setup methods and reused across requests.
     */
    protected LoadOffersListener mLoadAvailableOffersListener;
    protected LoadOffersListener mLoadPublishedOffersListener;
    protected LoadRedeemedOffersListener mLoadRedeemedOffersListener;
    protected ActivateOfferListener mActivateOfferListener;
    protected EstablishSessionListener mEstablishSessionListener;
    protected LoadUserCardsListener mLoadUserCardsListener;
    protected DeleteUserCardListener mDeleteUserCardListener;
    protected UpdateUserAcceptedTOSListener mUpdateUserAcceptedTOSListener;

    public LMCardLinkedOfferManager(LMNetQueueManager netQueueManager, LMEventManager eventManager,
                                    LMConfigurationManager configManager,
                                    LMDatabaseStorageManager databaseStorageManager,
                                    LMAccountManager accountManager,
                                    LMAppSettingsManager appSettingsManager,
                                    LMDeviceManager deviceManager,
                                    LMApplicationManager applicationManager) {

        // Every collaborator is required, so construction fails here on a null argument instead of
        // on first use.
        Validate.notNull(netQueueManager, "<netQueueManager> cannot be null!");
        Validate.notNull(eventManager, "<eventManager> cannot be null!");
        Validate.notNull(configManager, "<configManager> cannot be null!");
        Validate.notNull(databaseStorageManager, "<databaseStorageManager> cannot be null!");
        Validate.notNull(accountManager, "<accountManager> cannot be null!");
        Validate.notNull(appSettingsManager, "<appSettingsManager> cannot be null!");
        Validate.notNull(deviceManager, "<deviceManager> cannot be null!");
        Validate.notNull(applicationManager, "<applicationManager> cannot be null!");

        // The helper comes from createDatabaseHelper, which subclasses can override.
        mDatabaseHelper = createDatabaseHelper(databaseStorageManager);
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mConfigManager = configManager;
        mAccountManager = accountManager;
        mAppSettingsManager = appSettingsManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;

        mAccountLoginEventListener = new AccountLoginEventListener();
        mAccountLogOutEventListener = new AccountLogOutEventListener();

        // Login and registration share one listener, which clears the session only when the
        // account user has changed. A completed logout always clears it.
        mEventManager.register("event.account.user.login", mAccountLoginEventListener);
        mEventManager.register("event.account.user.logout.completed", mAccountLogOutEventListener);
        mEventManager.register("event.account.user.register", mAccountLoginEventListener);

        // If any user is already logged in, check if account has changed
        if (hasAccountUserChanged()) {
            // This runs after every field is assigned, because clearCachedData needs
            // mDatabaseHelper and mAppSettingsManager. No session exists yet, so only the
            // persisted data and the saved user id are reset, and no event is posted.
            clearCachedData();
        }
    }

    /**
     * Start check for offers, will return offers for the current CLO user if there is one.
     *
     * @return true if request was formed and sent, false otherwise.
     */
    public boolean loadOffers() {
        // The session decides the path: with a session, published offers for that user are loaded,
        // and without one, general available offers. Each path refuses the other state.
        boolean forUser = mCardLinkedUserInfo != null;
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                        + ": forUser=" + forUser);
        return forUser ? loadUserPublishedOffers() : loadAvailableOffers();
    }

    /**
     * Check if load offers request is in progress.
     *
     * @return true if load offers is in progress, false otherwise.
     */
    public boolean isLoadOffersInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        // This is true while either offer loader is fetching, so it covers both paths of
        // loadOffers.
        return (mAvailableOffersLoader != null && mAvailableOffersLoader.isFetching()) ||
                (mUserPublishedOffersLoader != null && mUserPublishedOffersLoader.isFetching());
    }

    /**
     * Attempt to retrieve cached offer data, will return published offers for the current CLO user
     * if there is one.
     *
     * @return OfferData - offer data.
     */
    public OfferData retrieveCachedOffers() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        // This reads whatever is persisted, whatever the session. Both offer paths write to the
        // same cache through replacePersistedOffers.
        return new OfferData(mDatabaseHelper.getPersistedOffers(),
                mDatabaseHelper.getLastPersistedOffersDBWrite());
    }

    /**
     * Check if redeemed offers should be loaded. Redeemed offer requests will not be fulfilled
     * if no CLO user context has been established.
     *
     * @return true if request was formed and sent, false otherwise.
     */
    public boolean loadRedeemedOffers() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        if (!isSessionEstablished()) {
            // Should not attempt to load redeemed offers without a valid user
            LFLog.d("LFCardLinked", "Operation (loadRedeemedOffers) failed: session not established");
        }
        else {
            // An in-flight request for the same user id is joined and reported as started, since
            // its listener will post the result. A request for a different user is left running,
            // and this call returns false.
            if (isLoaderInProgress(mOfferHistoryLoader)) {
                boolean isRelevantRequest = false;

                Object context = mOfferHistoryLoader.getLoaderContext();
                if (context instanceof LMCardLinkedUserInfo) {
                    LMCardLinkedUserInfo userInfo = (LMCardLinkedUserInfo) context;
                    isRelevantRequest = isUserIdEqual(userInfo, mCardLinkedUserInfo);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (loadRedeemedOffers) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (loadRedeemedOffers) failed: already in progress");
                }
            }
            else {
                // Each request gets a fresh loader, but the listener is shared. The setup call
                // must come before setListener, because setup lazily creates
                // mLoadRedeemedOffersListener, which may still be null.
                mOfferHistoryLoader = setupOfferHistoryLoader();
                mOfferHistoryLoader.setListener(mLoadRedeemedOffersListener);
                // The context records the session at request time, and the listener compares it
                // with the live session on completion.
                mOfferHistoryLoader.setLoaderContext(mCardLinkedUserInfo);

                boolean requestFormed =
                        mOfferHistoryLoader.formCardLinkedOfferHistoryRequest(mCardLinkedUserInfo);
                // On a form failure the listener is detached and the field nulled, so
                // isLoaderInProgress stays false and the next call can retry.
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (loadRedeemedOffers) failed: form request failed");
                    // Clean up failure
                    mOfferHistoryLoader.setListener(null);
                    mOfferHistoryLoader = null;
                }
                else {
                    // The request jumps the queue at HIGH priority, and the return value is
                    // whatever the queue reports.
                    requestStarted = mNetQueueManager.cutInLineForLoader(mOfferHistoryLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Check if load redeemed offers request is in progress.
     *
     * @return true if request is in progress.
     */
    public boolean isLoadRedeemedOffersInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return isLoaderInProgress(mOfferHistoryLoader);
    }

    /**
     * Attempt to retrieve cached redeemed offers data.
     *
     * @return OfferData - cached redeemed offer data.
     */
    public OfferData retrieveCachedRedeemedOffers() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return new OfferData(mDatabaseHelper.getPersistedHistoryOffers(),
                mDatabaseHelper.getLastPersistedHistoryOffersDBWrite());
    }

    /**
     * Initiate activation of an available offer for the current user.
     *
     * @param offer Offer model containing the offer id.
     * @return true if request was formed and sent, false otherwise.
     */
    public boolean activateOffer(LFCardLinkedOfferModel offer) {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                        + ": offerId=" + (offer != null ? offer.getOfferId() : "null"));

        boolean requestStarted = false;

        if (offer == null) {
            LFLog.d("LFCardLinked",
                    "Operation (activateOffer) failed: invalid parameter");
        }
        else if (TextUtils.isEmpty(offer.getOfferId())) {
            LFLog.d("LFCardLinked",
                    "Operation (activateOffer) failed: invalid parameter");
        }
        else if (!isSessionEstablished()) {
            LFLog.d("LFCardLinked",
                    "Operation (activateOffer) failed: session not established");
        }
        else {
            if (isLoaderInProgress(mActivateOffersLoader)) {
                boolean isRelevantRequest = false;

                // A join requires both the same user id and an equal offer. If the current session
                // has no user account, no in-flight request ever matches.
                Object context = mActivateOffersLoader.getLoaderContext();
                if (context instanceof ActivateOfferLoaderContext) {
                    ActivateOfferLoaderContext loaderContext = (ActivateOfferLoaderContext)context;
                    LFUserAccountModel loaderContextUserAccount = null;
                    if (loaderContext.userInfo != null) {
                        loaderContextUserAccount = loaderContext.userInfo.getUserAccount();
                    }
                    String loaderContextUserId = loaderContextUserAccount == null ? null :
                            loaderContextUserAccount.getUserId();
                    LFUserAccountModel currentUserAccount = mCardLinkedUserInfo.getUserAccount();

                    isRelevantRequest = currentUserAccount != null &&
                            TextUtils.equals(currentUserAccount.getUserId(), loaderContextUserId) &&
                            offer.equals(loaderContext.offer);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (activateOffer) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (activateOffer) failed: already in progress");
                }
            }
            else {
                mActivateOffersLoader = setupActivateOfferLoader();
                mActivateOffersLoader.setListener(mActivateOfferListener);
                // The context holds the offer and session at request time, and
                // ActivateOfferListener reads both back.
                mActivateOffersLoader.setLoaderContext(
                        new ActivateOfferLoaderContext(offer, mCardLinkedUserInfo));

                boolean requestFormed =
                        mActivateOffersLoader.formCardLinkedActivateOfferRequest(offer.getOfferId(),
                                mCardLinkedUserInfo);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (activateOffer) failed: form request failed");
                    // Clean up failure
                    mActivateOffersLoader.setListener(null);
                    mActivateOffersLoader = null;
                }
                else {
                    requestStarted = mNetQueueManager.cutInLineForLoader(mActivateOffersLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Establish a CLO session for the provided credentials. The provided credentials will
     * need to have an existing CLO account associated before establishing a session.
     *
     * @param email User's email
     * @param password User's password
     *
     * @return true if request was formed and sent, false otherwise.
     */
    public boolean establishSession(String email, String password) {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        // A second session is refused with an assertion and false. clearSession must run before
        // another user's session can be established.
        if (isSessionEstablished()) {
            // Do not attempt to establish session, one is already established
            LFLog.assertFail("LFCardLinked",
                    "Operation (establishSession) failed: session already established");
        }
        else {
            if (isLoaderInProgress(mLoginLoader)) {
                boolean isRelevantRequest = false;

                Object context = mLoginLoader.getLoaderContext();
                if (context instanceof EstablishSessionLoaderContext) {
                    EstablishSessionLoaderContext loaderContext =
                            (EstablishSessionLoaderContext) context;
                    // Only identical email and password join the in-flight login. Different
                    // credentials return false without cancelling it.
                    isRelevantRequest = TextUtils.equals(email, loaderContext.email) &&
                            TextUtils.equals(password, loaderContext.password);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (establishSession) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (establishSession) failed: already in progress");
                }
            }
            else {
                mLoginLoader = setupLoginLoader();
                mLoginLoader.setListener(mEstablishSessionListener);
                mLoginLoader.setLoaderContext(new EstablishSessionLoaderContext(email, password));

                boolean requestFormed = mLoginLoader.formCardLinkedUserLoginRequest(email, password);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (establishSession) failed: form request failed");
                    // Clean up failure
                    mLoginLoader.setListener(null);
                    mLoginLoader = null;
                }
                else {
                    // STARTED is posted only when the request was formed, and before it is queued.
                    mEventManager.post(EVENT_ESTABLISH_SESSION_STARTED, null);
                    requestStarted = mNetQueueManager.cutInLineForLoader(mLoginLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Check if a CLO session is active and has a corresponding CLO account.
     *
     * @return true if active CLO account session exists, false otherwise.
     */
    public boolean isSessionEstablished() {
        return mCardLinkedUserInfo != null;
    }

    /**
     * Check if establish session request is in progress.
     *
     * @return true if a request is in progress.
     */
    public boolean isEstablishSessionInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return isLoaderInProgress(mLoginLoader);
    }

    /**
     * Determine if the session associated with the provided user info differs from the current
     * manager session information.
     *
     * @param userInfo User info to compare to the current manager session.
     * @return true if the session has changed, false if the session is the same.
     */
    protected boolean hasSessionChanged(LMCardLinkedUserInfo userInfo) {
        boolean hasSessionChanged;
        // Sessions are compared with LMCardLinkedUserInfo.equals, not by user id alone. A null
        // request-time session counts as changed whenever a session is now live. Example:
        // available offers requested with no session finish after a login, and the result is
        // reported as SESSION_CHANGED.
        if (userInfo == null && mCardLinkedUserInfo == null) {
            // Both null, session has not changed
            hasSessionChanged = false;
        } else if (userInfo == null || !userInfo.equals(mCardLinkedUserInfo)) {
            // One is null or they differ, session has changed
            hasSessionChanged = true;
        } else {
            // Both exist and are the same, session has not changed
            hasSessionChanged = false;
        }

        return hasSessionChanged;
    }

    /**
     * Remove CLO account session and any associated cache data. Even if the CLO account session is
     * not currently active, if there is data associated with a CLO account for the logged in user
     * that cache will be attempted to be cleared.
     *
     * @return true if data and session was clear, false otherwise.
     */
    public boolean clearSession() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean succeeded = true;
        // If the persisted data cannot be cleared, nothing else changes: the session stays, no
        // events are posted, and the method returns false.
        if (!clearCachedData()) {
            LFLog.assertFail("LFCardLinked", LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
            succeeded = false;
        }
        else {
            // Each flag is a distinct bit, so they combine with |. Here 4 | 2 | 8 = 14, which
            // tells subscribers that all three caches changed.
            int dataChangedFlags = EVENT_DATA_REDEEMED_OFFERS_CHANGED |
                    EVENT_DATA_OFFERS_CHANGED |
                    EVENT_DATA_USER_CARDS_CHANGED;

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EVENT_DATA_KEY_DATA_CHANGED, dataChangedFlags);

            // The order matters. STARTED is posted while the session still exists, the session is
            // then dropped, and CLEARED is posted after, so CLEARED subscribers see
            // isSessionEstablished() return false.
            mEventManager.post(EVENT_CLEAR_SESSION_STARTED, null);

            mCardLinkedUserInfo = null; // Clear the user's session

            mEventManager.post(EVENT_SESSION_CLEARED, eventData);
        }
        return succeeded;
    }

    /**
     * Get the cards for the current session if there is one. Cached data will be returned if
     * available along with attempting to fetch more recent data if available.
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadUserCards() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        // Cards are never requested without a session. The in-flight join rule matches on user id
        // only, as in loadRedeemedOffers.
        if (!isSessionEstablished()) {
            // Should not attempt to fetch cards for users that don't exist
            LFLog.d("LFCardLinked", "Operation (loadUserCards) failed: session not established");
        }
        else {
            if (isLoaderInProgress(mUserCardsLoader)) {
                boolean isRelevantRequest = false;

                Object context = mUserCardsLoader.getLoaderContext();
                if (context instanceof LMCardLinkedUserInfo) {
                    LMCardLinkedUserInfo userInfo = (LMCardLinkedUserInfo) context;
                    isRelevantRequest = isUserIdEqual(userInfo, mCardLinkedUserInfo);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (loadUserCards) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (loadUserCards) failed: already in progress");
                }
            }
            else {
                mUserCardsLoader = setupUserCardsLoader();
                mUserCardsLoader.setListener(mLoadUserCardsListener);
                mUserCardsLoader.setLoaderContext(mCardLinkedUserInfo);

                boolean requestFormed =
                        mUserCardsLoader.formCardLinkedUserCardsRequest(mCardLinkedUserInfo);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (loadUserCards) failed: form request failed");
                    // Clean up failure
                    mUserCardsLoader.setListener(null);
                    mUserCardsLoader = null;
                }
                else {
                    // STARTED is posted only when the request was formed, before it is queued.
                    mEventManager.post(LMCardLinkedOfferManager.EVENT_USER_CARDS_LOAD_STARTED, null);
                    requestStarted = mNetQueueManager.cutInLineForLoader(mUserCardsLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Check if load user cards request is in progress.
     *
     * @return true if request is in progress.
     */
    public boolean isLoadUserCardsInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return isLoaderInProgress(mUserCardsLoader);
    }

    /**
     * Get any cached data associated with the current session if there is one.
     *
     * @return cached user card data.
     */
    public UserCardData retrieveCachedUserCards() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        // The account comes from the app account manager, not from the card linked session.
        List<LFCardLinkedCardModel> userCards = mDatabaseHelper.getPersistedUserCards();
        LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
        return new UserCardData(userCards, mDatabaseHelper.getLastUserCardsDatabaseWrite(), userAccount);
    }

    /**
     * Add a card for the current session (creates a CLO account if one doesn't exist).
     * The provided card number and associated fields.
     *
     * @param creditCard                    Credit card information for the new card to be added.
     *                                      The YUB token id or credit card number must be defined for the card.
     *                                      This method does not perform validation on the card number.
     * @param isTos                         Flag indicating the user acceptance of the current published TOS.
     * @param notificationType              Configures the type of email notifications to the logged in user
     * @param email                         Email to associate with the card's linked account.
     * @param phoneNumber                   Phone to retrieve offers without a card.
     *
     * @return true if the request was formed and sent, false otherwise.
     */
    public boolean addUserCard(LFCardLinkedCardModel creditCard, boolean isTos,
                               LMCardLinkedNotificationType notificationType,
                               String email, String phoneNumber) {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        // The checks run in order: session, card, ToS flag, notification type, then any running
        // add. Unlike the loader-based operations, an add already in flight is never joined, and
        // this call returns false.
        if (!isSessionEstablished()) {
            LFLog.d("LFCardLinked", "Operation (addUserCard) failed: session not established");
        }
        else if (creditCard == null) {
            LFLog.d("LFCardLinked", "Operation (addUserCard) failed: card parameter is null");
        }
        else if (!isTos) {
            LFLog.d("LFCardLinked", "Operation (addUserCard) failed: ToS parameter is false");
        }
        else if (notificationType == LMCardLinkedNotificationType.UNKNOWN) {
            LFLog.d("LFCardLinked",
                    "Operation (addUserCard) failed: notification parameter is invalid");
        }
        else if (isAddCardFederatorInProgress(mAddUserCardFederator)) {
            LFLog.d("LFCardLinked", "Operation (addUserCard) failed: already in progress");
        }
        else {
            // An empty email falls back to the app account's email. If it is still empty, the call
            // asserts and returns false.
            if (TextUtils.isEmpty(email)) {
                LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
                if (userAccount != null) {
                    email = userAccount.getUserEmail();
                }
            }

            if (TextUtils.isEmpty(email)) {
                // Invalid Email, this point should not be reachable
                LFLog.assertFail("LFCardLinked", "Email is null or empty");
            }
            else {
                // Each add gets a new federator with a new AddUserCardListener. If addCard refuses
                // to start, the federator is dropped and false is returned.
                mAddUserCardFederator = setupAddCardFederator();
                boolean started = mAddUserCardFederator.addCard(creditCard, mCardLinkedUserInfo,
                        email, phoneNumber, isTos, notificationType);
                if (!started) {
                    LFLog.d("LFCardLinked",
                            "Operation (addUserCard) failed: already in progress");
                    mAddUserCardFederator = null;
                }
                else {
                    mEventManager.post(EVENT_USER_CARD_ADD_STARTED, null);
                    requestStarted = true;
                }
            }
        }
        return requestStarted;
    }

    /**
     * Check if add user card call is in progress.
     *
     * @return true if add card in progress.
     */
    public boolean isAddUserCardInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return isAddCardFederatorInProgress(mAddUserCardFederator);
    }

    /**
     * Request that the provided card be deleted from the CLO account of the current session.
     *
     * @param deletedCard Card model to be deleted.
     *
     * @return true if request formed and sent, false otherwise.
     */
    public boolean deleteUserCard(LFCardLinkedCardModel deletedCard) {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        // The null card is checked before the session, so a null card is logged as a parameter
        // failure even without a session.
        if (deletedCard == null) {
            LFLog.d("LFCardLinked",
                    "Operation (deleteUserCard) failed: card parameter is null");
        }
        else if (!isSessionEstablished()) {
            LFLog.d("LFCardLinked",
                    "Operation (deleteUserCard) failed: session not established");
        }
        else {
            if (isLoaderInProgress(mDeleteUserCardLoader)) {
                boolean isRelevantRequest = false;

                // A join requires both the same user id and an equal card. If the current session
                // has no user account, nothing ever matches.
                Object context = mDeleteUserCardLoader.getLoaderContext();
                if (context instanceof DeleteUserCardLoaderContext) {
                    DeleteUserCardLoaderContext loaderContext = (DeleteUserCardLoaderContext) context;
                    LFUserAccountModel loaderContextUserAccount = null;
                    if (loaderContext.userInfo != null) {
                        loaderContextUserAccount = loaderContext.userInfo.getUserAccount();
                    }
                    String loaderContextUserId = loaderContextUserAccount == null ? null :
                            loaderContextUserAccount.getUserId();
                    LFUserAccountModel currentUserAccount = mCardLinkedUserInfo.getUserAccount();

                    isRelevantRequest = currentUserAccount != null &&
                            TextUtils.equals(currentUserAccount.getUserId(), loaderContextUserId) &&
                            deletedCard.equals(loaderContext.userCard);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (deleteUserCard) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (deleteUserCard) failed: already in progress");
                }
            }
            else {
                mDeleteUserCardLoader = setupDeleteUserCardLoader(deletedCard);
                mDeleteUserCardLoader.setListener(mDeleteUserCardListener);
                // The context keeps the card and session so DeleteUserCardListener can report the
                // card and check the session.
                mDeleteUserCardLoader.setLoaderContext(new DeleteUserCardLoaderContext(deletedCard, mCardLinkedUserInfo));

                boolean requestFormed =
                        mDeleteUserCardLoader.formCardLinkedDeleteUserCardRequest(deletedCard,
                                mCardLinkedUserInfo);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (deleteUserCard) failed: form request failed");
                    // Clean up failure
                    mDeleteUserCardLoader.setListener(null);
                    mDeleteUserCardLoader = null;
                }
                else {
                    mEventManager.post(EVENT_USER_CARD_DELETE_STARTED, null);
                    requestStarted = mNetQueueManager.cutInLineForLoader(mDeleteUserCardLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Check if delete user card call is in progress.
     *
     * @return true if delete user card is in progress.
     */
    public boolean isDeleteUserCardInProgress() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        return isLoaderInProgress(mDeleteUserCardLoader);
    }

    /**
     * Check if current session has a user account with at least one card added.
     *
     * @return true if current user has at least one card.
     */
    public boolean userHasAddedCard() {
        // The card count is tracked locally. Add sets it to 1, delete and clearCachedData set it
        // to 0, and a card load sets it to the result size.
        return mCardLinkedUserInfo != null && mCardLinkedUserInfo.getNumberCards() > 0;
    }

    /**
     * Given a valid CLO offer model return the share url for the offer, the result of calling this
     * method should be used when sharing offers.
     *
     * @param offer Offer model to be shared.
     * @return String - Offer share url.
     */
    public String getShareOfferUrl(LFCardLinkedOfferModel offer) {
        // The offer must not be null, because its id is read directly. The result is the
        // configured base URL with a cloid query parameter, and appendQueryParameter encodes the
        // id value.
        String cardLinkedShareOfferUrl =
                mConfigManager.getStringValueForKey("servers.card.linked.share.base.url");
        Uri shareOfferBase = Uri.parse(cardLinkedShareOfferUrl);
        Uri.Builder shareOfferUri = shareOfferBase.buildUpon();
        shareOfferUri.appendQueryParameter("cloid", offer.getOfferId());
        return shareOfferUri.toString();
    }

    /**
     * Make request to update user information cache to be flagged as having accepted the latest TOS.
     *
     * @return true if request was formed and sent, false otherwise.
     */
    public boolean updateUserAcceptedTOS() {
        if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                LFReflectionUtils.getQualifiedCallingMethodName(this));

        boolean requestStarted = false;

        if (!isSessionEstablished()) {
            LFLog.d("LFCardLinked",
                    "Operation (updateUserAcceptedTOS) failed: session not established");
        }
        else {
            // A TOS update already in flight is never joined, and this call returns false.
            if (isLoaderInProgress(mUpdateUserAcceptedTOSLoader)) {
                LFLog.d("LFCardLinked", "Loader is already fetching");
            }
            else {
                mUpdateUserAcceptedTOSLoader = setupUpdateUserAcceptedTOSLoader();
                mUpdateUserAcceptedTOSLoader.setListener(mUpdateUserAcceptedTOSListener);
                mUpdateUserAcceptedTOSLoader.setLoaderContext(
                        new UpdateUserAcceptedTOSLoaderContext(mCardLinkedUserInfo));

                boolean requestFormed =
                        mUpdateUserAcceptedTOSLoader.formCardLinkedUpdateUserAcceptedTOSRequest(
                                mCardLinkedUserInfo);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (updateUserAcceptedTOS) failed: form request failed");
                    // Clean up failure
                    mUpdateUserAcceptedTOSLoader.setListener(null);
                    mUpdateUserAcceptedTOSLoader = null;
                }
                else {
                    mEventManager.post(LMCardLinkedOfferManager.EVENT_USER_ACCEPTED_TOS_STARTED,
                            null);
                    requestStarted =
                            mNetQueueManager.cutInLineForLoader(mUpdateUserAcceptedTOSLoader,
                                    LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Checks if a minor TOS update needs to be accepted by the current session.
     *
     * @return true if the logged in user needs to accept non-major updates to the TOS.
     */
    public boolean isMinorTOSUpdate() {
        //True if non major TOS version has been updated to a different version
        return mCardLinkedUserInfo != null &&
                !mCardLinkedUserInfo.getIsMajorTosVersion() &&
                !mCardLinkedUserInfo.getTosVersion().equals(
                        mCardLinkedUserInfo.getLatestTosVersion());
    }

    /**
     * @return true if the latest TOS version is a major update that the user must agree to.
     */
    public boolean isMajorTOSUpdate() {
        // Only the major flag is checked. updateUserInfoWithLatestTOSAccepted clears it, after
        // which this returns false.
        return mCardLinkedUserInfo != null && mCardLinkedUserInfo.getIsMajorTosVersion();
    }

    /**
     * Request the latest available offers for a user without an active CLO account session.
     *
     * @return true if the request was formed and sent, false otherwise.
     */
    protected boolean loadAvailableOffers() {
        boolean requestStarted = false;

        // Available offers are only for users without a session, so this path asserts and returns
        // false when one exists.
        if (isSessionEstablished()) {
            // Available offers are only loaded without a user session
            LFLog.assertFail("LFCardLinked",
                    "Operation (loadOffers, forUser=false) failed: session is established");
        }
        else {
            // An in-flight available-offers request is always joined, because it carries no user
            // to compare.
            if (isLoaderInProgress(mAvailableOffersLoader)) {
                LFLog.v("LFCardLinked",
                        "Operation (loadOffers, forUser=false) started: already in progress");
                requestStarted = true;
            }
            else {
                // No loader context is set, so LoadOffersListener sees a null userInfo for this
                // loader.
                mAvailableOffersLoader = setupAvailableOffersLoader();
                mAvailableOffersLoader.setListener(mLoadAvailableOffersListener);

                boolean requestFormed = mAvailableOffersLoader.formCardLinkedOffersRequest();
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (loadOffers, forUser=false) failed: form request failed");
                    // Clean up failure
                    mAvailableOffersLoader.setListener(null);
                    mAvailableOffersLoader = null;
                }
                else {
                    requestStarted = mNetQueueManager.cutInLineForLoader(mAvailableOffersLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * Request the latest available offers for a user with an active CLO account session.
     *
     * @return true if the request was formed and sent, false otherwise.
     */
    protected boolean loadUserPublishedOffers() {
        boolean requestStarted = false;

        if (!isSessionEstablished()) {
            // Must have a valid user account
            LFLog.d("LFCardLinked",
                    "Operation (loadOffers, forUser=true) failed: session not established");
        }
        else {
            if (isLoaderInProgress(mUserPublishedOffersLoader)) {
                boolean isRelevantRequest = false;
                Object context = mUserPublishedOffersLoader.getLoaderContext();
                if (context instanceof LMCardLinkedUserInfo) {
                    LMCardLinkedUserInfo userInfo = (LMCardLinkedUserInfo) context;
                    isRelevantRequest = isUserIdEqual(userInfo, mCardLinkedUserInfo);
                }

                if (isRelevantRequest) {
                    LFLog.v("LFCardLinked",
                            "Operation (loadOffers, forUser=true) started: already in progress");
                    requestStarted = true;
                }
                else {
                    LFLog.d("LFCardLinked",
                            "Operation (loadOffers, forUser=true) failed: already in progress");
                }
            }
            else {
                mUserPublishedOffersLoader = setupUserPublishedOffersLoader();
                mUserPublishedOffersLoader.setListener(mLoadPublishedOffersListener);
                mUserPublishedOffersLoader.setLoaderContext(mCardLinkedUserInfo);

                boolean requestFormed = mUserPublishedOffersLoader
                        .formCardLinkedUserPublishedOffersRequest(mCardLinkedUserInfo);
                if (!requestFormed) {
                    LFLog.d("LFCardLinked",
                            "Operation (loadOffers, forUser=true) failed: form request failed");
                    // Clean up failure
                    mUserPublishedOffersLoader.setListener(null);
                    mUserPublishedOffersLoader = null;
                }
                else {
                    requestStarted = mNetQueueManager.cutInLineForLoader(mUserPublishedOffersLoader,
                            LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
                }
            }
        }
        return requestStarted;
    }

    /**
     * @return Creates and returns a new LMCardLinkedOffersLoader instance.
     */
    protected LMCardLinkedOffersLoader setupAvailableOffersLoader() {
        LMCardLinkedOffersLoader loader = new LMCardLinkedOffersLoader(mConfigManager,
                mDeviceManager, mApplicationManager);

        // The listener is created once and reused by every loader of this kind. Available and
        // published offers use separate LoadOffersListener instances.
        if (mLoadAvailableOffersListener == null) {
            mLoadAvailableOffersListener = new LoadOffersListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedUserPublishedOffersLoader instance.
     */
    protected LMCardLinkedUserPublishedOffersLoader setupUserPublishedOffersLoader() {
        LMCardLinkedUserPublishedOffersLoader loader =
                new LMCardLinkedUserPublishedOffersLoader(mConfigManager, mDeviceManager,
                        mApplicationManager);

        if (mLoadPublishedOffersListener == null) {
            mLoadPublishedOffersListener = new LoadOffersListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedOfferHistoryLoader instance
     */
    protected LMCardLinkedOfferHistoryLoader setupOfferHistoryLoader() {
        LMCardLinkedOfferHistoryLoader loader = new LMCardLinkedOfferHistoryLoader(mConfigManager,
                mDeviceManager, mApplicationManager);

        if (mLoadRedeemedOffersListener == null) {
            mLoadRedeemedOffersListener = new LoadRedeemedOffersListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedActivateOfferLoader instance
     */
    protected LMCardLinkedActivateOfferLoader setupActivateOfferLoader() {
        LMCardLinkedActivateOfferLoader loader =
                new LMCardLinkedActivateOfferLoader(mConfigManager, mDeviceManager,
                        mApplicationManager);

        if (mActivateOfferListener == null) {
            mActivateOfferListener = new ActivateOfferListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedUserLoginLoader instance.
     */
    protected LMCardLinkedUserLoginLoader setupLoginLoader() {
        LMCardLinkedUserLoginLoader loader = new LMCardLinkedUserLoginLoader(mConfigManager,
                mDeviceManager, mApplicationManager);

        if (mEstablishSessionListener == null) {
            mEstablishSessionListener = new EstablishSessionListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedUserCardsLoader instance.
     */
    protected LMCardLinkedUserCardsLoader setupUserCardsLoader() {
        LMCardLinkedUserCardsLoader loader = new LMCardLinkedUserCardsLoader(mConfigManager,
                mDeviceManager, mApplicationManager);

        if (mLoadUserCardsListener == null) {
            mLoadUserCardsListener = new LoadUserCardsListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedDeleteUserCardLoader instance.
     */
    protected LMCardLinkedDeleteUserCardLoader setupDeleteUserCardLoader(
            LFCardLinkedCardModel card) {
        LMCardLinkedDeleteUserCardLoader loader =
                new LMCardLinkedDeleteUserCardLoader(mConfigManager, mDeviceManager,
                        mApplicationManager);

        if (mDeleteUserCardListener == null) {
            mDeleteUserCardListener = new DeleteUserCardListener();
        }

        return loader;
    }

    /**
     * @return Creates and returns a new LMCardLinkedAddCardFederator instance.
     */
    protected LMCardLinkedAddCardFederator setupAddCardFederator() {
        // Unlike the loader listeners, a new AddUserCardListener is created for every federator.
        return new LMCardLinkedAddCardFederator(mConfigManager, mNetQueueManager,
                new AddUserCardListener(), mDeviceManager, mApplicationManager);
    }

    /**
     * @return Creates and returns a new LMCardLinkedUpdateUserAcceptedTOSLoader instance.
     */
    protected LMCardLinkedUpdateUserAcceptedTOSLoader setupUpdateUserAcceptedTOSLoader() {
        LMCardLinkedUpdateUserAcceptedTOSLoader loader =
                new LMCardLinkedUpdateUserAcceptedTOSLoader(mConfigManager, mDeviceManager,
                        mApplicationManager);

        if (mUpdateUserAcceptedTOSListener == null) {
            mUpdateUserAcceptedTOSListener = new UpdateUserAcceptedTOSListener();
        }

        return loader;

    }

    /**
     * Listener used to update locally cached copy of CLO user data.
     */
    protected class UpdateUserAcceptedTOSListener implements LFLoader.LFLoaderListener<Boolean> {

        @Override
        public void onLoaderSuccess(LFLoader<Boolean> loader, Boolean result) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            // The field is cleared unconditionally here. A false result then routes through
            // onLoaderFailure, whose null check covers the already-cleared field.
            mUpdateUserAcceptedTOSLoader.setListener(null);
            mUpdateUserAcceptedTOSLoader = null;

            // A null or false result is reported as an UNKNOWN failure through onLoaderFailure.
            if (result == null || result == Boolean.FALSE) {
                LMCardLinkedLoaderError error =
                        new LMCardLinkedLoaderError(0, null,
                                LMCardLinkedUpdateUserAcceptedTOSLoader.LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.UNKNOWN);
                onLoaderFailure(loader, new LFError(error));
            }
            else {
                updateUserInfoWithLatestTOSAccepted();
                mEventManager.post(LMCardLinkedOfferManager.EVENT_USER_ACCEPTED_TOS, null);
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<Boolean> loader, LFError error) {
            LMCardLinkedUpdateUserAcceptedTOSLoader.LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType errorType = null;

            LMCardLinkedLoaderError loaderError = null;
            if (error != null) {
                Object payload = error.getPayload();
                loaderError =
                        payload instanceof LMCardLinkedLoaderError ? (LMCardLinkedLoaderError) payload :
                                null;
            }
            if (loaderError != null) {
                errorType = (LMCardLinkedUpdateUserAcceptedTOSLoader.LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType) loaderError.getErrorObject();
            }

            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            if (mUpdateUserAcceptedTOSLoader != null) {
                mUpdateUserAcceptedTOSLoader.setListener(null);
                mUpdateUserAcceptedTOSLoader = null;
            }

            // TERMS_ALREADY_ACCEPTED is handled exactly like success: the local TOS fields are
            // updated and EVENT_USER_ACCEPTED_TOS is posted.
            if (LMCardLinkedUpdateUserAcceptedTOSLoader.LMCardLinkedUpdateUserAcceptedTOSLoaderErrorType.TERMS_ALREADY_ACCEPTED == errorType) {
                LFLog.d("LFCardLinked", "CLOE User TOS Acceptance updated");
                updateUserInfoWithLatestTOSAccepted();
                mEventManager.post(LMCardLinkedOfferManager.EVENT_USER_ACCEPTED_TOS, null);
            }
            else {
                LFLog.d("LFCardLinked", "Failed to update User TOS Acceptance");

                if (errorType != null) {
                    // These errors should not occur in normal use of the app.
                    // Flag them to be reviewed if it occurs.
                    switch (errorType) {
                        // Only these two types assert. All other types just post the failure
                        // event.
                        case INVALID_IS_TERMS_ACCEPTED_VALUE:
                        case NO_USER_ID: {
                            LFLog.assertFail("LFCardLinked",
                                    "Updating user TOS Acceptance encountered a preventable server error");
                            break;
                        }
                        default:
                            break;
                    }
                }

                // The failure event carries only the server message, and only when one was
                // supplied.
                Map<String, Object> eventData = new HashMap<>();
                addServerErrorMessageToEvent(loaderError, eventData);
                mEventManager.post(LMCardLinkedOfferManager.EVENT_USER_ACCEPTED_TOS_FAILED, eventData);
            }
        }
    }

    /**
     * Listener used to process the result of attempting to add a card.
     */
    protected class AddUserCardListener implements LMCardLinkedAddCardFederator.Listener {

        @Override
        public void onFederatorSuccess(Object input, LFCardLinkedCardModel addedCard) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            // The field is cleared first, so isAddUserCardInProgress is false inside event
            // handlers.
            mAddUserCardFederator = null;

            LMCardLinkedUserInfo sessionInfo = null;
            // The request-time session comes from the federator input. Any other input type gives
            // null, which counts as changed while a session is live.
            if (input instanceof LMCardLinkedAddCardFederator.FederationInput) {
                LMCardLinkedAddCardFederator.FederationInput addCardInput =
                        (LMCardLinkedAddCardFederator.FederationInput) input;
                sessionInfo = addCardInput.getCardLinkedUserInfo();
            }

            if (hasSessionChanged(sessionInfo)) {
                LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_ADD_CARD_ERROR,
                        AddUserCardError.SESSION_CHANGED);
                mEventManager.post(EVENT_USER_CARD_ADD_FAILED, eventData);
            } else {
                setUserCardCount(1); // There is only one card being added here

                // An add requires isTos to be true, so the local session is marked as having
                // accepted the latest TOS.
                updateUserInfoWithLatestTOSAccepted();

                int eventDataChangedFlags = 0;
                // The card cache is replaced with the single added card, and the offer caches are
                // cleared. Example: if both writes succeed, the flags are 8 | 4 | 2 = 14, and if
                // only the card write succeeds they are 8.
                boolean dataChanged = mDatabaseHelper.replacePersistedUserCards(
                        LFCollectionUtils.listOf(addedCard));
                if (dataChanged) {
                    eventDataChangedFlags |= EVENT_DATA_USER_CARDS_CHANGED;
                } else {
                    LFLog.assertFail("LFCardLinked", LOG_MESSAGE_PERSIST_DATA_FAILED);
                }
                dataChanged = mDatabaseHelper.clearPersistedOfferData();
                if (dataChanged) {
                    eventDataChangedFlags |= EVENT_DATA_REDEEMED_OFFERS_CHANGED |
                            EVENT_DATA_OFFERS_CHANGED;
                } else {
                    LFLog.assertFail("LFCardLinked", LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                }

                // If addedCard is null, the map starts empty instead of holding a null entry.
                Map<String, Object> eventData = getEventData(LMCardLinkedOfferManager.EVENT_DATA_KEY_CREDIT_CARD, addedCard);
                if (eventDataChangedFlags != 0) {
                    eventData.put(LMCardLinkedOfferManager.EVENT_DATA_KEY_DATA_CHANGED,
                            eventDataChangedFlags);
                }

                mEventManager.post(EVENT_USER_CARD_ADDED, eventData);
            }
        }

        @Override
        public void onFederatorFailure(Object input, LFCardLinkedCardModel addedCard,
                                       LMCardLinkedAddCardFederator.AddCardFederatorError error) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": error=" + error);

            mAddUserCardFederator = null;

            // An event log is queued for every add failure, before the error is mapped for
            // subscribers.
            sendCardLinkedEventLog(error);

            AddUserCardError mappedError = mapAddCardFederatorError(error);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EVENT_DATA_KEY_ADD_CARD_ERROR, mappedError);
            eventData.put(EVENT_DATA_KEY_CREDIT_CARD, addedCard);
            if (!TextUtils.isEmpty(error.errorMessage)) {
                eventData.put(EVENT_DATA_KEY_ERROR_MESSAGE, error.errorMessage);
            }

            mEventManager.post(EVENT_USER_CARD_ADD_FAILED, eventData);
        }

        /**
         * This marks the session as having a card linked account. LoadUserCardsListener relies on
         * that flag to tell a missing account from a failed load.
         */
        @Override
        public void onFederatorCreatedUser() {
            updateCardLinkedStatus(true);
        }
    }

    protected class DeleteUserCardListener implements LFLoader.LFLoaderListener<Boolean> {

        @Override
        public void onLoaderSuccess(LFLoader<Boolean> loader, Boolean result) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            mDeleteUserCardLoader.setListener(null);
            mDeleteUserCardLoader = null;

            if (result == null || result == Boolean.FALSE) {
                // The error passed on is null, so no error type is found and the failure event
                // carries no EVENT_DATA_KEY_DELETE_USER_CARD_ERROR, only the card.
                onLoaderFailure(loader, null);
            }
            else {
                LFCardLinkedCardModel deletedCard = null;
                LMCardLinkedUserInfo sessionInfo = null;

                Object context = loader.getLoaderContext();
                if (context instanceof DeleteUserCardLoaderContext) {
                    DeleteUserCardLoaderContext loaderContext = (DeleteUserCardLoaderContext) context;
                    deletedCard = loaderContext.userCard;
                    sessionInfo = loaderContext.userInfo;
                }

                if (hasSessionChanged(sessionInfo)) {
                    LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put(EVENT_DATA_KEY_DELETE_USER_CARD_ERROR,
                            DeleteUserCardError.SESSION_CHANGED);
                    mEventManager.post(EVENT_USER_CARD_DELETE_FAILED, eventData);
                } else {
                    Map<String, Object> eventData = new HashMap<>();

                    // The whole card linked cache is cleared, not just this card. That also resets
                    // the saved user id and sets the card count to 0.
                    boolean dataChanged = clearCachedData();
                    if (dataChanged) {
                        // No card implies no cached data - make sure to return updated user card model
                        setUserCardCount(0);
                        eventData.put(EVENT_DATA_KEY_DATA_CHANGED,
                                EVENT_DATA_USER_CARDS_CHANGED | EVENT_DATA_OFFERS_CHANGED | EVENT_DATA_REDEEMED_OFFERS_CHANGED);
                    }
                    else {
                        LFLog.assertFail("LFCardLinked", LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                    }

                    // The deleted card from the context is included even when the cache clear
                    // failed.
                    eventData.put(EVENT_DATA_KEY_CREDIT_CARD, deletedCard);

                    mEventManager.post(EVENT_USER_CARD_DELETED, eventData);
                }
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<Boolean> loader, LFError error) {
            LMCardLinkedDeleteUserCardLoader.ErrorType errorType = null;

            LMCardLinkedLoaderError loaderError = null;
            if (error != null) {
                Object payload = error.getPayload();
                loaderError =
                        payload instanceof LMCardLinkedLoaderError ? (LMCardLinkedLoaderError) payload :
                                null;
            }
            if (loaderError != null) {
                errorType = (LMCardLinkedDeleteUserCardLoader.ErrorType) loaderError.getErrorObject();
            }
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": error=" + errorType);

            if (mDeleteUserCardLoader != null) {
                mDeleteUserCardLoader.setListener(null);
                mDeleteUserCardLoader = null;
            }

            LFCardLinkedCardModel deletedCard = null;

            Object context = loader.getLoaderContext();
            DeleteUserCardLoaderContext loaderContext;
            if (context instanceof DeleteUserCardLoaderContext) {
                loaderContext = (DeleteUserCardLoaderContext) context;
            } else {
                loaderContext = null;
            }
            if (loaderContext != null) {
                deletedCard = loaderContext.userCard;
            }
            Map<String, Object> eventData = getEventData(EVENT_DATA_KEY_CREDIT_CARD, deletedCard);

            // With no error type, no error key is added, and subscribers receive only the card and
            // any server message.
            if (errorType != null) {
                switch (errorType) {
                    // These three types mean the card is not usable. The cache is cleared as for a
                    // successful delete, and INVALID_CARD is reported.
                    case RESOURCE_NOT_FOUND:
                    case MISSING_CREDIT_CARD_TOKENID_AND_NUMBER:
                    case INVALID_TOKEN: {
                        //Card isn't valid, delete the card if it exists
                        //Allow error to propagate to call sites
                        boolean dataChanged = clearCachedData();
                        if (dataChanged) {
                            //Its ok to override since user deleting the card doesn't change their session
                            eventData.put(EVENT_DATA_KEY_DATA_CHANGED,
                                    EVENT_DATA_USER_CARDS_CHANGED | EVENT_DATA_OFFERS_CHANGED | EVENT_DATA_REDEEMED_OFFERS_CHANGED);
                        }
                        else {
                            LFLog.assertFail("LFCardLinked",
                                    LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                        }
                        // since no card exists, these all equate to invalid card
                        eventData.put(EVENT_DATA_KEY_DELETE_USER_CARD_ERROR, DeleteUserCardError.INVALID_CARD);
                        break;
                    }
                    // These two are reported as GENERAL_ERROR without touching the cache.
                    case YUB_MESSAGE_SIGNATURE_MISMATCH:
                    case INVALID_PUBLISHER_ID: {
                        // internal parameter combination should not cause a mismatch
                        // Allow error to propagate to call sites
                        eventData.put(EVENT_DATA_KEY_DELETE_USER_CARD_ERROR,
                                DeleteUserCardError.GENERAL_ERROR);
                        break;
                    }
                    case UNKNOWN: {
                        eventData.put(EVENT_DATA_KEY_DELETE_USER_CARD_ERROR,
                                DeleteUserCardError.UNKNOWN_ERROR);
                        break;
                    }
                    // Any type not listed asserts and is reported as UNKNOWN_ERROR.
                    default:
                        LFLog.assertFail("LFCardLinked",
                                "Unhandled enum: " + errorType);
                        eventData.put(EVENT_DATA_KEY_DELETE_USER_CARD_ERROR,
                                DeleteUserCardError.UNKNOWN_ERROR);
                        break;
                }
            }

            addServerErrorMessageToEvent(loaderError, eventData);

            mEventManager.post(EVENT_USER_CARD_DELETE_FAILED, eventData);
        }
    }

    protected class LoadUserCardsListener
            implements LFLoader.LFLoaderListener<List<LFCardLinkedCardModel>> {

        @Override
        public void onLoaderSuccess(LFLoader<List<LFCardLinkedCardModel>> loader,
                                    List<LFCardLinkedCardModel> result) {
            // A null result counts as zero cards.
            int cardCount = result == null ? 0 : result.size();
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": count=" + cardCount);

            mUserCardsLoader.setListener(null);
            mUserCardsLoader = null;

            Object context = loader.getLoaderContext();
            LMCardLinkedUserInfo userInfo = null;
            LFUserAccountModel userAccount = null;
            if (context instanceof LMCardLinkedUserInfo) {
                userInfo = (LMCardLinkedUserInfo) context;
                userAccount = userInfo.getUserAccount();
            }

            if (hasSessionChanged(userInfo)) {
                LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_LOAD_USER_CARDS_ERROR,
                        LoadUserCardsError.SESSION_CHANGED);
                mEventManager.post(EVENT_USER_CARDS_LOAD_FAILED, eventData);
            } else {
                int eventDataChangedFlags = 0;

                // The cache must be read before replacePersistedUserCards below, because the
                // comparison is against the cards stored by the previous load.
                UserCardData cachedData = retrieveCachedUserCards();
                List<LFCardLinkedCardModel> cachedCards = cachedData != null ? cachedData.userCards : null;
                // Two lists that are each null or empty count as a match. Otherwise the lists must
                // hold the same elements with the same counts, in any order. Example: cached [A,
                // B] and result [B, A] keep the offer caches, while cached [A] and result [A, B]
                // clear them.
                boolean cardsMatch = (CollectionUtils.isEmpty(cachedCards) && CollectionUtils.isEmpty(result)) ||
                        (cachedCards != null && result != null &&
                                CollectionUtils.isEqualCollection(cachedCards, result));
                if (!cardsMatch) {
                    // Cards changed, clear out cached offers
                    boolean dataChanged = mDatabaseHelper.clearPersistedOfferData();
                    if (dataChanged) {
                        eventDataChangedFlags |= EVENT_DATA_REDEEMED_OFFERS_CHANGED |
                                EVENT_DATA_OFFERS_CHANGED;
                    } else {
                        LFLog.assertFail("LFCardLinked",
                                LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                    }
                }

                // Cards are replaced on every successful load, whether or not they matched. The
                // user id is saved only when the write reports a change. An account with no user
                // account model saves "", which the id checks treat as no saved user.
                boolean dataChanged = mDatabaseHelper.replacePersistedUserCards(result);
                if (dataChanged) {
                    persistUserIdForCachedData(userAccount != null ? userAccount.getUserId() :
                            "");
                    eventDataChangedFlags |= EVENT_DATA_USER_CARDS_CHANGED;
                } else {
                    LFLog.assertFail("LFCardLinked", LOG_MESSAGE_PERSIST_DATA_FAILED);
                }

                // The session's card count follows the server result, and is 0 for a null result.
                mCardLinkedUserInfo.setNumberCards(cardCount);

                UserCardData userCardData = new UserCardData(result, mDatabaseHelper.getLastUserCardsDatabaseWrite(), userAccount);
                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_USER_CARD_DATA, userCardData);
                // DATA_CHANGED is always present in this event, possibly as 0 when neither write
                // reported a change. Several other events leave the key out when nothing changed.
                eventData.put(EVENT_DATA_KEY_DATA_CHANGED, eventDataChangedFlags);
                mEventManager.post(EVENT_USER_CARDS_LOADED, eventData);
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFCardLinkedCardModel>> loader,
                                    LFError error) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            mUserCardsLoader.setListener(null);
            mUserCardsLoader = null;

            int statusCode = getLoaderResponseHttpStatusCode(loader.getResponse());

            // A 404 while no card linked account exists yet is reported as EVENT_USER_CARDS_LOADED
            // with null event data, not as a failure. The account-created flag is set through
            // updateCardLinkedStatus from onFederatorCreatedUser. A missing response yields -1,
            // which never equals 404, so it always takes the failure branch.
            if (mCardLinkedUserInfo != null && !mCardLinkedUserInfo.isCardLinkedAccountCreated() &&
                    statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // No card linked account exists yet, report the load without cards
                mEventManager.post(EVENT_USER_CARDS_LOADED, null);
            }
            else {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_LOAD_USER_CARDS_ERROR, LoadUserCardsError.UNKNOWN_ERROR);

                mEventManager.post(EVENT_USER_CARDS_LOAD_FAILED, eventData);
            }
        }
    }

    /**
     * Listener used to process the result of attempting to establish a CLO account session.
     */
    protected class EstablishSessionListener
            implements LFLoader.LFLoaderListener<LMCardLinkedUserLoginLoader.LMCardLinkedUserLoginLoaderResult> {

        @Override
        public void onLoaderSuccess(LFLoader<LMCardLinkedUserLoginLoader.LMCardLinkedUserLoginLoaderResult> loader,
                                    LMCardLinkedUserLoginLoader.LMCardLinkedUserLoginLoaderResult result) {

            LMCardLinkedUserInfo userInfo = result != null ? result.userInfo : null;
            LFUserAccountModel userAccount = userInfo != null ? userInfo.getUserAccount() : null;

            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName());

            mLoginLoader.setListener(null);
            mLoginLoader = null;

            // Check to see if data should be cleared out in case the CLO account of the newly
            // signed in user is different.
            Map<String, Object> eventData = new HashMap<>();
            // An empty saved id means the cache is tied to no user, so nothing is cleared. Only a
            // non-empty id that differs from the new account's user id wipes the cache.
            String lastKnownUserId = getPersistedUserIdForCachedData();
            if (!TextUtils.isEmpty(lastKnownUserId) &&
                    !TextUtils.equals(lastKnownUserId, userAccount.getUserId())) {
                boolean dataChanged = clearCachedData(); // Previously cached data needs to be cleared
                if (dataChanged) {
                    eventData.put(EVENT_DATA_KEY_DATA_CHANGED,
                            EVENT_DATA_USER_CARDS_CHANGED | EVENT_DATA_OFFERS_CHANGED | EVENT_DATA_REDEEMED_OFFERS_CHANGED);
                }
                else {
                    LFLog.assertFail("LFCardLinked",
                            LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                }
            }

            eventData.put(EVENT_DATA_KEY_USER_ACCOUNT, userAccount);

            // The session is assigned only after clearCachedData has run, so its card count reset
            // cannot touch the new session. It is assigned before EVENT_SESSION_ESTABLISHED is
            // posted, so subscribers already see isSessionEstablished() return true.
            mCardLinkedUserInfo = userInfo;

            mEventManager.post(EVENT_SESSION_ESTABLISHED, eventData);
        }

        @Override
        public void onLoaderFailure(LFLoader<LMCardLinkedUserLoginLoader.LMCardLinkedUserLoginLoaderResult> loader,
                                    LFError error) {
            LMCardLinkedUserLoginLoader.LoginErrorStatus status = null;

            LMCardLinkedLoaderError loaderError = null;
            if (error != null) {
                Object payload = error.getPayload();
                loaderError =
                        payload instanceof LMCardLinkedLoaderError ? (LMCardLinkedLoaderError) payload :
                                null;
            }
            if (loaderError != null) {
                status = (LMCardLinkedUserLoginLoader.LoginErrorStatus) loaderError.getErrorObject();
            }
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": status=" + status);

            // Any failed login drops the current session, even one that was set before this
            // request.
            mCardLinkedUserInfo = null; // Reset user info

            if (mLoginLoader != null) {
                mLoginLoader.setListener(null);
                mLoginLoader = null;
            }

            // Setup event data for failure event
            Map<String, Object> eventData = new HashMap<>();
            if (status != null) {
                switch (status) {
                    case INCORRECT_PASSWORD: {
                        eventData.put(EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR,
                                EstablishSessionError.INCORRECT_PASSWORD);
                        break;
                    }
                    case USER_NOT_FOUND: {
                        eventData.put(EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR,
                                EstablishSessionError.USER_NOT_FOUND);
                        break;
                    }
                    case LOGIN_FAILED: {
                        eventData.put(EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR,
                                EstablishSessionError.LOGIN_FAILED);
                        break;
                    }
                    default: {
                        eventData.put(EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR,
                                EstablishSessionError.UNKNOWN);
                        break;
                    }
                }

                eventData.put(EVENT_DATA_KEY_ERROR, error);
            } else {
                // When no loader status is available, the error key carries
                // EstablishSessionError.UNKNOWN and EVENT_DATA_KEY_ESTABLISH_SESSION_ERROR is not
                // set. When a status is available, the error key carries the LFError itself.
                eventData.put(EVENT_DATA_KEY_ERROR, EstablishSessionError.UNKNOWN);
            }

            addServerErrorMessageToEvent(loaderError, eventData);

            mEventManager.post(EVENT_ESTABLISH_SESSION_FAILED, eventData);

            // Log user out so that they have to sign in again before establishing a new cart session.
            if (status == LMCardLinkedUserLoginLoader.LoginErrorStatus.INCORRECT_PASSWORD) {
                mAccountManager.logout();
            }
        }
    }

    /**
     * Listener used to process the result of attempting to activate an offer.
     */
    protected class ActivateOfferListener implements LFLoader.LFLoaderListener<Boolean> {

        @Override
        public void onLoaderSuccess(LFLoader<Boolean> loader, Boolean result) {

            LFCardLinkedOfferModel offer = null;
            LMCardLinkedUserInfo userInfo = null;

            Object context = loader.getLoaderContext();
            if (context instanceof ActivateOfferLoaderContext) {
                ActivateOfferLoaderContext loaderContext = (ActivateOfferLoaderContext) context;
                offer = loaderContext.offer;
                userInfo = loaderContext.userInfo;
            }

            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": offerId=" + (offer != null ? offer.getOfferId() : "null"));

            // The loader field is cleared before any event is posted, so isLoaderInProgress is
            // false and a subscriber may call activateOffer again from its handler. The null check
            // is needed because onLoaderFailure can re-enter this method after it has already
            // cleared the field.
            if (mActivateOffersLoader != null) {
                mActivateOffersLoader.setListener(null);
                mActivateOffersLoader = null;
            }

            // A null or false result, or a context with no offer, becomes a synthesized UNKNOWN
            // loader error. That error goes through onLoaderFailure, so callers receive
            // EVENT_OFFER_ACTIVATE_FAILED rather than a silent drop.
            if (result == null || result == Boolean.FALSE || offer == null) {
                LMCardLinkedLoaderError error =
                        new LMCardLinkedLoaderError(0, null,
                                LMCardLinkedActivateOfferLoader.ErrorType.UNKNOWN);
                onLoaderFailure(loader, new LFError(error));
            }
            else {
                if (hasSessionChanged(userInfo)) {
                    LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put(EVENT_DATA_KEY_ACTIVATE_OFFER_ERROR,
                            ActivateOfferError.SESSION_CHANGED);
                    mEventManager.post(EVENT_OFFER_ACTIVATE_FAILED, eventData);
                } else {
                    int eventDataChangedFlags = 0;

                    // Mark the offer as activated and persist its new state
                    offer.setOfferState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
                    boolean dataChanged = mDatabaseHelper.updatePersistedOfferState(offer);
                    if (dataChanged) {
                        eventDataChangedFlags |= EVENT_DATA_OFFERS_CHANGED;
                    } else {
                        // When the single cached row cannot be updated, all available and active
                        // offers are dropped so no stale state stays cached.
                        // EVENT_DATA_OFFERS_CHANGED is still reported, because the cache changed
                        // either way.
                        LFLog.v("LFCardLinked", LOG_MESSAGE_PERSIST_DATA_FAILED);
                        //If update fails, just clear out available and active offers
                        dataChanged = mDatabaseHelper.clearPersistedAvailableAndActiveOfferData();
                        if (dataChanged) {
                            eventDataChangedFlags |= EVENT_DATA_OFFERS_CHANGED;
                        } else {
                            LFLog.assertFail("LFCardLinked",
                                    LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                        }
                    }

                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put(EVENT_DATA_KEY_OFFER_MODEL, offer);
                    if (eventDataChangedFlags != 0) {
                        eventData.put(EVENT_DATA_KEY_DATA_CHANGED, eventDataChangedFlags);
                    }
                    mEventManager.post(EVENT_OFFER_ACTIVATED, eventData);
                }
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<Boolean> loader, LFError error) {
            LFCardLinkedOfferModel offer = null;

            Object context = loader.getLoaderContext();
            ActivateOfferLoaderContext loaderContext = null;
            if (context instanceof ActivateOfferLoaderContext) {
                loaderContext = (ActivateOfferLoaderContext) context;
            }
            if (loaderContext != null) {
                offer = loaderContext.offer;
            }

            LMCardLinkedActivateOfferLoader.ErrorType errorType = null;

            LMCardLinkedLoaderError loaderError = null;
            if (error != null) {
                Object payload = error.getPayload();
                loaderError =
                        payload instanceof LMCardLinkedLoaderError ? (LMCardLinkedLoaderError) payload :
                                null;
            }
            if (loaderError != null) {
                errorType = (LMCardLinkedActivateOfferLoader.ErrorType) loaderError.getErrorObject();
            }

            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": offerId=" +
                            (offer != null ? offer.getOfferId() : null)
                            + ", error=" + errorType);

            if (mActivateOffersLoader != null) {
                mActivateOffersLoader.setListener(null);
                mActivateOffersLoader = null;
            }

            ActivateOfferError mappedError = mapActivateOfferLoaderError(errorType);

            Map<String, Object> eventData = getEventData(EVENT_DATA_KEY_OFFER_MODEL, offer);

            boolean dataChanged = false;

            switch (mappedError) {
                case NO_CARD: {
                    // User has no card, clear out entire cache
                    dataChanged = clearCachedData();
                    if (dataChanged) {
                        eventData.put(EVENT_DATA_KEY_DATA_CHANGED,
                                EVENT_DATA_USER_CARDS_CHANGED | EVENT_DATA_OFFERS_CHANGED | EVENT_DATA_REDEEMED_OFFERS_CHANGED);
                    } else {
                        LFLog.assertFail("LFCardLinked",
                                LOG_MESSAGE_CLEAR_CACHED_DATA_FAILED);
                    }
                    break;
                }
                // OFFER_ON_CARD is handled as a successful activation. onLoaderSuccess(loader,
                // true) marks and persists the offer and posts EVENT_OFFER_ACTIVATED, and the
                // return keeps the failure event from also being posted. This cannot loop: the
                // success path only calls back here with an UNKNOWN error, and that maps to
                // ActivateOfferError.UNKNOWN, not OFFER_ON_CARD.
                case OFFER_ON_CARD: {
                    // Just set offer state and return success
                    onLoaderSuccess(loader, true);
                    return;
                }
                case OFFER_EXPIRED:
                case OFFER_NOT_LIVE:
                case INVALID_OFFER_ID: {
                    // Remove offer out of local cache
                    dataChanged = mDatabaseHelper.removePersistedOffer(offer);
                    if (dataChanged) {
                        eventData.put(EVENT_DATA_KEY_DATA_CHANGED, EVENT_DATA_OFFERS_CHANGED);
                    } else {
                        LFLog.assertFail("LFCardLinked", "Unable to remove persisted offer");
                    }
                    break;
                }
                default:
                    break;
            }

            eventData.put(EVENT_DATA_KEY_ACTIVATE_OFFER_ERROR, mappedError);

            addServerErrorMessageToEvent(loaderError, eventData);
            mEventManager.post(EVENT_OFFER_ACTIVATE_FAILED, eventData);
        }
    }

    /**
     * Listener used to process the result of attempting to load redeemed offers.
     */
    protected class LoadRedeemedOffersListener
            implements LFLoader.LFLoaderListener<List<LFCardLinkedOfferModel>> {

        @Override
        public void onLoaderSuccess(LFLoader<List<LFCardLinkedOfferModel>> loader,
                                    List<LFCardLinkedOfferModel> result) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": count=" +
                            (result != null ? result.size() : "0"));

            mOfferHistoryLoader.setListener(null);
            mOfferHistoryLoader = null;

            Object context = loader.getLoaderContext();
            LMCardLinkedUserInfo userInfo = null;
            LFUserAccountModel userAccount = null;
            if (context instanceof LMCardLinkedUserInfo) {
                userInfo = (LMCardLinkedUserInfo) context;
                userAccount = userInfo.getUserAccount();
            }

            if (hasSessionChanged(userInfo)) {
                LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_LOAD_REDEEMED_OFFERS_ERROR,
                        LoadRedeemedOffersError.SESSION_CHANGED);
                mEventManager.post(EVENT_REDEEMED_OFFERS_LOAD_FAILED, eventData);
            } else {
                Map<String, Object> eventData = new HashMap<>();

                // The history cache is replaced on every successful load. The user id is saved
                // only when the write reports a change.
                boolean dataChanged = mDatabaseHelper.replacePersistedHistoryOffers(result);
                if (dataChanged) {
                    persistUserIdForCachedData(userAccount != null ? userAccount.getUserId() :
                            "");
                    // Only the redeemed flag is reported here, because the available-offers cache
                    // is untouched.
                    eventData.put(EVENT_DATA_KEY_DATA_CHANGED, EVENT_DATA_REDEEMED_OFFERS_CHANGED);
                } else {
                    LFLog.assertFail("LFCardLinked", LOG_MESSAGE_PERSIST_DATA_FAILED);
                }

                OfferData offerData = new OfferData(result, mDatabaseHelper.getLastPersistedHistoryOffersDBWrite());
                eventData.put(EVENT_DATA_KEY_OFFER_DATA, offerData);
                mEventManager.post(EVENT_REDEEMED_OFFERS_LOADED, eventData);
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFCardLinkedOfferModel>> loader,
                                    LFError error) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            mOfferHistoryLoader.setListener(null);
            mOfferHistoryLoader = null;

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EVENT_DATA_KEY_LOAD_REDEEMED_OFFERS_ERROR, LoadRedeemedOffersError.UNKNOWN_ERROR);

            mEventManager.post(EVENT_REDEEMED_OFFERS_LOAD_FAILED, eventData);
        }
    }

    /**
     * Listener used to process the result of attempting to load offers.
     */
    protected class LoadOffersListener
            implements LFLoader.LFLoaderListener<List<LFCardLinkedOfferModel>> {

        @Override
        public void onLoaderSuccess(LFLoader<List<LFCardLinkedOfferModel>> loader,
                                    List<LFCardLinkedOfferModel> result) {
            Object context = loader.getLoaderContext();
            LMCardLinkedUserInfo userInfo = null;
            LFUserAccountModel userAccount = null;
            if (context instanceof LMCardLinkedUserInfo) {
                userInfo = (LMCardLinkedUserInfo) context;
                userAccount = userInfo.getUserAccount();
            }

            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    getClass().getSimpleName() + "." + LFReflectionUtils.getCallingMethodName()
                            + ": forUser=" + (userInfo != null) +
                            ", count=" + (result != null ? result.size() : "0"));

            // One listener class serves both offer loaders, so identity decides which field to
            // clear.
            if (loader == mUserPublishedOffersLoader) {
                mUserPublishedOffersLoader.setListener(null);
                mUserPublishedOffersLoader = null;
            }

            if (loader == mAvailableOffersLoader) {
                mAvailableOffersLoader.setListener(null);
                mAvailableOffersLoader = null;
            }

            // The available-offers loader has no context, so its userInfo is null. A result for it
            // counts as a changed session if a session was established meanwhile.
            if (hasSessionChanged(userInfo)) {
                LFLog.e("LFCardLinked", LOG_MESSAGE_INVALID_SESSION);

                Map<String, Object> eventData = new HashMap<>();
                eventData.put(EVENT_DATA_KEY_LOAD_OFFERS_ERROR, LoadOffersError.SESSION_CHANGED);
                mEventManager.post(EVENT_OFFERS_LOAD_FAILED, eventData);
            } else {
                Map<String, Object> eventData = new HashMap<>();

                // Both paths write the same offers cache. Available offers save "" as the user id,
                // because they have no account.
                boolean dataChanged = mDatabaseHelper.replacePersistedOffers(result);
                if (dataChanged) {
                    persistUserIdForCachedData(userAccount != null ? userAccount.getUserId() :
                            "");
                    eventData.put(EVENT_DATA_KEY_DATA_CHANGED, EVENT_DATA_OFFERS_CHANGED);
                } else {
                    LFLog.assertFail("LFCardLinked", LOG_MESSAGE_PERSIST_DATA_FAILED);
                }

                OfferData offerData = new OfferData(result, mDatabaseHelper.getLastPersistedOffersDBWrite());
                eventData.put(EVENT_DATA_KEY_OFFER_DATA, offerData);
                mEventManager.post(EVENT_OFFERS_LOADED, eventData);
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<List<LFCardLinkedOfferModel>> loader,
                                    LFError error) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            // The failure handler clears whichever offer loader fields are set.
            if (mUserPublishedOffersLoader != null) {
                mUserPublishedOffersLoader.setListener(null);
                mUserPublishedOffersLoader = null;
            }

            if (mAvailableOffersLoader != null) {
                mAvailableOffersLoader.setListener(null);
                mAvailableOffersLoader = null;
            }

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EVENT_DATA_KEY_LOAD_OFFERS_ERROR, LoadOffersError.UNKNOWN_ERROR);

            mEventManager.post(EVENT_OFFERS_LOAD_FAILED, eventData);
        }
    }

    /**
     * Event listener used to determine if a different CLO user has logged in or registered an
     * account.
     */
    protected class AccountLoginEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            // This event handler runs for login and registration alike.
            if (hasAccountUserChanged()) {
                // Another user's account signed in, clear out all data and logged in session
                clearSession();
            }
        }
    }

    /**
     * Event listener used to clear out all CLO user data when a logged in user logs out of their account.
     */
    protected class AccountLogOutEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            if (LFLog.isLogging(Log.VERBOSE)) LFLog.v("LFCardLinked",
                    LFReflectionUtils.getQualifiedCallingMethodName(this));

            clearSession();
        }
    }

    /**
     * Updates the card linked user info version of TOS to be the latest version available.
     */
    protected void updateUserInfoWithLatestTOSAccepted() {
        // With no session this does nothing. Afterwards the TOS version equals the latest version
        // and the major flag is false, so neither TOS update check fires.
        if (mCardLinkedUserInfo != null) {
            // Set TOS to be the latest value
            mCardLinkedUserInfo.setTosVersion(mCardLinkedUserInfo.getLatestTosVersion());
            //Set the TOS is not major
            mCardLinkedUserInfo.setIsMajorTosVersion(false);
        }
    }

    /**
     * Clear all persisted CLO data and the last known user id it belongs to.
     *
     * @return true if successful, false otherwise.
     */
    protected boolean clearCachedData() {
        boolean cleared = false;
        // The saved user id and the card count are reset only after the persisted data has
        // cleared. On failure everything is left as it was, and false is returned.
        boolean dataCleared = mDatabaseHelper.clearPersistedData();
        if (dataCleared) {
            // Successfully cleared persisted cache
            cleared = true;
            // Remove last know valid CLO account user from app settings
            persistUserIdForCachedData("");
            if (mCardLinkedUserInfo != null) {
                // Reset the number of cards
                mCardLinkedUserInfo.setNumberCards(0);
            }
        }

        return cleared;
    }

    /**
     * Check if the provide loader is currently in progress.
     *
     * @param loader loader to check.
     * @return true if the loader is in progress.
     */
    protected boolean isLoaderInProgress(LFLoader loader) {
        return loader != null && loader.isFetching();
    }

    /**
     * Check if the provide federator is currently in progress.
     *
     * @param federator federator to check.
     * @return true if the federator is in progress.
     */
    protected boolean isAddCardFederatorInProgress(LMCardLinkedAddCardFederator federator) {
        return federator != null && federator.isAddingCard();
    }

    /**
     * Determine if the logged in account user has changed.
     *
     * @return true if the user is associated with a different account than when the app
     * previously ran.
     */
    protected boolean hasAccountUserChanged() {
        // This reports a change only when a saved user id exists and either no account user is
        // present or the account user's id differs. When there is no saved id the result is always
        // false, so the first login after a cache clear never counts as a change.
        boolean hasAccountUserSessionChanged = false;

        LFUserAccountModel userModel = mAccountManager.getUserAccountModel();
        String savedUserId = getPersistedUserIdForCachedData();
        boolean hasUserModel = userModel == null;
        boolean hasSavedId = TextUtils.isEmpty(savedUserId);
        // This branch is entered only when both an account model and a non-empty saved id exist.
        if (!hasUserModel && !hasSavedId) {
            // Both exist, check to see if they are the same
            hasAccountUserSessionChanged = !TextUtils.equals(savedUserId, userModel.getUserId());
            if (hasAccountUserSessionChanged && LFLog.isLogging(Log.VERBOSE)) {
                LFLog.v("LFCardLinked",
                        LFReflectionUtils.getQualifiedCallingMethodName(this) + ": TRUE, lastUser=" +
                                savedUserId + ", accountUser=" + userModel.getUserId());
            }
        }
        else if (!TextUtils.isEmpty(savedUserId)) {
            // Saved user exists but no current account user exists
            // Should clear caches just in case
            hasAccountUserSessionChanged = true;
        }

        return hasAccountUserSessionChanged;
    }

    /**
     * Creates database helper for retrieving and persisting CLO user data.
     *
     * @param databaseStorageManager used to interface with the database.
     * @return database helper.
     */
    protected LMCardLinkedOfferManagerDatabaseHelper createDatabaseHelper(
            LMDatabaseStorageManager databaseStorageManager) {
        return new LMCardLinkedOfferManagerDatabaseHelper(databaseStorageManager);
    }

    /**
     * Update the number of cards tracked by the current session if a logged in CLO account user
     * exists.
     *
     * @param numberCards cards to be set for the current user model.
     * @return true if successful.
     */
    private boolean setUserCardCount(int numberCards) {
        // The count changes only while a session exists, and the return value says whether it was
        // set.
        boolean successful = false;
        if (isSessionEstablished()) {
            mCardLinkedUserInfo.setNumberCards(numberCards);
            successful = true;
        }
        return successful;
    }

    /**
     * Creates base event data object for a key and data.
     *
     * @param eventDataKey description for the data type that is being stored.
     * @param data the actual data.
     * @return event data object, if data is null, a valid object is returned but it's empty.
     */
    private Map<String, Object> getEventData(String eventDataKey, Object data) {
        // A null value leaves the key absent instead of mapping it to null.
        Map<String, Object> eventData = new HashMap<>();
        if (data != null) {
            eventData.put(eventDataKey, data);
        }
        return eventData;
    }

    /**
     * Updates whether the current CLO user has a card linked account.
     *
     * @param hasCard true if the current user has a card linked account.
     */
    protected void updateCardLinkedStatus(boolean hasCard) {
        if (mCardLinkedUserInfo != null) {
            mCardLinkedUserInfo.setCardLinkedAccountCreated(hasCard);
        }
    }

    /**
     * @return the last known account user id that the current cache is associated with.
     */
    protected String getPersistedUserIdForCachedData() {
        // The value is "" after clearCachedData, which the callers treat as no cache owner.
        return mAppSettingsManager
                .getStringValueForKey(SETTING_LAST_KNOWN_USER_ID);
    }

    /**
     * Update the last known valid user id, which is generally updated after cache is overwritten
     * with new web service response data.
     *
     * @param userId the corresponding user id for the data currently stored in cache.
     */
    protected void persistUserIdForCachedData(String userId) {
        // This is written whenever a cache write reports a change, and set to "" when the cache is
        // cleared.
        mAppSettingsManager.setValueForKey(SETTING_LAST_KNOWN_USER_ID, userId);
    }

    /**
     * Activate offer loader error to card linked offer manager error type mapper.
     *
     * @param errorType - error type from the loader layer.
     * @return mapped ActivateOfferError for the provided LMCardLinkedActivateOfferLoader.ErrorType.
     */
    protected ActivateOfferError mapActivateOfferLoaderError(
            LMCardLinkedActivateOfferLoader.ErrorType errorType) {
        ActivateOfferError mappedError;

        // This never returns null. onLoaderFailure switches on the result, and a switch on a null
        // enum throws.
        if (errorType == null) {
            mappedError = ActivateOfferError.UNKNOWN;
        }
        else {
            switch (errorType) {
                case SERVER_ERROR:
                    mappedError = ActivateOfferError.SERVER_ERROR;
                    break;
                case CARD_NOT_ELIGIBLE:
                    mappedError = ActivateOfferError.CARD_NOT_ELIGIBLE;
                    break;
                case CARD_REGISTERED_WITH_DIFFERENT_USER:
                    mappedError = ActivateOfferError.CARD_REGISTERED_WITH_DIFFERENT_USER;
                    break;
                case OFFER_ON_CARD:
                    mappedError = ActivateOfferError.OFFER_ON_CARD;
                    break;
                case OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                    mappedError = ActivateOfferError.OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM;
                    break;
                case OFFER_EXPIRED:
                    mappedError = ActivateOfferError.OFFER_EXPIRED;
                    break;
                case USER_HAS_NO_CARD:
                    mappedError = ActivateOfferError.NO_CARD;
                    break;
                // An invalid offer id and an empty offer id report the same error.
                case INVALID_OFFER_ID:
                case EMPTY_OFFER_ID:
                    mappedError = ActivateOfferError.INVALID_OFFER_ID;
                    break;
                case OFFER_NOT_LIVE:
                    mappedError = ActivateOfferError.OFFER_NOT_LIVE;
                    break;
                // These two map to UNKNOWN without asserting. Only types not listed here assert.
                case PUBLISHER_CAMPAIGN_MISMATCH:
                case UNKNOWN:
                    mappedError = ActivateOfferError.UNKNOWN;
                    break;
                default:
                    LFLog.assertFail("LFCardLinked",
                            "Unhandled enum: " + errorType);
                    mappedError = ActivateOfferError.UNKNOWN;
                    break;
            }
        }

        return mappedError;
    }

    /**
     * Add card federator error to card linked offer manager error type mapper.
     *
     * @param err - error type from the federator layer.
     * @return mapped AddUserCardError for the provided LMCardLinkedAddCardFederator.AddCardFederatorError.
     */
    protected AddUserCardError mapAddCardFederatorError(
            LMCardLinkedAddCardFederator.AddCardFederatorError err) {
        AddUserCardError mappedError;

        // A null error or a null reason maps to UNKNOWN.
        if (err == null || err.errorReason == null) {
            // Return unknown error if no reason is provided
            mappedError = AddUserCardError.UNKNOWN;
        }
        else {
            switch (err.errorReason) {
                // These three map to UNKNOWN without asserting here, while
                // getAddCardFederatorErrorReasonMessage asserts on the same three.
                case BAD_REQUEST:
                case RESOURCE_NOT_FOUND:
                case EMPTY_USER_ID:
                    // Should not be hit
                    mappedError = AddUserCardError.UNKNOWN;
                    break;
                case UNABLE_PARSE_RESPONSE:
                case SERVER_ERROR:
                case INVALID_PARAMS:
                case HTTP_FAILURE:
                case MISSING_YUB_TOKENS:
                    mappedError = AddUserCardError.SERVER_ERROR;
                    break;
                case MAX_CARDS_LIMIT_REACHED:
                    mappedError = AddUserCardError.CARD_LIMIT_REACHED;
                    break;
                case INVALID_CREDIT_CARD_NUMBER:
                    mappedError = AddUserCardError.INVALID_CREDIT_CARD_NUMBER;
                    break;
                case INVALID_PHONE_NUMBER:
                    mappedError = AddUserCardError.INVALID_PHONE_NUMBER;
                    break;
                case CARD_LINKED_TO_OTHER_ACCOUNT:
                    mappedError = AddUserCardError.CARD_LINKED_TO_OTHER_ACCOUNT;
                    break;
                case UNKNOWN:
                    mappedError = AddUserCardError.UNKNOWN;
                    break;
                default:
                    // Return unknown in the other cases
                    LFLog.assertFail("LFCardLinked",
                            "Unhandled enum: " + err.errorReason);
                    mappedError = AddUserCardError.UNKNOWN;
                    break;
            }
        }

        return mappedError;
    }

    /**
     * Send CLO event log to the web service in the event that a card cannot be added.
     *
     * @param error - error data to publish for analytics.
     */
    protected void sendCardLinkedEventLog(LMCardLinkedAddCardFederator.AddCardFederatorError error) {
        String message = getAddCardFederatorErrorReasonMessage(error);

        LMCardLinkedEventLogLoader loader = new LMCardLinkedEventLogLoader(mConfigManager,
                mDeviceManager, mApplicationManager);
        // The log is built with the session as it is when the failure is handled.
        boolean dataFormed = loader.formCardLinkedLogEventRequest(mCardLinkedUserInfo, message);
        if (dataFormed) {
            // The log is queued at LOW priority instead of cutting in line, and no listener is
            // attached.
            mNetQueueManager.enqueueForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.LOW);
        }
    }

    /**
     * Error reason to meaningful message for reporting to webservice.
     *
     * @param error - error to parse.
     * @return string for webservices.
     */
    protected String getAddCardFederatorErrorReasonMessage(
            LMCardLinkedAddCardFederator.AddCardFederatorError error) {
        String message;

        // A null error or reason yields "Unknown error." without asserting.
        if (error == null || error.errorReason == null) {
            message = "Unknown error.";
        }
        else {
            switch (error.errorReason) {
                case UNABLE_PARSE_RESPONSE:
                    message = "Unable to parse response.";
                    break;
                case SERVER_ERROR:
                    message = "Server error.";
                    break;
                case INVALID_PARAMS:
                    message = "Invalid params.";
                    break;
                case HTTP_FAILURE:
                    message = "HTTP error response";
                    break;
                case MISSING_YUB_TOKENS:
                    message = "Missing YUB tokens.";
                    break;
                case MAX_CARDS_LIMIT_REACHED:
                    message = "Max card limit reached.";
                    break;
                case INVALID_CREDIT_CARD_NUMBER:
                    message = "Invalid Credit Card.";
                    break;
                case CARD_LINKED_TO_OTHER_ACCOUNT:
                    message = "Card linked to another account.";
                    break;
                case UNKNOWN:
                    message = "Unknown error.";
                    break;
                // These reasons share the default branch, so each one asserts as well as returning
                // "Unknown error.".
                case BAD_REQUEST:
                case EMPTY_USER_ID:
                case RESOURCE_NOT_FOUND:
                default:
                    message = "Unknown error.";
                    LFLog.assertFail("LFCardLinked",
                            "Unhandled enum: " + error.errorReason);
                    break;
            }
        }

        return message;
    }

    /**
     * null-checked retrieval of http status code from a loader response.
     *
     * @param response - http url response object returned by the loader.
     * @return the http status code.
     */
    protected int getLoaderResponseHttpStatusCode(LFHttpUrlResponse response) {
        // -1 stands for no response and never equals a real HTTP status code.
        return response == null ? -1 : response.getResponseCode();
    }

    /**
     * Given a card linked error, insert the error message into the map of event data if the error
     * message was provided by the CLO web service.
     *
     * @param error - card linked loader error encountered by the receipt of the previous network
     *              request.
     * @param eventData - data map to insert the error message information.
     */
    protected void addServerErrorMessageToEvent(LMCardLinkedLoaderError error,
                                                Map<String, Object> eventData) {
        // A null error or map is ignored, and an empty message is not added.
        if (error != null && eventData != null) {
            String errorMessage = error.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                eventData.put(EVENT_DATA_KEY_ERROR_MESSAGE, errorMessage);
            }
        }
    }

    /**
     * Compare a card linked user info object for user id parity, will return true if both user info
     * objects have user models that contain the same user id and will also return true if both user
     * info objects are null.
     *
     * @param userInfo1 - first object to compare.
     * @param userInfo2 - second object to compare.
     * @return true if the user id's match, false otherwise.
     */
    protected boolean isUserIdEqual(LMCardLinkedUserInfo userInfo1,
                                    LMCardLinkedUserInfo userInfo2) {
        // Only user ids are compared, and a null at either level on both sides counts as equal.
        // Unlike hasSessionChanged, no other field of the user info affects the result.
        boolean userIdEqual = true;
        if (userInfo1 == null && userInfo2 == null) {
            userIdEqual = true;
        }
        else if (userInfo1 == null || userInfo2 == null) {
            // One is null
            userIdEqual = false;
        }
        else {
            LFUserAccountModel user1 = userInfo1.getUserAccount();
            LFUserAccountModel user2 = userInfo2.getUserAccount();
            if (user1 == null && user2 == null) {
                userIdEqual = true;
            }
            else if (user1 == null || user2 == null) {
                // One is null
                userIdEqual = false;
            }
            else {
                // Both exist, compare user ids
                userIdEqual = TextUtils.equals(user1.getUserId(), user2.getUserId());
            }
        }

        return userIdEqual;
    }

    /**
     * Container used to associate the user account context for a user task.
     */
    protected static class ActivateOfferLoaderContext {
        /**
         * The offer and session are captured when the request is made, and ActivateOfferListener
         * reads both back to check the session and update the offer.
         */
        final LFCardLinkedOfferModel offer;
        final LMCardLinkedUserInfo userInfo;

        public ActivateOfferLoaderContext(LFCardLinkedOfferModel offer,
                                          LMCardLinkedUserInfo userInfo) {
            this.offer = offer;
            this.userInfo = userInfo;
        }
    }

    /**
     * Container used to associate the user account context for a user task.
     */
    protected static class DeleteUserCardLoaderContext {
        /**
         * The card and session are captured when the request is made, and DeleteUserCardListener
         * reads them back for the event data and the session check.
         */
        final LFCardLinkedCardModel userCard;
        final LMCardLinkedUserInfo userInfo;

        public DeleteUserCardLoaderContext(LFCardLinkedCardModel userCard,
                                           LMCardLinkedUserInfo userInfo) {
            this.userCard = userCard;
            this.userInfo = userInfo;
        }
    }

    /**
     * Container used to associate the user account context for a user task.
     */
    protected static class EstablishSessionLoaderContext {
        /**
         * The credentials are kept while the login is pending, and establishSession compares them
         * to decide whether to join it.
         */
        final String email;
        final String password;

        public EstablishSessionLoaderContext(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * Container used to associate the user account context for a user task.
     */
    protected static class UpdateUserAcceptedTOSLoaderContext {
        /**
         * This records the session at request time.
         */
        final LMCardLinkedUserInfo userInfo;

        public UpdateUserAcceptedTOSLoaderContext(LMCardLinkedUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Settings saved key for tracking the last user id that the static cache corresponds to.
     */
    protected static final String SETTING_LAST_KNOWN_USER_ID
            = "LMCardLinkedOfferManager.setting.SavedLastKnownUserId";
}
