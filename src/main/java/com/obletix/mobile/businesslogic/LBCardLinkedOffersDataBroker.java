package com.obletix.mobile.businesslogic;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedNotificationType;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Data broker for getting CardLinked data
 */

public class LBCardLinkedOffersDataBroker {

    /**
     * Bundles what the inform helpers hand to the listener: an error message that is null on
     * success paths, and a payload whose type depends on the event, such as OfferData for offer
     * loads, an offer model for activation, a card model for add or delete, UserCardData for card
     * loads, or null for session and TOS events.
     */
    public static class ListenerPayload {
        /**
         * Null on the success handlers; on failure it is the message read from the event payload,
         * which may itself be null.
         */
        public final String errorMessage;
        /**
         * Typed as Object because the same holder carries offer data, offer models, card models or
         * card data; receivers cast according to the reason they are given.
         */
        public final Object payload;
        public ListenerPayload(final String errorMessage, final Object payload) {
            this.errorMessage = errorMessage;
            this.payload = payload;
        }
    }

    /**
     * Receives every notification the broker produces; only one instance is held at a time, in
     * mListener, and each callback runs inside the event handler that triggered it, after the
     * matching in-progress flag has already been cleared.
     */
    public interface LBCardLinkedOffersDataBrokerListener {
        /**
         * Called when the event payload's changed-data entry has the offers bit set, whether the
         * triggering request succeeded or failed; the reason tells which request it was.
         */
        void onOffersChanged(LBCardLinkedOffersDataBroker broker,
                             LBCardLinkedOffersReason reason,
                             ListenerPayload payload);
        /**
         * Counterpart of onOffersChanged, sent when the offers bit is clear or the payload has no
         * changed-data entry, so the listener still learns that the request finished.
         */
        void onOffersNotChanged(LBCardLinkedOffersDataBroker broker,
                                LBCardLinkedOffersReason reason,
                                ListenerPayload payload);

