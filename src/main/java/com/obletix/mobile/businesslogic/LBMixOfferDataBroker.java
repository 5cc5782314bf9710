/*
 * Keeps a cached list of best offers from the mix offer manager and swaps in the card-linked offer
 * models held by a card-linked broker it owns and listens to. Loading is asynchronous:
 * startBestOfferModelsUpdate asks the manager to load, and the outcome arrives through event
 * listeners that setBestOffersListener registers. A successful load then starts card-linked
 * session, card and offer loads, whose results come back through the broker callbacks and rebuild
 * the models. Freshness compares the cache date with a configured reload interval, and every
 * outcome goes to the single BestOffersListener.
 */
package com.obletix.mobile.businesslogic;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.offers.codes.LMCouponCodeManager;
import com.obletix.mobile.manager.offers.mix.LMMixOfferManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Set as the card-linked broker's listener in the constructor, so the on... callbacks below are
 * how card-linked results return.
 */
public class LBMixOfferDataBroker implements LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {



    /**
     * Values returned by getCardLinkedAccountStatus, in the order its checks run: login first,
     * then password, then cards.
     */
    public enum CardLinkedAccountStatus {
        LOGIN_REQUIRED,
        PASSWORD_REQUIRED,
        CREDIT_CARD_REQUIRED,
        SETUP_COMPLETE
    };

    /**
     * LOAD_SUCCESS follows an event-driven load and REFRESHED a card-linked merge. FRESH means no
     * reload was needed, and LOAD_FAILED covers both a load that could not start and a failed or
     * empty load event.
     */
    public enum Reason {
        BEST_OFFERS_LOAD_SUCCESS,
        BEST_OFFERS_LOAD_FAILED,
        BEST_OFFERS_REFRESHED,
        BEST_OFFERS_FRESH
    };

    /**
     * Single callback target; every inform... method skips notification when it is null.
     */
    public interface BestOffersListener {
        public void onBestOffersUpdated(LBMixOfferDataBroker broker, Reason reason);
        public void onBestOffersNotUpdated(LBMixOfferDataBroker broker, Reason reason);
        public void onCardLinkedOffersChanged(LBMixOfferDataBroker broker, LBCardLinkedOffersReason reason, String errorMessage, Object payload );
        public void onCardLinkedOffersNotChanged(LBMixOfferDataBroker broker, LBCardLinkedOffersReason reason, String errorMessage, Object payload );
    }

    private LBCardLinkedOffersDataBroker mCardLinkedOffersDataBroker;
    private BestOffersListener mBestOffersListener;
    /**
     * Created together and registered on the event manager only while a BestOffersListener is set;
     * null otherwise.
     */
    private BestOffersLoadedListener mBestOffersLoadedListener;
    private FailedBestOffersLoadListener mFailedBestOffersLoadListener;


    /**
     * Mix offers with card-linked entries replaced by broker models. Null until the first
     * non-empty data arrives, and never overwritten by empty data.
     */
    private List<LFBaseOfferModel> mBestOfferModels;
    /**
     * Cache date taken from the same data as mBestOfferModels; null counts as stale.
     */
    private Date mBestOfferModelsCacheDate;

    /**
     * The card-linked broker is created once here and never replaced, so getCardLinkedBroker
     * always returns this instance.
     */
    public LBMixOfferDataBroker(){
         mCardLinkedOffersDataBroker = new LBCardLinkedOffersDataBroker();
         mCardLinkedOffersDataBroker.setListener(this);
    }

    /**
     * Builds everything from data the managers already hold, without loading: card-linked session,
     * offers and cards, then mix offers, then the merge. Mix offers must be set first because the
     * merge works on mBestOfferModels.
     */
    public void setupModels() {
        LBCardLinkedOffersDataBroker cliqDataBroker = getCardLinkedBroker();
        cliqDataBroker.setupSessionStatus();
        cliqDataBroker.setupOfferModels();
        cliqDataBroker.setupUserCardModels();

        setupMixOfferModels();
        updateBestOffersWithCardLinkedOffers(cliqDataBroker.getOffers());
    }

    public List<LFBaseOfferModel> getBestOfferModels() {
        return mBestOfferModels;
    }

    public void startBestOfferModelsUpdate() {
        LBCardLinkedOffersDataBroker cliqDataBroker = getCardLinkedBroker();

        // Cards only count toward freshness during an established session. Example: session
        // active, offers fresh, cards stale gives cliqFresh false, so a reload starts.
        boolean cardLinkedActive = cliqDataBroker.getSessionStatus()
                == LBCardLinkedOffersDataBroker.SessionStatus.SESSION_ESTABLISHED;
        boolean cliqOffersFresh = cliqDataBroker.isOfferModelFresh();
        boolean cliqUserCardsFresh = cliqDataBroker.isUserCardModelFresh();
        boolean bestOffersFresh = isBestOffersDataFresh();
        boolean cliqFresh = cardLinkedActive ? cliqOffersFresh && cliqUserCardsFresh : cliqOffersFresh;

        if (bestOffersFresh && cliqFresh) {
            informBestOffersNotUpdated(Reason.BEST_OFFERS_FRESH);
        } else {
            // Only a failure to start is reported here; a load that starts reports later through
            // the event listeners.
            if (!startLoadingMixOfferBestOffers()) {
                informBestOffersNotUpdated(Reason.BEST_OFFERS_LOAD_FAILED);
            }
        }
    }

    public BestOffersListener getBestOffersListener() {
        return mBestOffersListener;
    }

    /**
     * A non-null listener registers two new event listeners unless they are already registered.
     * Null unregisters the ones created by
     * the previous non-null call and drops them.
     */
    public void setBestOffersListener(BestOffersListener listener) {
        mBestOffersListener = listener;

        LMEventManager eventMgr = getEventManager();
        if (mBestOffersListener != null) {
            // Checking one listener field covers both, since they are created together. Repeated
            // non-null calls only swap the callback target without registering again.
            if (mBestOffersLoadedListener == null) {
                mBestOffersLoadedListener = new BestOffersLoadedListener();
                mFailedBestOffersLoadListener = new FailedBestOffersLoadListener();
                eventMgr.register("event.mix.best.offers.loaded", mBestOffersLoadedListener);
                eventMgr.register(
                        "event.mix.best.offers.load.failed", mFailedBestOffersLoadListener);
            }
        } else {
            eventMgr.unregister(
                    "event.mix.best.offers.loaded", mBestOffersLoadedListener);
            eventMgr.unregister("event.mix.best.offers.load.failed",
                    mFailedBestOffersLoadListener);
            // Clearing the fields lets the next non-null call create and register fresh listeners.
            mBestOffersLoadedListener = null;
            mFailedBestOffersLoadListener = null;
        }
    }

    public CardLinkedAccountStatus getCardLinkedAccountStatus() {
        CardLinkedAccountStatus status = CardLinkedAccountStatus.SETUP_COMPLETE;

        LMAccountManager accountMgr = getAccountManager();
        LFUserAccountModel accountModel = accountMgr.getUserAccountModel();

        LMCardLinkedOfferManager.UserCardData userCards = mCardLinkedOffersDataBroker.getUserCards();
        // Checks stop at the first unmet requirement. No account gives LOGIN_REQUIRED even if
        // cards exist; an account with a null password gives PASSWORD_REQUIRED; then a missing or
        // empty card list gives CREDIT_CARD_REQUIRED. SETUP_COMPLETE remains only when all pass.
        if (accountModel == null) {
            status = CardLinkedAccountStatus.LOGIN_REQUIRED;
        } else if (accountModel.getPassword() == null) {
            status = CardLinkedAccountStatus.PASSWORD_REQUIRED;
        } else if (userCards == null || userCards.userCards == null
                || userCards.userCards.size() == 0) {
            status = CardLinkedAccountStatus.CREDIT_CARD_REQUIRED;
        }

        return status;
    }

    public boolean activateCardLinkedOffer(LFCardLinkedOfferModel offerModel) {
        // Returns false without touching the broker when setup is incomplete or an activation is
        // already running, so only one activation starts at a time. Otherwise returns what
        // startActivateOfferModel reports.
        return getCardLinkedAccountStatus() == CardLinkedAccountStatus.SETUP_COMPLETE
                && !mCardLinkedOffersDataBroker.isActivateOfferModelInProgress()
                ? mCardLinkedOffersDataBroker.startActivateOfferModel(offerModel) : false;
    }

    public List<LFCardLinkedOfferModel> getActivatedCardLinkedOffers() {
        return mCardLinkedOffersDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
    }

    public URL urlForCouponCodeOffer(LFCouponCodeModel offerModel) {
        LMCouponCodeManager couponCodeManager = getCouponCodeManager();
        return couponCodeManager.getURLForCouponCode(offerModel);
    }

    public boolean isMinorCardLinkedTOSUpdate() {
        return mCardLinkedOffersDataBroker.isMinorTOSUpdate();
    }

    public boolean isMajorCardLinkedTOSUpdate() {
        return mCardLinkedOffersDataBroker.isMajorTOSUpdate();
    }

    public boolean userAcceptedLatestCardLinkedTOS() {
        return mCardLinkedOffersDataBroker.updateUserAcceptedTOS();
    }