        /**
         * Same changed or not-changed split as the offers pair, but driven by the redeemed-offers
         * bit of the changed-data entry.
         */
        void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker broker,
                                     LBCardLinkedOffersReason reason,
                                     ListenerPayload payload);
        void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker broker,
                                        LBCardLinkedOffersReason reason,
                                        ListenerPayload payload);

        /**
         * Driven by the user-cards bit; sent by activation, session, add card, delete card and
         * card load handlers, with the card model, card data or null as payload.
         */
        void onUserCardChanged(LBCardLinkedOffersDataBroker broker,
                               LBCardLinkedOffersReason reason,
                               ListenerPayload payload);
        void onUserCardNotChanged(LBCardLinkedOffersDataBroker broker,
                                  LBCardLinkedOffersReason reason,
                                  ListenerPayload payload);

        /**
         * Sent on a successful session establishment with the account model from the event, and on
         * a cleared session with a null account; it fires before the card and offer callbacks of
         * the same event.
         */
        void onSessionStatusChanged(LBCardLinkedOffersDataBroker broker,
                                    LBCardLinkedOffersReason reason,
                                    LFUserAccountModel userAccountModel);
        /**
         * Sent when establishing a session fails, before the card and offer callbacks, with the
         * reason telling an incorrect password apart from other failures.
         */
        void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker broker,
                                       LBCardLinkedOffersReason reason,
                                       String errorMesage);

        /**
         * The TOS pair carries no payload and no error message from the handlers; only the reason
         * distinguishes success from failure.
         */
        void onTOSUpdate(LBCardLinkedOffersDataBroker broker,
                         LBCardLinkedOffersReason reason,
                         ListenerPayload payload);
        void onTOSUpdateFailed(LBCardLinkedOffersDataBroker broker,
                         LBCardLinkedOffersReason reason,
                         ListenerPayload payload);
    }

    /**
     * Local snapshot of whether the manager reports an established session; startEstablishSession
     * and shouldPromptUserForPassword ask the manager directly instead of reading this value.
     */
    public enum SessionStatus {
        SESSION_ESTABLISHED,
        NO_SESSION,
    }

    /**
     * Starts as NO_SESSION. Only setupSessionStatus and clearModels change it, and clearModels
     * sets it to NO_SESSION.
     */
    protected SessionStatus mSessionStatus = SessionStatus.NO_SESSION;
    /**
     * Holds both the card list and its cacheDate; null until setupUserCardModels succeeds, and a
     * null value makes isUserCardModelFresh report stale and the TOS checks count zero cards.
     */
    protected LMCardLinkedOfferManager.UserCardData mUserCardData;

    /**
     * Offers and their cache date are always assigned together, so a non-null list comes with the
     * date taken from the same OfferData.
     */
    protected List<LFCardLinkedOfferModel> mOffers;
    /**
     * Feeds isOfferModelFresh; null means never loaded or cleared, which counts as stale and lets
     * startOfferModelUpdates ask the manager for a load.
     */
    protected Date mOffersCacheDate;

    protected List<LFCardLinkedOfferModel> mHistoryOffers;
    protected Date mHistoryOffersCacheDate;

    /**
     * Single listener slot; the inform helpers and session handlers check it for null, so events
     * that arrive while it is null are dropped after their flags are cleared.
     */
    protected LBCardLinkedOffersDataBrokerListener mListener;

    private LMConfigurationManager mConfigManager;
    private LMAccountManager mAccountManager;
    private LMCardLinkedOfferManager mOfferManager;

    /**
     * Each event listener field below is non-null only between a setListener call with a non-null
     * listener and a later call with null; mOffersEventOnSuccessListener doubles as the marker
     * that tells setListener registration has already happened.
     */
    private OffersEventOnSuccessListener mOffersEventOnSuccessListener;
    private OffersEventOnFailureListener mOffersEventOnFailureListener;
    /**
     * Each in-progress flag is set to true by its start or action method only when the manager
     * returns true, and is set back to false only at the top of its success or failure handler, so
     * a request whose events never arrive leaves the flag set.
     */
    private boolean mIsLoadOffersInProgress;

    private HistoryOffersEventOnSuccessListener mHistoryOffersEventOnSuccessListener;
    private HistoryOffersEventOnFailureListener mHistoryOffersEventOnFailureListener;
    private boolean mIsLoadHistoryOffersInProgress;

    private OfferActivationEventOnSuccessListener mOfferActivationEventOnSuccessListener;
    private OfferActivationEventOnFailureListener mOfferActivationEventOnFailureListener;
    private boolean mIsActivateOfferInProgress;

    private SessionEventOnSuccessListener mSessionEventOnSuccessListener;
    private SessionEventOnFailureListener mSessionEventOnFailureListener;
    private ClearSessionEventOnSuccessListener mClearSessionEventOnSuccessListener;
    private boolean mIsEstablishSessionInProgress;

    private AddCardEventOnSuccessListener mAddCardEventOnSuccessListener;
    private AddCardEventOnFailureListener mAddCardEventOnFailureListener;
    private boolean mIsAddUserCardInProgress;

    private RemoveCardEventOnSuccessListener mRemoveCardEventOnSuccessListener;
    private RemoveCardEventOnFailureListener mRemoveCardEventOnFailureListener;
    private boolean mIsDeleteUserCardInProgress;

    private AvailableCardsEventOnSuccessListener mAvailableCardsEventOnSuccessListener;
    private AvailableCardsEventOnFailureListener mAvailableCardsEventOnFailureListener;
    private boolean mIsLoadUserCardsInProgress;

    private UpdateTOSEventOnSuccessListener mUpdateTOSEventOnSuccessListener;
    private UpdateTOSEventOnFailureListener mUpdateTOSEventOnFailureListener;
    private boolean mIsUpdateUserAcceptedTOSInProgress;

    /**
     * Fetches the three managers once through the overridable getManagerFactory; a subclass
     * override is called during construction, before the subclass's own fields are initialised.
     */
    public LBCardLinkedOffersDataBroker() {
        final LMManagerFactory factory = getManagerFactory();
        mConfigManager = factory.getConfigurationManager();
        mAccountManager = factory.getAccountManager();
        mOfferManager = factory.getCardLinkedOfferManager();
    }

    /**
     * Restore the session status from the manager
     */
    public void setupSessionStatus() {
        // Reads the manager's current state rather than any event, so this must be called again
        // after session events if getSessionStatus is to reflect them.
        final boolean sessionEstablished = mOfferManager.isSessionEstablished();
        if (sessionEstablished) {
            mSessionStatus = SessionStatus.SESSION_ESTABLISHED;
        } else {
            mSessionStatus = SessionStatus.NO_SESSION;
        }
    }

    /**
     * Restore model data from cache
     */
    public void setupOfferModels() {
        // A null result is treated as a broken contract: it is asserted and the models are
        // cleared, which makes isOfferModelFresh report stale so the next startOfferModelUpdates
        // loads from the manager.
        final LMCardLinkedOfferManager.OfferData offerData = mOfferManager.retrieveCachedOffers();
        if (offerData == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Returned offer data is null");
            mOffers = null;
            mOffersCacheDate = null;
        } else {
            mOffers = offerData.offers;
            mOffersCacheDate = offerData.cacheDate;
        }
    }

    /**
     * Restore model data from cache
     */
    public void setupHistoryModels() {
        // Same handling as setupOfferModels but for redeemed offers, feeding the history freshness
        // check and getHistoryOffers.
        final LMCardLinkedOfferManager.OfferData offerData = mOfferManager.retrieveCachedRedeemedOffers();
        if (offerData == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Returned offer data is null");
            mHistoryOffers = null;
            mHistoryOffersCacheDate = null;
        } else {
            mHistoryOffers = offerData.offers;
            mHistoryOffersCacheDate = offerData.cacheDate;
        }
    }

    /**
     * Restore model data from cache
     */
    public void setupUserCardModels() {
        // On null the card data is cleared, which makes both TOS checks report false because the
        // card count becomes zero.
        final LMCardLinkedOfferManager.UserCardData userCardData = mOfferManager.retrieveCachedUserCards();
        if (userCardData == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Returned user card data is null");
            mUserCardData = null;
        } else {
            mUserCardData = userCardData;
        }
    }

    /**
     * Clear model data.
     */
    public void clearModels() {
        // After this call getSessionStatus returns NO_SESSION until setupSessionStatus
        // runs again.
        mSessionStatus = SessionStatus.NO_SESSION;

        // Clearing the cache dates together with the lists makes every freshness check report
        // stale, so the next start call for each model goes to the manager.
        mOffers = null;
        mOffersCacheDate = null;

        mHistoryOffers = null;
        mHistoryOffersCacheDate = null;

        mUserCardData = null;
    }

    /**
     * Return a boolean indicating whether the data at the current moment is fresh or not
     */
    public boolean isOfferModelFresh() {
        // The interval is read from configuration on every call, so a changed setting takes effect
        // on the next freshness check without rebuilding the broker.
        final int interval =
                mConfigManager.getIntValueForKey(
                        "mobile.ui.card.linked.offer.reload.interval");
        // Redeemed offers use this same offers interval key, while user cards have their own key.
        return isDataFresh(mOffersCacheDate, interval);
    }

    /**
     * Synchronize model data.  May start a network request if data is stale
     *
     * @return whether synchronize request is inflight or not.
     */
    public boolean startOfferModelUpdates() {
        // Fresh data short-circuits with false without touching the in-progress flag. Example:
        // offers cached 10 seconds ago with a 60,000 ms interval return false and no request
        // starts.
        if (isOfferModelFresh()) {
            return false;
        }

        // The manager's return value tells whether a loaded or failed event will follow; only then
        // is the flag raised, since the handlers are what lower it.
        final boolean monitorCallback = mOfferManager.loadOffers();
        if (monitorCallback) {
            mIsLoadOffersInProgress = monitorCallback;
        }
        // Returns the flag, not the manager's answer: if an earlier load is still in flight and
        // the manager now returns false, the result is still true until handleOffersOnSuccess or
        // handleOffersOnFailure clears it.
        return mIsLoadOffersInProgress;
    }

    /**
     * Return a boolean indicating whether the data at the current moment is fresh or not
     */
    public boolean isHistoryModelFresh() {
        final int interval =
                mConfigManager.getIntValueForKey(
                        "mobile.ui.card.linked.offer.reload.interval");
        return isDataFresh(mHistoryOffersCacheDate, interval);
    }

    /**
     * Synchronize model data.  May start a network request if data is stale
     */
    public boolean startHistoryModelUpdates() {
        // Uses the same pattern as startOfferModelUpdates, with the redeemed-offers cache date and
        // the redeemed-offers handlers clearing the flag.
        if (isHistoryModelFresh()) {
            return false;
        }

        final boolean monitorCallback = mOfferManager.loadRedeemedOffers();
        if (monitorCallback) {
            mIsLoadHistoryOffersInProgress = monitorCallback;
        }
        return mIsLoadHistoryOffersInProgress;
    }

    /**
     * Return a boolean indicating whether the data at the current moment is fresh or not
     */
    public boolean isUserCardModelFresh() {
        final int interval =
                mConfigManager.getIntValueForKey(
                        "mobile.ui.card.linked.user.cards.reload.interval");
        // Null card data counts as stale before isDataFresh is reached, because the cache date
        // lives inside the card data object rather than in its own field.
        return mUserCardData != null && isDataFresh(mUserCardData.cacheDate, interval);
    }

    /**
     * Synchronize model data.  May start a network request if data is stale
     */
    public boolean startUserCardModelUpdates() {
        // Stale or missing card data triggers loadUserCards; the flag is cleared by
        // handleAvailableCardsOnSuccess or handleAvailableCardsOnFailure.
        if (isUserCardModelFresh()) {
            return false;
        }

        final boolean monitorCallback = mOfferManager.loadUserCards();
        if (monitorCallback) {
            mIsLoadUserCardsInProgress = monitorCallback;
        }
        return mIsLoadUserCardsInProgress;
    }

    /**
     * Activate an offer
     *
     * @return whether an activation request is in flight or not.
     */
    public boolean startActivateOfferModel(final LFCardLinkedOfferModel offerModel) {
        // A null offer is rejected before reaching the manager, with an assertion, and the result
        // is false even if an earlier activation is still in flight, since the flag is not
        // consulted on this path.
        if (offerModel == null) {
            final String errorMessage =
                    "Can not activate offer, offer model is null";
            LFLog.assertFail("LBCardLinkedDataBroker", errorMessage);
            return false;
        }

        // Activation results come back through handleOfferActivationOnSuccess or
        // handleOfferActivationOnFailure, which report on cards, offers and redeemed offers.
        final boolean monitorCallback = mOfferManager.activateOffer(offerModel);
        if (monitorCallback) {
            mIsActivateOfferInProgress = monitorCallback;
        }
        return mIsActivateOfferInProgress;
    }

    /**
     * Adds a credit/debit card to the user's account.
     *
     * @param userCard The CLO object containing the data you wish to add to the user's account.
     * @param acceptedTOS boolean representing the user's confirmation that they accept the TOS.
     * @param notificationType whether the user wishes to receive notifications by e-mail, SMS, or not at all.
     * @param email User's email address if email is chosen as the notification type.
     * @param phoneNumber User's phone number if phone is chosen as the notification type.
     *
     * @return whether an addition request is in flight or not.
     */
    public boolean addCreditCard(final LFCardLinkedCardModel userCard,
                                 final boolean acceptedTOS,
                                 final LMCardLinkedNotificationType notificationType,
                                 final String email,
                                 final String phoneNumber) {
        // All arguments go to the manager unchecked here; validation failures come back as
        // AddUserCardError values that handleAddCardOnFailure maps to ADD_CARD_FAILED reasons.
        final boolean monitorCallback = mOfferManager.addUserCard(userCard,
                acceptedTOS,
                notificationType,
                email,
                phoneNumber);
        if (monitorCallback) {
            mIsAddUserCardInProgress = monitorCallback;
        }
        return mIsAddUserCardInProgress;
    }

    /**
     * Deletes a credit/debit card from the user's account.
     *
     * @param userCard The CLO object containing the data you wish to remove from the user's account.
     */
    public boolean deleteCreditCard(final LFCardLinkedCardModel userCard) {
        // The card model is passed straight to the manager; its success and failure events both
        // carry the card back under the credit card key.
        final boolean monitorCallback = mOfferManager.deleteUserCard(userCard);
        if (monitorCallback) {
            mIsDeleteUserCardInProgress = monitorCallback;
        }
        return mIsDeleteUserCardInProgress;
    }

    /**
     * Starts a manager session using the email and password from the account model, then follows
     * the same flag pattern as the other request methods.
     */
    public boolean startEstablishSession() {
        final LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
        final boolean inProgress;
        // Both conditions are read live from the managers: with no account model, or with a
        // session the manager already reports, no request is made and false is returned.
        if (userAccount != null && !mOfferManager.isSessionEstablished())  {
            final boolean monitorCallback = mOfferManager.establishSession(userAccount.getUserEmail(),
                    userAccount.getPassword());
            if (monitorCallback) {
                mIsEstablishSessionInProgress = monitorCallback;
            }
            // As in the other start methods, an earlier session request still in flight makes this
            // true even when the manager declines the new one.
            inProgress = mIsEstablishSessionInProgress;
        } else {
            // No userAccount means the user needs to sign in to their account, in order to establish session.
            inProgress = false;
        }
        return inProgress;
    }

    /**
     * Gets the current session status.
     *
     * @return SESSION_ESTABLISHED if there is a session established with CLO backend, NO_SESSION otherwise.
     */
    public SessionStatus getSessionStatus() {
        // Returns the snapshot taken by setupSessionStatus or reset by clearModels; the session
        // handlers do not update it.
        return mSessionStatus;
    }

    public List<LFCardLinkedOfferModel> getOffers() {
        return mOffers;
    }

    /**
     * Get Offers for a particular state
     * @return the offers in the given state, empty if there are none
     */
    public List<LFCardLinkedOfferModel> getOffersByState(LFCardLinkedOfferModel.OfferState offerState) {
        // A new list is built on each call, so callers may modify the result without touching
        // mOffers; it is empty when no offers are cached.
        final List <LFCardLinkedOfferModel> offersOfState = new ArrayList<LFCardLinkedOfferModel>();

        final List<LFCardLinkedOfferModel> allOffers = getOffers();
        if (allOffers != null) {
            for (final LFCardLinkedOfferModel offerModel : allOffers) {
                // Compared by identity, as enum constants are; passing null selects offers whose
                // state is null.
                if (offerModel.getOfferState() == offerState) {
                    offersOfState.add(offerModel);
                }
            }
        }
        return offersOfState;
    }

    /**
     * Informs service that user accepted the new TOS.
     *
     * @return whether the request is in flight or not.
     */
    public boolean updateUserAcceptedTOS() {
        // The flag is cleared by handleUpdateTOSEventOnSuccess or handleUpdateTOSEventOnFailure,
        // which report through onTOSUpdate and onTOSUpdateFailed.
        final boolean monitorCallback = mOfferManager.updateUserAcceptedTOS();
        if (monitorCallback) {
            mIsUpdateUserAcceptedTOSInProgress = monitorCallback;
        }
        return mIsUpdateUserAcceptedTOSInProgress;
    }

    public List<LFCardLinkedOfferModel> getHistoryOffers() {
        return mHistoryOffers;
    }

    public Date getHistoryOffersCacheDate() {
        return mHistoryOffersCacheDate;
    }

    /**
     * Returns the same object held in mUserCardData, including its cacheDate, or null when no card
     * data has been restored.
     */
    public LMCardLinkedOfferManager.UserCardData getUserCards() {
        return mUserCardData;
    }

    public Date getOffersCacheDate() {
        return mOffersCacheDate;
    }

    /**
     * The flag getters below read the fields that the request methods raise and the handlers
     * lower, so they report true from a successful start until the matching event arrives.
     */
    public boolean isOfferModelsUpdateInProgress() {
        return mIsLoadOffersInProgress;
    }

    public boolean isHistoryOfferModelsUpdateInProgress() {
        return mIsLoadHistoryOffersInProgress;
    }

    public boolean isUserCardModelsUpdateInProgress() {
        return mIsLoadUserCardsInProgress;
    }

    public boolean isActivateOfferModelInProgress() {
        return mIsActivateOfferInProgress;
    }

    public boolean isAddUserCardInProgress() {
        return mIsAddUserCardInProgress;
    }

    public boolean isDeleteUserCardInProgress() {
        return mIsDeleteUserCardInProgress;
    }

    public boolean isEstablishSessionInProgress() {
        return mIsEstablishSessionInProgress;
    }

    public boolean isUpdateUserAcceptedTOSInProgress() {
        return mIsUpdateUserAcceptedTOSInProgress;
    }

    /**
     * Combines the load, activation, card and session flags; the TOS update flag is not part of
     * this sum and is read through isUpdateUserAcceptedTOSInProgress.
     */
    public boolean isBrokerNetworkActivityInProgress() {
        return isOfferModelsUpdateInProgress()
                || isHistoryOfferModelsUpdateInProgress()
                || isUserCardModelsUpdateInProgress()
                || isActivateOfferModelInProgress()
                || isAddUserCardInProgress()
                || isDeleteUserCardInProgress()
                || isEstablishSessionInProgress();
    }

    /**
     * Returns true if the TOS is a minor update and the user currently has cards registered with CLO services,
     * false otherwise.
     *
     * @return boolean indicating a minor TOS update to the user.
     */
    public boolean isMinorTOSUpdate() {
        // Missing card data and a null card list both count as zero cards. Example: the manager
        // reports a minor TOS update but the cached list is empty, so the result is false.
        final List<LFCardLinkedCardModel> userCards = mUserCardData != null ? mUserCardData.userCards : null;
        final int cardsAmount = userCards != null ? userCards.size() : 0;
        // The card count is checked against the broker's cached data, so a stale or uncleared card
        // cache decides the answer even if the manager has newer cards.
        return mOfferManager.isMinorTOSUpdate() && cardsAmount > 0;
    }

    /**
     * Returns true if the TOS is a major update and the user currently has cards registered with CLO services,
     * false otherwise.
     *
     * @return boolean indicating a major TOS update to the user.
     */
    public boolean isMajorTOSUpdate() {
        final List<LFCardLinkedCardModel> userCards = mUserCardData != null ? mUserCardData.userCards : null;
        final int cardsAmount = userCards != null ? userCards.size() : 0;
        // Same rule as isMinorTOSUpdate with the manager's major flag: true only when that flag is
        // set and at least one card is cached.
        return mOfferManager.isMajorTOSUpdate() && cardsAmount > 0;
    }

    // Helpers

    protected LMManagerFactory getManagerFactory() {
        // Overriding this lets a subclass supply different managers; it is used by the constructor
        // and by setListener to reach the event manager.
        return LMManagerFactory.getInstance();
    }

    /**
     * Returns false for a null date, so never-loaded data is always stale and the start methods go
     * to the manager.
     */
    protected boolean isDataFresh(final Date dateToCheck, final int interval) {
        boolean isFresh = false;
         if (dateToCheck != null) {
            long diff = 0;
            long nowTimestamp;

            // Interval is in milliseconds, get the diff between now and the time the data in the manager was changed
            nowTimestamp = System.currentTimeMillis();

            // Subtracts the cache time from now. Example: data cached 60,000 ms ago with an
            // interval of 300,000 gives diff 60,000, which is fresh; at 300,001 ms it is stale. A
            // cache date in the future gives a negative diff and counts as fresh.
            diff = nowTimestamp - dateToCheck.getTime();
            // The comparison is inclusive, so data exactly the interval old still counts as fresh.
            isFresh = diff <= interval;
        }
        return isFresh;
    }

    // Listener handling helper

    protected void informOfferChanged(final LBCardLinkedOffersReason reason,
                                      final Object payload,
                                      final String optionalErrorMessage) {
        // The log message is built only when that logging level is enabled, so
        // getPayloadLogMessage does no work otherwise.
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Offers changed due to: " + getPayloadLogMessage(reason, payload));
        }
        // A payload object is built even when no listener is set; delivery is then skipped by the
        // null check below.
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onOffersChanged(this, reason, listenerPayload);
        }
    }

    /**
     * Each inform helper below follows the same pattern: log, wrap the optional error message and
     * payload, then call one listener method if a listener is set.
     */
    protected void informOfferNotChanged(final LBCardLinkedOffersReason reason,
                                         final Object payload,
                                         final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Offers not changed due to: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onOffersNotChanged(this, reason, listenerPayload);
        }
    }

    /**
     * Redeemed offers use the onRedeemedOffers pair; handlers call this family after the card and
     * offer families.
     */
    protected void informRedeemedOfferChanged(final LBCardLinkedOffersReason reason,
                                              final Object payload,
                                              final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Offers History changed due to: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onRedeemedOffersChanged(this, reason, listenerPayload);
        }
    }

    protected void informRedeemedOfferNotChanged(final LBCardLinkedOffersReason reason,
                                                 final Object payload,
                                                 final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Offers History not changed due to: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onRedeemedOffersNotChanged(this, reason, listenerPayload);
        }
    }

    /**
     * Card notifications go first in every handler that reports on all three caches.
     */
    protected void informCardChanged(final LBCardLinkedOffersReason reason,
                                     final Object payload,
                                     final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Cards changed due to: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onUserCardChanged(this, reason, listenerPayload);
        }
    }

    protected void informCardNotChanged(final LBCardLinkedOffersReason reason,
                                        final Object payload,
                                        final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "Cards not changed due to: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onUserCardNotChanged(this, reason, listenerPayload);
        }
    }

    /**
     * Only the TOS handlers call the TOS helpers, always with null payload and null message.
     */
    protected void informTOSUpdated(final LBCardLinkedOffersReason reason,
                                    final Object payload,
                                    final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "TOS Was updated: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onTOSUpdate(this, reason, listenerPayload);
        }
    }

    protected void informTOSNotUpdated(final LBCardLinkedOffersReason reason,
                                       final Object payload,
                                       final String optionalErrorMessage) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LBCardLinkedDataBroker", "TOS Was not updated: " + getPayloadLogMessage(reason, payload));
        }
        final LBCardLinkedOffersDataBroker.ListenerPayload listenerPayload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(optionalErrorMessage,
                        payload);
        if (mListener != null) {
            mListener.onTOSUpdateFailed(this, reason, listenerPayload);
        }
    }

    /**
     * Used to decide whether the user must be asked for a password before a session can be
     * established.
     */
    protected boolean shouldPromptUserForPassword() {
        final LFUserAccountModel userAccount = mAccountManager.getUserAccountModel();
        // Returns true only when an account model exists, the manager reports no session, the
        // account has an email and its password is null; with an email present, the bracketed test
        // depends only on the password. Example: email set, password null, no session gives true.
        return userAccount != null
                && !mOfferManager.isSessionEstablished()
                && userAccount.getUserEmail() != null
                && (userAccount.getUserEmail() == null || userAccount.getPassword() == null);
    }

    // The changed-data entry holds bit flags: 2 = offers, 4 = redeemed offers, 8 = user cards.

    protected boolean isCachedOffersChanged(final Map<String, Object> eventPayload) {
        // Each of the three cache checks reads the same changed-data entry and tests one bit, so
        // one event can report several caches at once.
        boolean cacheChanged = false;
        if (eventPayload != null
                && eventPayload.containsKey("event.card.linked.data.key.data.changed")) {
            // The entry is cast to Integer and unboxed for the bit test; a payload without the key
            // leaves the result false.
            final Integer cachesChanged =
                    (Integer) eventPayload.get("event.card.linked.data.key.data.changed");
            // Example: an entry of 10 has bits 8 and 2 set, so 10 & 2 = 2 and offers count as
            // changed, while 10 & 4 = 0 leaves redeemed offers unchanged.
            if ((cachesChanged & 2) == 2) {
                cacheChanged = true;
            }
        }
        return cacheChanged;
    }

    protected boolean isCachedRedeemedOffersChanged(final Map<String, Object> eventPayload) {
        boolean cacheChanged = false;
        if (eventPayload != null
                && eventPayload.containsKey("event.card.linked.data.key.data.changed")) {
            final Integer cachesChanged =
                    (Integer) eventPayload.get("event.card.linked.data.key.data.changed");
            // Tests the redeemed-offers bit. Example: an entry of 6 gives 6 & 4 = 4, so redeemed
            // offers count as changed.
            if ((cachesChanged & 4) == 4) {
                cacheChanged = true;
            }
        }
        return cacheChanged;
    }

    protected boolean isCachedUserCardsChanged(final Map<String, Object> eventPayload) {
        boolean cacheChanged = false;
        if (eventPayload != null
                && eventPayload.containsKey("event.card.linked.data.key.data.changed")) {
            final Integer cachesChanged =
                    (Integer) eventPayload.get("event.card.linked.data.key.data.changed");
            // Tests the user-cards bit. Example: an entry of 2 gives 2 & 8 = 0, so user cards
            // count as not changed.
            if ((cachesChanged & 8) == 8) {
                cacheChanged = true;
            }
        }
        return cacheChanged;
    }

    /**
     * Returns null for a null payload or a missing message key, which the handlers pass along as
     * the listener's error message.
     */
    protected String getErrorMessage(final Map<String, Object> eventPayload) {
        return eventPayload == null ? null :
                (String) eventPayload.get("event.card.linked.data.key.error.message");
    }

    // Listener registration

    public void setListener(final LBCardLinkedOffersDataBrokerListener listener) {
        // The field is assigned before the early return, so replacing one listener with another
        // keeps the existing event registrations and routes them to the new listener.
        mListener = listener;

        final LMEventManager eventManager = getManagerFactory().getEventManager();
        // A non-null listener with registrations already in place needs no further work; this
        // check keeps each event from being registered twice.
        if (mListener != null && mOffersEventOnSuccessListener != null) {
            return;
        }
        if (mListener != null) {
            mOffersEventOnSuccessListener = new OffersEventOnSuccessListener();
            mOffersEventOnFailureListener = new OffersEventOnFailureListener();
            // Each request kind is wired with one success event and one failure event, each to its
            // own inner listener, which forwards to the matching protected handle method.
            eventManager.register("event.card.linked.offers.loaded", mOffersEventOnSuccessListener);
            eventManager.register("event.card.linked.offers.load.failed", mOffersEventOnFailureListener);

            mHistoryOffersEventOnSuccessListener = new HistoryOffersEventOnSuccessListener();
            mHistoryOffersEventOnFailureListener = new HistoryOffersEventOnFailureListener();
            eventManager.register("event.card.linked.redeemed.offers.loaded", mHistoryOffersEventOnSuccessListener);
            eventManager.register("event.card.linked.redeemed.offers.load.failed", mHistoryOffersEventOnFailureListener);

            mOfferActivationEventOnSuccessListener = new OfferActivationEventOnSuccessListener();
            mOfferActivationEventOnFailureListener = new OfferActivationEventOnFailureListener();
            eventManager.register("event.card.linked.offer.activated", mOfferActivationEventOnSuccessListener);
            eventManager.register("event.card.linked.offer.activate.failed", mOfferActivationEventOnFailureListener);

            // The session group has three events: established, failed, and cleared, the last one
            // having only a success handler.
            mSessionEventOnSuccessListener = new SessionEventOnSuccessListener();
            mSessionEventOnFailureListener = new SessionEventOnFailureListener();
            mClearSessionEventOnSuccessListener = new ClearSessionEventOnSuccessListener();
            eventManager.register("event.card.linked.session.established", mSessionEventOnSuccessListener);
            eventManager.register("event.card.linked.establish.session.failed", mSessionEventOnFailureListener);
            eventManager.register("event.card.linked.session.cleared", mClearSessionEventOnSuccessListener);

            mAddCardEventOnSuccessListener = new AddCardEventOnSuccessListener();
            mAddCardEventOnFailureListener = new AddCardEventOnFailureListener();
            eventManager.register("event.card.linked.user.card.added", mAddCardEventOnSuccessListener);
            eventManager.register("event.card.linked.user.card.add.failed", mAddCardEventOnFailureListener);

            mRemoveCardEventOnSuccessListener = new RemoveCardEventOnSuccessListener();
            mRemoveCardEventOnFailureListener = new RemoveCardEventOnFailureListener();
            eventManager.register("event.card.linked.user.card.deleted", mRemoveCardEventOnSuccessListener);
            eventManager.register("event.card.linked.user.card.delete.failed", mRemoveCardEventOnFailureListener);

            mAvailableCardsEventOnSuccessListener = new AvailableCardsEventOnSuccessListener();
            mAvailableCardsEventOnFailureListener = new AvailableCardsEventOnFailureListener();
            eventManager.register("event.card.linked.user.cards.loaded", mAvailableCardsEventOnSuccessListener);
            eventManager.register("event.card.linked.user.cards.load.failed", mAvailableCardsEventOnFailureListener);

            mUpdateTOSEventOnSuccessListener = new UpdateTOSEventOnSuccessListener();
            mUpdateTOSEventOnFailureListener = new UpdateTOSEventOnFailureListener();
            // The TOS events use the same pairing as the others and lead to onTOSUpdate or
            // onTOSUpdateFailed.
            eventManager.register("event.card.linked.user.accepted.tos",
                    mUpdateTOSEventOnSuccessListener);
            eventManager.register("event.card.linked.user.accepted.tos.failed",
                    mUpdateTOSEventOnFailureListener);
        } else {
            // Passing a null listener unregisters with the currently stored inner listeners, then
            // nulls them so a later non-null setListener registers a fresh set.
            eventManager.unregister("event.card.linked.offers.loaded", mOffersEventOnSuccessListener);
            eventManager.unregister("event.card.linked.offers.load.failed", mOffersEventOnFailureListener);
            mOffersEventOnSuccessListener = null;
            mOffersEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.redeemed.offers.loaded", mHistoryOffersEventOnSuccessListener);
            eventManager.unregister("event.card.linked.redeemed.offers.load.failed", mHistoryOffersEventOnFailureListener);
            mHistoryOffersEventOnSuccessListener = null;
            mHistoryOffersEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.offer.activated", mOfferActivationEventOnSuccessListener);
            eventManager.unregister("event.card.linked.offer.activate.failed", mOfferActivationEventOnFailureListener);
            mOfferActivationEventOnSuccessListener = null;
            mOfferActivationEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.session.established", mSessionEventOnSuccessListener);
            eventManager.unregister("event.card.linked.establish.session.failed", mSessionEventOnFailureListener);
            eventManager.unregister("event.card.linked.session.cleared", mClearSessionEventOnSuccessListener);
            mSessionEventOnSuccessListener = null;
            mSessionEventOnFailureListener = null;
            mClearSessionEventOnSuccessListener = null;

            eventManager.unregister("event.card.linked.user.card.added", mAddCardEventOnSuccessListener);
            eventManager.unregister("event.card.linked.user.card.add.failed", mAddCardEventOnFailureListener);
            mAddCardEventOnSuccessListener = null;
            mAddCardEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.user.card.deleted", mRemoveCardEventOnSuccessListener);
            eventManager.unregister("event.card.linked.user.card.delete.failed", mRemoveCardEventOnFailureListener);
            mRemoveCardEventOnSuccessListener = null;
            mRemoveCardEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.user.cards.loaded", mAvailableCardsEventOnSuccessListener);
            eventManager.unregister("event.card.linked.user.cards.load.failed", mAvailableCardsEventOnFailureListener);
            mAvailableCardsEventOnSuccessListener = null;
            mAvailableCardsEventOnFailureListener = null;

            eventManager.unregister("event.card.linked.user.accepted.tos",
                    mUpdateTOSEventOnSuccessListener);
            eventManager.unregister("event.card.linked.user.accepted.tos.failed",
                    mUpdateTOSEventOnFailureListener);
            mUpdateTOSEventOnSuccessListener = null;
            mUpdateTOSEventOnFailureListener = null;
        }
    }

    // Handlers for notification events

    protected void handleOffersOnSuccess(final Map<String, Object> eventPayload) {
        // The flag is cleared before the listener is called, so a listener that starts a new load
        // from its callback can raise the flag again.
        mIsLoadOffersInProgress = false;
        LMCardLinkedOfferManager.OfferData data = null;
        if (eventPayload != null) {
            // The offer data travels only in the listener payload; mOffers is not updated here, so
            // callers reread it through setupOfferModels.
            data = (LMCardLinkedOfferManager.OfferData)
                eventPayload.get("event.card.linked.data.key.offer.data");
        }
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.LOAD_OFFERS_SUCCESS;
        // The reason stays LOAD_OFFERS_SUCCESS in both branches; only the changed-data bit chooses
        // between onOffersChanged and onOffersNotChanged.
        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, data, null);
        } else {
            informOfferNotChanged(reason, data, null);
        }
    }

    /**
     * Failure still reports through the changed or not-changed pair, since the manager may have
     * altered the cache even though the load failed.
     */
    protected void handleOffersOnFailure(final Map<String, Object> eventPayload) {
        mIsLoadOffersInProgress = false;
        // A missing error value falls back to UNKNOWN_ERROR, which maps to LOAD_OFFERS_FAILED.
        LMCardLinkedOfferManager.LoadOffersError errorStatus =
                (LMCardLinkedOfferManager.LoadOffersError)
                        eventPayload.get(
                                "event.card.linked.data.key.load.offers.error");
        if (errorStatus == null) {
            errorStatus = LMCardLinkedOfferManager.LoadOffersError.UNKNOWN_ERROR;
        }
        final String errorMessage = getErrorMessage(eventPayload);

        final LBCardLinkedOffersReason reason;
        // Only a session change gets its own reason; every other error value ends in the generic
        // failure reason.
        switch (errorStatus) {
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.LOAD_OFFERS_FAILED_SESSION_CHANGED;
                break;
            case UNKNOWN_ERROR:
            default:
                reason = LBCardLinkedOffersReason.LOAD_OFFERS_FAILED;
                break;
        }

        // The failure path passes no payload, only the error message.
        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, null, errorMessage);
        } else {
            informOfferNotChanged(reason, null, errorMessage);
        }
    }

    /**
     * Redeemed-offer loads share the offer data key with offer loads but are told apart by event
     * code and report only through the redeemed-offers pair.
     */
    protected void handleHistoryOffersOnSuccess(final Map<String, Object> eventPayload) {
        mIsLoadHistoryOffersInProgress = false;
        LMCardLinkedOfferManager.OfferData data = null;
        if (eventPayload != null) {
            data = (LMCardLinkedOfferManager.OfferData)
                    eventPayload.get("event.card.linked.data.key.offer.data");
        }
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.LOAD_REDEEMED_OFFERS_SUCCESS;
        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, data, null);
        } else {
            informRedeemedOfferNotChanged(reason, data, null);
        }
    }

    /**
     * Error mapping follows handleOffersOnFailure with the redeemed-offers error key and reasons.
     */
    protected void handleHistoryOffersOnFailure(final Map<String, Object> eventPayload) {
        mIsLoadHistoryOffersInProgress = false;
        LMCardLinkedOfferManager.LoadRedeemedOffersError errorStatus =
                (LMCardLinkedOfferManager.LoadRedeemedOffersError)
                        eventPayload.get(
                                "event.card.linked.data.key.load.redeemed.offers.error");
        if (errorStatus == null) {
            errorStatus = LMCardLinkedOfferManager.LoadRedeemedOffersError.UNKNOWN_ERROR;
        }
        final String errorMessage = getErrorMessage(eventPayload);

        final LBCardLinkedOffersReason reason;
        switch (errorStatus) {
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.LOAD_REDEEMED_OFFERS_FAILED_SESSION_CHANGED;
                break;
            case UNKNOWN_ERROR:
            default:
                reason = LBCardLinkedOffersReason.LOAD_REDEEMED_OFFERS_FAILED;
                break;
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, null, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, null, errorMessage);
        }
    }

    /**
     * Activation may alter cards, offers and redeemed offers at once, so all three families are
     * reported with the activated offer as payload.
     */
    protected void handleOfferActivationOnSuccess(final Map<String, Object> eventPayload) {
        mIsActivateOfferInProgress = false;
        LFCardLinkedOfferModel offerModel = null;
        if (eventPayload != null) {
            offerModel = (LFCardLinkedOfferModel) eventPayload
                    .get("event.card.linked.data.key.offer.model");
        }

        // The same reason goes to all three families, so a listener can tell which request caused
        // each callback.
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_SUCCESS;
        // Any change in cache signals either an offer/userCard event.
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, offerModel, null);
        } else {
            informCardNotChanged(reason, offerModel, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, offerModel, null);
        } else {
            informOfferNotChanged(reason, offerModel, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, offerModel, null);
        } else {
            informRedeemedOfferNotChanged(reason, offerModel, null);
        }
    }

    /**
     * Every payload lookup is guarded by the null check, so a null payload still produces
     * notifications with a null offer and the UNKNOWN reason.
     */
    protected void handleOfferActivationOnFailure(final Map<String, Object> eventPayload) {
        mIsActivateOfferInProgress = false;
        LFCardLinkedOfferModel offerModel = null;
        LMCardLinkedOfferManager.ActivateOfferError errorStatus = null;
        String errorMessage = null;
        if (eventPayload != null) {
            offerModel = (LFCardLinkedOfferModel) eventPayload
                    .get("event.card.linked.data.key.offer.model");
            errorStatus = (LMCardLinkedOfferManager.ActivateOfferError)
                    eventPayload.get("event.card.linked.data.key.activate.offer.error");
            errorMessage = (String) eventPayload.get("event.card.linked.data.key.error.message");
        }
        // A missing error value becomes UNKNOWN, which maps to ACTIVATE_OFFER_FAILED_UNKNOWN
        // below.
        if (errorStatus == null) {
            errorStatus = LMCardLinkedOfferManager.ActivateOfferError.UNKNOWN;
        }

        // Three offer-level errors share one invalid-offer reason, while card and platform errors
        // each keep their own reason so the listener can word its message.
        final LBCardLinkedOffersReason reason;
        switch (errorStatus) {
            case INVALID_OFFER_ID:
            case OFFER_EXPIRED:
            case OFFER_NOT_LIVE:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_INVALID_OFFER;
                break;
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_SESSION_CHANGED;
                break;
            case SERVER_ERROR:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_SERVER_ERROR;
                break;
            case CARD_REGISTERED_WITH_DIFFERENT_USER:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER;
                break;
            case OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM;
                break;
            case CARD_NOT_ELIGIBLE:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE;
                break;
            case NO_CARD:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_NO_CARD;
                break;
            case UNKNOWN:
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_UNKNOWN;
                break;
            // The manager is expected to route OFFER_ON_CARD as success; it is translated to success here too.
            case OFFER_ON_CARD:
                // The assertion records the unexpected route, but processing continues instead of
                // dropping the event.
                LFLog.assertFail("LBCardLinkedDataBroker", "Activate offer failure with OFFER_ON_CARD should be " +
                    "routed as success by the manager");
                // The listener therefore receives ACTIVATE_OFFER_SUCCESS from the failure path,
                // together with any error message the event carried.
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_SUCCESS;
                break;
            // Error values not listed here are asserted and reported as unknown, so a newly added
            // manager error still produces notifications.
            default:
                LFLog.assertFail("LBCardLinkedDataBroker", "Unhandled enum: " + errorStatus);
                reason = LBCardLinkedOffersReason.ACTIVATE_OFFER_FAILED_UNKNOWN;
                break;
        }

        // Any change in cache signals either an offer/userCard event.
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, offerModel, errorMessage);
        } else {
            informCardNotChanged(reason, offerModel, errorMessage);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, offerModel, errorMessage);
        } else {
            informOfferNotChanged(reason, offerModel, errorMessage);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, offerModel, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, offerModel, errorMessage);
        }
    }

    /**
     * Reports the session change first, then the three cache families, all with null payloads
     * apart from the account passed to onSessionStatusChanged.
     */
    protected void handleSessionOnSuccess(final Map<String, Object> eventPayload) {
        mIsEstablishSessionInProgress = false;
        LFUserAccountModel userAccount = null;
        if (eventPayload != null) {
            userAccount = (LFUserAccountModel) eventPayload
                    .get("event.card.linked.data.key.user.account");
        }

        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.ESTABLISH_SESSION_SUCCESS;
        // This callback bypasses the inform helpers, so it is not logged, unlike the cache
        // notifications that follow.
        if (mListener != null) {
            mListener.onSessionStatusChanged(this, reason, userAccount);
        }
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, null, null);
        } else {
            informCardNotChanged(reason, null, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, null, null);
        } else {
            informOfferNotChanged(reason, null, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, null, null);
        } else {
            informRedeemedOfferNotChanged(reason, null, null);
        }
    }

    /**
     * A missing payload or error value becomes UNKNOWN, which maps to ESTABLISH_SESSION_FAILED.
     */
    protected void handleSessionOnFailure(final Map<String, Object> eventPayload) {
        mIsEstablishSessionInProgress = false;
        LMCardLinkedOfferManager.EstablishSessionError loginStatus = null;
        if (eventPayload != null) {
            loginStatus = (LMCardLinkedOfferManager.EstablishSessionError)
                    eventPayload.get(
                            "event.card.linked.data.key.establish.session.error");
        }
        if (loginStatus == null) {
            loginStatus = LMCardLinkedOfferManager.EstablishSessionError.UNKNOWN;
        }

        final String errorMessage = getErrorMessage(eventPayload);

        final LBCardLinkedOffersReason reason;
        switch (loginStatus) {
            case INCORRECT_PASSWORD:
                reason = LBCardLinkedOffersReason.ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD;
                break;
            case UNKNOWN:
            default:
                reason = LBCardLinkedOffersReason.ESTABLISH_SESSION_FAILED;
                break;
        }

        // The error message goes to onSessionStatusNotChanged as a plain string rather than inside
        // a ListenerPayload.
        if (mListener != null) {
            mListener.onSessionStatusNotChanged(this, reason, errorMessage);
        }

        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, null, errorMessage);
        } else {
            informCardNotChanged(reason, null, errorMessage);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, null, errorMessage);
        } else {
            informOfferNotChanged(reason, null, errorMessage);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, null, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, null, errorMessage);
        }
    }

    /**
     * No in-progress flag belongs to clearing the session, so this handler clears none before
     * notifying.
     */
    protected void handleClearSessionOnSuccess(final Map<String, Object> eventPayload) {
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.CLEAR_SESSION_SUCCESS;
        if (mListener != null) {
            // The account is null here; mSessionStatus is left as it was, so a listener reacting
            // to this should call setupSessionStatus or clearModels before relying on
            // getSessionStatus.
            mListener.onSessionStatusChanged(this, LBCardLinkedOffersReason.CLEAR_SESSION_SUCCESS, null);
        }

        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, null, null);
        } else {
            informCardNotChanged(reason, null, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, null, null);
        } else {
            informOfferNotChanged(reason, null, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, null, null);
        } else {
            informRedeemedOfferNotChanged(reason, null, null);
        }
    }

    /**
     * The added card is reported to all three families, since adding a card can change which
     * offers apply.
     */
    protected void handleAddCardOnSuccess(final Map<String, Object> eventPayload) {
        mIsAddUserCardInProgress = false;
        LFCardLinkedCardModel cardModel = null;
        if (eventPayload != null) {
            cardModel = (LFCardLinkedCardModel) eventPayload
                    .get("event.card.linked.data.key.credit.card");
        }
        // A missing card is asserted but the notifications still go out with a null payload.
        if (cardModel == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Add card succeeded, but card is null");
        }
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.ADD_CARD_SUCCESS;
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, cardModel, null);
        } else {
            informCardNotChanged(reason, cardModel, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, cardModel, null);
        } else {
            informOfferNotChanged(reason, cardModel, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, cardModel, null);
        } else {
            informRedeemedOfferNotChanged(reason, cardModel, null);
        }
    }

    /**
     * Both the card and the error code are read from the payload; either may be absent.
     */
    protected void handleAddCardOnFailure(final Map<String, Object> eventPayload) {
        mIsAddUserCardInProgress = false;
        LFCardLinkedCardModel cardModel = null;
        // This default is overwritten by the map lookup, which can return null, so the check below
        // restores UNKNOWN in that case.
        LMCardLinkedOfferManager.AddUserCardError errorCode = LMCardLinkedOfferManager.AddUserCardError.UNKNOWN;
        if (eventPayload != null) {
            cardModel = (LFCardLinkedCardModel) eventPayload
                    .get("event.card.linked.data.key.credit.card");
            errorCode = (LMCardLinkedOfferManager.AddUserCardError)
                    eventPayload.get("event.card.linked.data.key.add.card.error");
        }
        if (cardModel == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Add card failed, but card is null");
        }

        if (errorCode == null) {
            errorCode = LMCardLinkedOfferManager.AddUserCardError.UNKNOWN;
        }
        final String errorMessage = getErrorMessage(eventPayload);

        final LBCardLinkedOffersReason reason;
        // Each known error value has its own reason; UNKNOWN and unlisted values both end in
        // ADD_CARD_FAILED_UNKNOWN, the latter with an assertion.
        switch (errorCode) {
            case INVALID_CREDIT_CARD_NUMBER:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_INVALID_CARD_NUMBER;
                break;
            case INVALID_PHONE_NUMBER:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_INVALID_PHONE_NUMBER;
                break;
            case CARD_ALREADY_REGISTERED:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_CARD_ALREADY_REGISTERED;
                break;
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_SESSION_CHANGED;
                break;
            case CARD_LIMIT_REACHED:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED;
                break;
            case CARD_LINKED_TO_OTHER_ACCOUNT:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT;
                break;
            case SERVER_ERROR:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_SERVER_ERROR;
                break;
            case UNKNOWN:
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_UNKNOWN;
                break;
            default:
                LFLog.assertFail("LBCardLinkedDataBroker", "Unhandled enum: " + errorCode);
                reason = LBCardLinkedOffersReason.ADD_CARD_FAILED_UNKNOWN;
                break;
        }
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, cardModel, errorMessage);
        } else {
            informCardNotChanged(reason, cardModel, errorMessage);
        }
        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, cardModel, errorMessage);
        } else {
            informOfferNotChanged(reason, cardModel, errorMessage);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, cardModel, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, cardModel, errorMessage);
        }
    }

    /**
     * Mirrors handleAddCardOnSuccess with the delete reason and flag; the removed card model is
     * the payload of all three families.
     */
    protected void handleRemoveCardOnSuccess(final Map<String, Object> eventPayload) {
        mIsDeleteUserCardInProgress = false;
        LFCardLinkedCardModel cardModel = null;
        if (eventPayload != null) {
            cardModel = (LFCardLinkedCardModel) eventPayload
                    .get("event.card.linked.data.key.credit.card");
        }
        if (cardModel == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Remove card succeeded, but card is null");
        }
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.DELETE_CARD_SUCCESS;
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, cardModel, null);
        } else {
            informCardNotChanged(reason, cardModel, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, cardModel, null);
        } else {
            informOfferNotChanged(reason, cardModel, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, cardModel, null);
        } else {
            informRedeemedOfferNotChanged(reason, cardModel, null);
        }
    }

    /**
     * The payload lookups are null-guarded, so a missing payload yields a null card, an assertion,
     * and the generic delete failure reason.
     */
    protected void handleRemoveCardOnFailure(final Map<String, Object> eventPayload) {
        mIsDeleteUserCardInProgress = false;
        LFCardLinkedCardModel cardModel = null;
        LMCardLinkedOfferManager.DeleteUserCardError managerError = null;
        if (eventPayload != null) {
            cardModel = (LFCardLinkedCardModel) eventPayload
                    .get("event.card.linked.data.key.credit.card");
            managerError = (LMCardLinkedOfferManager.DeleteUserCardError)
                    eventPayload.get("event.card.linked.data.key.delete.card.error");
        }
        if (cardModel == null) {
            LFLog.assertFail("LBCardLinkedDataBroker", "Remove card failed, but card is null");
        }
        if (managerError == null) {
            managerError = LMCardLinkedOfferManager.DeleteUserCardError.UNKNOWN_ERROR;
        }
        final String errorMessage = getErrorMessage(eventPayload);


        final LBCardLinkedOffersReason reason;
        // An invalid card and a session change have their own reasons; everything else becomes
        // DELETE_CARD_FAILED.
        switch (managerError) {
            case INVALID_CARD:
                reason = LBCardLinkedOffersReason.DELETE_CARD_FAILED_INVALID_CARD;
                break;
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.DELETE_CARD_FAILED_SESSION_CHANGED;
                break;
            case UNKNOWN_ERROR:
            default:
                reason = LBCardLinkedOffersReason.DELETE_CARD_FAILED;
                break;
        }
        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, cardModel, errorMessage);
        } else {
            informCardNotChanged(reason, cardModel, errorMessage);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, cardModel, errorMessage);
        } else {
            informOfferNotChanged(reason, cardModel, errorMessage);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, cardModel, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, cardModel, errorMessage);
        }
    }

    /**
     * The loaded card data is passed as payload to all three families, but mUserCardData is only
     * refreshed by setupUserCardModels.
     */
    protected void handleAvailableCardsOnSuccess(final Map<String, Object> eventPayload) {
        mIsLoadUserCardsInProgress = false;
        LMCardLinkedOfferManager.UserCardData cards = null;
        if (eventPayload != null) {
            cards = (LMCardLinkedOfferManager.UserCardData)
                    eventPayload.get("event.card.linked.data.key.user.cards");
        }
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.LOAD_CARDS_SUCCESS;
        // Any change in cache signals either an offer/userCard event.
        if (isCachedUserCardsChanged(eventPayload)) {
            // With card data as payload, the log line reports the class name and the number of
            // cards.
            informCardChanged(reason, cards, null);
        } else {
            informCardNotChanged(reason, cards, null);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, cards, null);
        } else {
            informOfferNotChanged(reason, cards, null);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, cards, null);
        } else {
            informRedeemedOfferNotChanged(reason, cards, null);
        }
    }

    /**
     * Error mapping follows the offer load failure handlers with the user cards error key and
     * LOAD_CARDS reasons.
     */
    protected void handleAvailableCardsOnFailure(final Map<String, Object> eventPayload) {
        mIsLoadUserCardsInProgress = false;
        LMCardLinkedOfferManager.LoadUserCardsError errorStatus =
                (LMCardLinkedOfferManager.LoadUserCardsError)
                        eventPayload.get(
                                "event.card.linked.data.key.load.user.cards.error");
        if (errorStatus == null) {
            errorStatus = LMCardLinkedOfferManager.LoadUserCardsError.UNKNOWN_ERROR;
        }
        final String errorMessage = getErrorMessage(eventPayload);

        final LBCardLinkedOffersReason reason;
        switch (errorStatus) {
            case SESSION_CHANGED:
                reason = LBCardLinkedOffersReason.LOAD_CARDS_FAILED_SESSION_CHANGED;
                break;
            case UNKNOWN_ERROR:
            default:
                reason = LBCardLinkedOffersReason.LOAD_CARDS_FAILED;
                break;
        }

        if (isCachedUserCardsChanged(eventPayload)) {
            informCardChanged(reason, null, errorMessage);
        } else {
            informCardNotChanged(reason, null, errorMessage);
        }

        if (isCachedOffersChanged(eventPayload)) {
            informOfferChanged(reason, null, errorMessage);
        } else {
            informOfferNotChanged(reason, null, errorMessage);
        }

        if (isCachedRedeemedOffersChanged(eventPayload)) {
            informRedeemedOfferChanged(reason, null, errorMessage);
        } else {
            informRedeemedOfferNotChanged(reason, null, errorMessage);
        }
    }

    /**
     * The TOS handlers ignore the event payload and report only the reason.
     */
    protected void handleUpdateTOSEventOnSuccess(final Map<String, Object> eventPayload) {
        mIsUpdateUserAcceptedTOSInProgress = false;
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.UPDATE_TOS_SUCCESS;
        informTOSUpdated(reason, null, null);
    }

    /**
     * Failure reports UPDATE_TOS_FAILURE with no error message, even if the event carried one.
     */
    protected void handleUpdateTOSEventOnFailure(final Map<String, Object> eventPayload) {
        mIsUpdateUserAcceptedTOSInProgress = false;
        final LBCardLinkedOffersReason reason = LBCardLinkedOffersReason.UPDATE_TOS_FAILURE;
        informTOSNotUpdated(reason, null, null);
    }

    // Notification handlers

    private class OffersEventOnSuccessListener implements LMEventManager.LMEventListener {
        /**
         * Each inner listener class below ignores the event code and forwards the payload to one
         * handle method; subclasses change behaviour by overriding those handle methods.
         */
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleOffersOnSuccess(eventPayload);
        }
    }

    private class OffersEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleOffersOnFailure(eventPayload);
        }
    }

    private class HistoryOffersEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleHistoryOffersOnSuccess(eventPayload);
        }
    }

    private class HistoryOffersEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleHistoryOffersOnFailure(eventPayload);
        }
    }

    private class OfferActivationEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleOfferActivationOnSuccess(eventPayload);
        }
    }

    private class OfferActivationEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleOfferActivationOnFailure(eventPayload);
        }
    }

    private class SessionEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleSessionOnSuccess(eventPayload);
        }
    }

    private class SessionEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleSessionOnFailure(eventPayload);
        }
    }

    private class ClearSessionEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleClearSessionOnSuccess(eventPayload);
        }
    }

    private class AddCardEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventCode, Map<String, Object> eventPayload) {
            handleAddCardOnSuccess(eventPayload);
        }
    }

    private class AddCardEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventCode, Map<String, Object> eventPayload) {
            handleAddCardOnFailure(eventPayload);
        }
    }

    private class RemoveCardEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventCode, Map<String, Object> eventPayload) {
            handleRemoveCardOnSuccess(eventPayload);
        }
    }

    private class RemoveCardEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventCode, Map<String, Object> eventPayload) {
            handleRemoveCardOnFailure(eventPayload);
        }
    }

    private class AvailableCardsEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleAvailableCardsOnSuccess(eventPayload);
        }
    }

    private class AvailableCardsEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleAvailableCardsOnFailure(eventPayload);
        }
    }

    private class UpdateTOSEventOnSuccessListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleUpdateTOSEventOnSuccess(eventPayload);
        }
    }

    private class UpdateTOSEventOnFailureListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventCode, final Map<String, Object> eventPayload) {
            handleUpdateTOSEventOnFailure(eventPayload);
        }
    }

    /**
     * Builds the text for the inform helpers' log lines from the reason and a short description of
     * the payload.
     */
    private String getPayloadLogMessage(final LBCardLinkedOffersReason reason,
                                        final Object payload) {
        String payloadString = "null";
        // A null payload is written as the word null, so failure and session events still produce
        // a readable line.
        if (payload != null) {
            // Provide useful information for various entities
            payloadString = "class=" + payload.getClass().getSimpleName();
            // Offer models are tested before card and data types; a payload of any other class is
            // logged with its class name only.
            if (payload instanceof LFBaseOfferModel) {
                final LFBaseOfferModel offer = (LFBaseOfferModel) payload;
                payloadString += ", offerId=" + offer.getOfferId();
            } else if (payload instanceof LFCardLinkedCardModel) {
                final LFCardLinkedCardModel card = (LFCardLinkedCardModel) payload;
                payloadString += ", cardId=" + card.getCardId();
            } else if (payload instanceof LMCardLinkedOfferManager.UserCardData) {
                final LMCardLinkedOfferManager.UserCardData data =
                        (LMCardLinkedOfferManager.UserCardData) payload;
                payloadString += ", cards=" + getCollectionSize(data.userCards);
            } else if (payload instanceof LMCardLinkedOfferManager.OfferData) {
                final LMCardLinkedOfferManager.OfferData data =
                        (LMCardLinkedOfferManager.OfferData) payload;
                payloadString += ", offers=" + getCollectionSize(data.offers);
            }
        }
        // Example: reason LOAD_OFFERS_SUCCESS with OfferData holding three offers gives
        // "LOAD_OFFERS_SUCCESS, payload: class=OfferData, offers=3".
        return reason + ", payload: " + payloadString;
    }

    /**
     * Counts a null collection as zero, so card or offer data with a missing list still logs a
     * count.
     */
    private int getCollectionSize(final Collection collection) {
        return collection == null ? 0 : collection.size();
    }
}