    protected void handleBestOffersLoaded(Map<String, Object> eventData) {
        // A missing key yields null, which is handled as a failed load.
        LMMixOfferManager.BestOffersData data = (LMMixOfferManager.BestOffersData) eventData.get(
                "event.mix.data.key.best.offers.data");
        // Empty offers or a missing cache date count as failure, and the previous models and cache
        // date are kept.
        if (data == null || data.offers == null || data.offers.size() == 0 ||
                data.cacheDate == null) {
            LFLog.d("LBMixOfferDataBroker", "handleBestOffersLoaded reached with no data in payload " + eventData);
            informBestOffersNotUpdated(Reason.BEST_OFFERS_LOAD_FAILED);
            return;
        }

        updateBestOfferModelsWithBestOfferData(data);
        if (mBestOffersListener != null) {
            mBestOffersListener.onBestOffersUpdated(this, Reason.BEST_OFFERS_LOAD_SUCCESS);
        }

        // After success the card-linked data is loaded so its offers can be merged. The listener
        // hears LOAD_SUCCESS first and REFRESHED when a merge later happens.
        startLoadingCardLinkedModels();
    }

    protected void handleFailedBestOffersLoad(Map<String, Object> eventData) {
        informBestOffersNotUpdated(Reason.BEST_OFFERS_LOAD_FAILED);
    }

    public boolean startLoadingMixOfferBestOffers() {
        LMMixOfferManager offerMgr = getMixOfferManager();

        // True only means the load started; its outcome comes back as one of the two registered
        // events.
        boolean result = offerMgr.loadBestOffers();
        if (!result) {
            LFLog.d("LBMixOfferDataBroker", "Could not load best offers");
        }
        return result;
    }

    public void onOffersChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // Rebuilds all models and starts further card-linked loads, then reloads the mix list and
        // merges the broker's offers before telling the listener.
        refreshCardLinkedModels();

        setupMixOfferModels();
        updateBestOffersAndNotify();

        informCardLinkedOffersChanged(reason, payload);
    }

    public void onOffersNotChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        informCardLinkedOffersNotChanged(reason, payload);
    }

    /**
     * Redeemed-offer results leave the best-offer list untouched.
     */
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    public void onUserCardChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        refreshCardLinkedModels();
    }

    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // When cards did not change, another card load is started unless one is already running.
        startLoadingCardLinkedCards();
    }

    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LFUserAccountModel user) {
        refreshCardLinkedModels();
    }

    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            String errorStr) {
        // Session failures carry only an error string, so it is wrapped in a payload with no data
        // to fit the listener's card-linked callback.
        LBCardLinkedOffersDataBroker.ListenerPayload payload =
                new LBCardLinkedOffersDataBroker.ListenerPayload(errorStr, null);
        informCardLinkedOffersNotChanged(reason, payload);
    }

    public void onTOSUpdate(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker broker, LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    protected void setupMixOfferModels() {
        LMMixOfferManager offerMgr = getMixOfferManager();
        // Takes what the manager already holds; null or empty data leaves the current models in
        // place.
        LMMixOfferManager.BestOffersData data = offerMgr.retrieveBestOffers();
        updateBestOfferModelsWithBestOfferData(data);
    }

    protected void refreshCardLinkedModels() {
        // Models are rebuilt from current data before new loads start.
        setupModels();
        startLoadingCardLinkedModels();
    }

    protected boolean startLoadingCardLinkedModels() {
        // Short-circuits at the first step that is running or starts, since each completion
        // returns through a broker callback. Example: a session load in progress returns true and
        // starts nothing else. Only when session, cards and offers all fail to start are the mix
        // offers rebuilt and merged at once, returning false.
        if (!startLoadingCardLinkedSession() && !startLoadingCardLinkedCards()
                && !startLoadingCardLinkedOffers()) {
            setupMixOfferModels();
            updateBestOffersAndNotify();
            return false;
        }
        return true;
    }

    protected boolean startLoadingCardLinkedSession() {
        // An in-progress load counts as started, so no second request is issued.
        return mCardLinkedOffersDataBroker.isEstablishSessionInProgress() ? true
                : mCardLinkedOffersDataBroker.startEstablishSession();
    }

    protected boolean startLoadingCardLinkedOffers() {
        return mCardLinkedOffersDataBroker.isOfferModelsUpdateInProgress() ? true
                : mCardLinkedOffersDataBroker.startOfferModelUpdates();
    }

    protected boolean startLoadingCardLinkedCards() {
        return mCardLinkedOffersDataBroker.isUserCardModelsUpdateInProgress() ? true
                : mCardLinkedOffersDataBroker.startUserCardModelUpdates();
    }

    /**
     * Managers are looked up from the factory on each call rather than kept in fields.
     */
    protected LMMixOfferManager getMixOfferManager() {
        return LMManagerFactory.getInstance().getMixOfferManager();
    }

    protected LMCouponCodeManager getCouponCodeManager() {
        return LMManagerFactory.getInstance().getCouponCodeManager();
    }

    protected LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    protected LBCardLinkedOffersDataBroker getCardLinkedBroker() {
        return mCardLinkedOffersDataBroker;
    }

    /**
     * Forwards to the outer instance, so events reach this broker only while registered.
     */
    private class BestOffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventId, Map<String, Object> eventData) {
            handleBestOffersLoaded(eventData);
        }
    }

    private class FailedBestOffersLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventId, Map<String, Object> eventData) {
            handleFailedBestOffersLoad(eventData);
        }
    }

    protected boolean isDateFresh(Date date) {
        // A null date is always stale.
        if (date != null) {
            long currTime = System.currentTimeMillis();
            long dataTime = date.getTime();
            long delta = currTime - dataTime;
            // The interval is compared with the millisecond delta. Example: a cache 30000 ms old
            // with interval 60000 is fresh; a future cache date gives a negative delta and is also
            // fresh.
            int reloadTime = getConfigManager().getIntValueForKey(
                    "mobile.ui.mix.offer.best.offer.reload.interval");
            if (delta <= reloadTime) {
                return true;
            }
        }

        return false;
    }

    protected boolean isBestOffersDataFresh() {
        return isDateFresh(mBestOfferModelsCacheDate);
    }

    protected void updateBestOfferModelsWithBestOfferData(LMMixOfferManager.BestOffersData data) {
        if (data != null && data.offers != null && data.offers.size() != 0) {
            // Date and list change together, so freshness always describes the list held.
            mBestOfferModelsCacheDate = data.cacheDate;
            mBestOfferModels = data.offers;
        } else {
            LFLog.d("LBMixOfferDataBroker", "updateBestOfferModelsWithBestOfferData have no data passed in");
        }
    }

    protected void informBestOffersUpdated(Reason reason) {
        if (mBestOffersListener != null) {
            mBestOffersListener.onBestOffersUpdated(this, reason);
        }
    }

    protected void informBestOffersNotUpdated(Reason reason) {
        if (mBestOffersListener != null) {
            mBestOffersListener.onBestOffersNotUpdated(this, reason);
        }
    }

    protected void informCardLinkedOffersChanged(LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (mBestOffersListener != null) {
            // The payload is dereferenced directly, so callers must pass a non-null payload.
            mBestOffersListener.onCardLinkedOffersChanged(this, reason, payload.errorMessage,
                    payload.payload);
        }
    }

    protected void informCardLinkedOffersNotChanged(LBCardLinkedOffersReason reason,
            LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (mBestOffersListener != null) {
            mBestOffersListener.onCardLinkedOffersNotChanged(this, reason, payload.errorMessage,
                    payload.payload);
        }
    }

    protected void updateBestOffersAndNotify() {
        updateBestOffersWithCardLinkedOffers(mCardLinkedOffersDataBroker.getOffers());
        // REFRESHED is sent even when the merge changed nothing or returned early.
        informBestOffersUpdated(Reason.BEST_OFFERS_REFRESHED);
    }

    protected void updateBestOffersWithCardLinkedOffers(
            List<LFCardLinkedOfferModel> cardLinkedOffers) {
        // With no best offers or no card-linked offers, the list is left as it is.
        if (mBestOfferModels == null || mBestOfferModels.size() == 0 ||
                cardLinkedOffers == null || cardLinkedOffers.size() == 0) {
            return;
        }

        List<LFBaseOfferModel> replacementOffers =
                new ArrayList<LFBaseOfferModel>(mBestOfferModels.size());
        // Other offers keep their position. Each card-linked best offer is replaced by every equal
        // broker model, so it is dropped when none is equal and repeated when several are.
        // Example: best [A, C1, B] with broker [C1'] equal to C1 gives [A, C1', B]; if not equal,
        // [A, B].
        for (LFBaseOfferModel model : mBestOfferModels) {
            if (!(model instanceof LFCardLinkedOfferModel)) {
                replacementOffers.add(model);
            } else {
                LFCardLinkedOfferModel bestOffer = (LFCardLinkedOfferModel) model;
                for (LFCardLinkedOfferModel cardLinkedOfferModel : cardLinkedOffers) {
                    if (bestOffer.equals(cardLinkedOfferModel)) {
                        replacementOffers.add(cardLinkedOfferModel);
                    }
                }
            }
        }

        // A new list is assigned rather than the old one modified, so a list returned earlier by
        // getBestOfferModels stays unchanged.
        mBestOfferModels = replacementOffers;
    }
}
