/*
 * Keeps the list of nearby geo-offers used for notifications and decides on each update request
 * whether it is still fresh, or whether a new location or a new geo-offer load is needed. Location
 * changes and geo-offer load results arrive as events through three listeners registered in
 * setListener. Those listeners update mOffers, mOffersLocation and mOffersLoadTime and report to
 * the one NCGeoOfferNotificationDataBrokerListener. The class also receives callbacks from its own
 * LBCardLinkedOffersDataBroker, reloads the card-linked models when they change, and swaps the
 * matching card-linked offers into the geo-offer list. Event results are only received after
 * setListener has been called with a non-null listener.
 */
package com.obletix.ciapp.manager.geooffernotification;

import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.offers.codes.LMCouponCodeManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the card-linked broker's listener because the constructor registers this instance on
 * the broker it creates, so that broker's results come back through the callbacks below.
 */
public class NCGeoOfferNotificationDataBroker implements LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {

    /**
     * Reasons passed to the listener; NEARBY_OFFERS_LOAD_SUCCESS and NEARBY_OFFERS_REFRESHED go
     * through onOffersChanged, and every other value goes through onOffersNotChanged.
     */
    public enum Reason {
        LOCATION_EXPLICIT_SET,
        LOCATION_TIMED_OUT,
        LOCATION_FAILED,
        NEARBY_OFFERS_LOAD_SUCCESS,
        NEARBY_OFFERS_LOAD_FAILED,
        NEARBY_OFFERS_REFRESHED,
        NEARBY_OFFERS_FRESH,
    }

    /**
     * Result of getCardLinkedAccountStatus. It tests login, then password, then cards, and the
     * first missing step wins.
     */
    public enum CardLinkedAccountStatus {
        LOGIN_REQUIRED,
        PASSWORD_REQUIRED,
        CREDIT_CARD_REQUIRED,
        SETUP_COMPLETE,
    }

    /**
     * 5 * 1000 * 60 = 300000 ms, five minutes. isDataFresh compares with <=, so offers loaded
     * exactly 300000 ms ago still count as fresh.
     */
    public static final int NEARBY_OFFER_CACHE_INTERVAL_MILLI_SECOND = 5 * 1000 * 60;

    private LMLocationManager mLocationManager;
    private LBCardLinkedOffersDataBroker mCardLinkedOffersDataBroker;
    private NCGeoOfferNotificationManager mGeoOfferNotificationManager;

    protected NCGeoOfferNotificationDataBrokerListener mListener;

    /**
     * Replaced by the loaded event, rewritten by the card-linked merge, and set to null by
     * clearModels or a failed load.
     */
    protected List<NCGeoOfferModel> mOffers;
    /**
     * Set both when a load starts and when the loaded event arrives. isAddressesCloseEnough
     * compares new locations against it.
     */
    protected LFAddressModel mOffersLocation;
    /**
     * Null until a load succeeds, and set back to null when a load starts or fails, so isDataFresh
     * reports stale in those windows.
     */
    protected Date mOffersLoadTime;

    private boolean mIsLoadGeoOffersInProgress;

    /**
     * The listener instances are kept so that setListener can unregister the same objects it
     * registered.
     */
    private LocationEventListener mLocationEventListener;
    private GeoOffersLoadedListener mGeoOffersLoadedListener;
    private GeoOffersLoadFailedListener mGeoOffersLoadFailedListener;

    public interface NCGeoOfferNotificationDataBrokerListener {
        public void onOffersChanged(NCGeoOfferNotificationDataBroker manager, Reason reason);

        public void onOffersNotChanged(NCGeoOfferNotificationDataBroker manager, Reason reason);

        public void onCardLinkedOffersChanged(NCGeoOfferNotificationDataBroker manager, LBCardLinkedOffersReason reason, String errorMessage, Object payload);

        public void onCardLinkedOffersNotChanged(NCGeoOfferNotificationDataBroker manager, LBCardLinkedOffersReason reason, String errorMessage, Object payload);
    }

    /**
     * The managers are looked up once here. The card-linked broker is owned by this instance and
     * reports back through this object's callbacks.
     */
    public NCGeoOfferNotificationDataBroker() {
        mLocationManager = getLocationManager();
        mGeoOfferNotificationManager = getGeoOfferNotificationManager();
        mCardLinkedOffersDataBroker = new LBCardLinkedOffersDataBroker();
        mCardLinkedOffersDataBroker.setListener(this);
    }

    /**
     * Prepares session status, offer models and user card models on the card-linked broker, in
     * that order. Callers run it before starting card-linked loads.
     */
    public void setupModels() {
        LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
        cardLinkedOffersDataBroker.setupSessionStatus();
        cardLinkedOffersDataBroker.setupOfferModels();
        cardLinkedOffersDataBroker.setupUserCardModels();
    }

    /**
     * An explicit location stops here with LOCATION_EXPLICIT_SET. Otherwise the branches below
     * lead to one of three outcomes: a fresh report, a location request whose result comes later
     * through LocationEventListener, or a geo-offer load whose result comes later through the
     * loaded or failed listener.
     */
    public void startOfferModelUpdates() {
        if (mLocationManager.getExplicitLocation() != null) {
            informOffersNotUpdated(Reason.LOCATION_EXPLICIT_SET);
        } else {
            LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
            LMLocationManager.LMLocationData lastKnownLocation = mLocationManager.getLastKnownLocation();
            LFAddressModel currentAddressModel = lastKnownLocation.getAddressModel();

            boolean isLocationDataFresh = mLocationManager.isLocationDataFresh(currentAddressModel, lastKnownLocation.getTimestamp());
            boolean distanceCloseEnough = isAddressesCloseEnough(currentAddressModel, mOffersLocation);
            boolean isCliqSessionEstablished = cardLinkedOffersDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.SESSION_ESTABLISHED;
            boolean isCliqOfferFresh = cardLinkedOffersDataBroker.isOfferModelFresh();
            boolean isCliqCardFresh = cardLinkedOffersDataBroker.isUserCardModelFresh();
            boolean isNearbyOfferFresh = isDataFresh(mOffersLoadTime, NEARBY_OFFER_CACHE_INTERVAL_MILLI_SECOND);

            // Without an established session only the offer models must be fresh, because user
            // cards are not required.
            boolean isCliqFresh;
            if (isCliqSessionEstablished) {
                isCliqFresh = isCliqOfferFresh && isCliqCardFresh;
            } else {
                isCliqFresh = isCliqOfferFresh;
            }

            // All four must hold. For example, a fresh fix near mOffersLocation, fresh card-linked
            // data and offers loaded two minutes ago give NEARBY_OFFERS_FRESH, and no load is
            // started.
            if (isLocationDataFresh && distanceCloseEnough && isCliqFresh && isNearbyOfferFresh) {
                informOffersNotUpdated(Reason.NEARBY_OFFERS_FRESH);
            } else if (!isLocationDataFresh) {
                // Only a failed request is reported now; a successful request is answered later by
                // a location event.
                if (!mLocationManager.requestLocationUpdate()) {
                    informOffersNotUpdated(Reason.LOCATION_FAILED);
                }
            } else {
                // startLoadingNearbyOffers returns false both for a null address, which it does
                // not report, and for a refused load, which it already reports. The null test
                // makes sure the failure is sent exactly once.
                if (!startLoadingNearbyOffers(currentAddressModel) && currentAddressModel == null) {
                    informOffersNotUpdated(Reason.NEARBY_OFFERS_LOAD_FAILED);
                }
            }
        }
    }

    public List<NCGeoOfferModel> getOfferModels() {
        return mOffers;
    }

    /**
     * Only the list is cleared. mOffersLocation and mOffersLoadTime keep their values, so this
     * call does not reset the freshness checks in startOfferModelUpdates.
     */
    public void clearModels() {
        mOffers = null;
    }

    /**
     * Replaces the event registrations. A null listener unregisters all three, after which
     * location and load events are no longer handled.
     */
    public void setListener(NCGeoOfferNotificationDataBrokerListener listener) {
        mListener = listener;
        if (mListener != null) {
            // The three listeners are created together, so testing one shows whether earlier
            // registrations exist. Unregistering them first keeps each event from being delivered
            // twice.
            if (mLocationEventListener != null) {
                getEventManager().unregister("NCGeoOfferNotificationManager.event.geo.offers.loaded", mGeoOffersLoadedListener);
                getEventManager().unregister("NCGeoOfferNotificationManager.event.geo.offers.load.failed", mGeoOffersLoadFailedListener);
                getEventManager().unregister("LMLocationManager.event", mLocationEventListener);
            }
            mLocationEventListener = new LocationEventListener();
            mGeoOffersLoadedListener = new GeoOffersLoadedListener();
            mGeoOffersLoadFailedListener = new GeoOffersLoadFailedListener();

            getEventManager().register("LMLocationManager.event", mLocationEventListener);
            getEventManager().register("NCGeoOfferNotificationManager.event.geo.offers.loaded", mGeoOffersLoadedListener);
            getEventManager().register("NCGeoOfferNotificationManager.event.geo.offers.load.failed", mGeoOffersLoadFailedListener);
        } else {
            getEventManager().unregister("NCGeoOfferNotificationManager.event.geo.offers.loaded", mGeoOffersLoadedListener);
            getEventManager().unregister("NCGeoOfferNotificationManager.event.geo.offers.load.failed", mGeoOffersLoadFailedListener);
            getEventManager().unregister("LMLocationManager.event", mLocationEventListener);
        }
    }

    /**
     * For example, an account with a password but an empty or null card list gives
     * CREDIT_CARD_REQUIRED, and a null account gives LOGIN_REQUIRED whatever the cards are.
     */
    public CardLinkedAccountStatus getCardLinkedAccountStatus() {
        LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
        CardLinkedAccountStatus status = CardLinkedAccountStatus.SETUP_COMPLETE;
        LMAccountManager accountManager = getAccountManager();
        LFUserAccountModel userAccountModel = accountManager.getUserAccountModel();
        LMCardLinkedOfferManager.UserCardData userCards = cardLinkedOffersDataBroker.getUserCards();

        if (userAccountModel == null) {
            status = CardLinkedAccountStatus.LOGIN_REQUIRED;
        } else if (userAccountModel.getPassword() == null) {
            status = CardLinkedAccountStatus.PASSWORD_REQUIRED;
        } else if (userCards == null
                || userCards.userCards == null
                || userCards.userCards.size() == 0) {
            status = CardLinkedAccountStatus.CREDIT_CARD_REQUIRED;
        }

        return status;
    }

    /**
     * Returns true only when setup is complete, no activation is already running, and the broker
     * reports that it started one.
     */
    public boolean activateCardLinkedOffer(LFCardLinkedOfferModel offerModel) {
        boolean activationStarted = false;

        CardLinkedAccountStatus status = getCardLinkedAccountStatus();

        if (status == CardLinkedAccountStatus.SETUP_COMPLETE) {
            if (!getCardLinkedOffersDataBroker().isActivateOfferModelInProgress()) {

                activationStarted = getCardLinkedOffersDataBroker().startActivateOfferModel(offerModel);
            }
        }

        return activationStarted;
    }

    public List<LFCardLinkedOfferModel> getActivatedCardLinkedOffers() {
        // Filters the broker's offers down to those in the ACTIVATED state.
        return mCardLinkedOffersDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
    }

    public URL urlForCouponCodeOffer(LFCouponCodeModel model) {
        URL url;
        LMCouponCodeManager couponCodeManager = getCouponCodeManager();
        url = couponCodeManager.getURLForCouponCode(model);

        return url;
    }

    public boolean isMinorCardLinkedTOSUpdate() {
        return getCardLinkedOffersDataBroker().isMinorTOSUpdate();
    }

    public boolean isMajorCardLinkedTOSUpdate() {
        return getCardLinkedOffersDataBroker().isMajorTOSUpdate();
    }

    /**
     * Returns the broker's result from updateUserAcceptedTOS as is.
     */
    public boolean userAcceptedLatestCardLinkedTOS() {
        return getCardLinkedOffersDataBroker().updateUserAcceptedTOS();
    }

    /**
     * With no listener set, the notification is dropped.
     */
    protected void informOffersUpdated(Reason reason) {
        if (mListener != null) {
            mListener.onOffersChanged(this, reason);
        }
    }

    protected void informOffersNotUpdated(Reason reason) {
        if (mListener != null) {
            mListener.onOffersNotChanged(this, reason);
        }
    }


    /**
     * payload is dereferenced whenever a listener is set, so callers must pass a non-null payload.
     */
    protected void informCardLinkedOffersChanged(LBCardLinkedOffersReason cardLinkedOffersReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (mListener != null) {
            mListener.onCardLinkedOffersChanged(this, cardLinkedOffersReason, payload.errorMessage, payload.payload);
        }
    }

    protected void informCardLinkedOffersNotChanged(LBCardLinkedOffersReason cardLinkedOffersReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (mListener != null) {
            mListener.onCardLinkedOffersNotChanged(this, cardLinkedOffersReason, payload.errorMessage, payload.payload);
        }
    }

    /**
     * Rebuilds mOffers in its existing order. Geo offers that are not card-linked are kept as they
     * are. A card-linked geo offer gets the broker's instance that equals it, set on the same
     * object, and is kept once for each match; one with no match is dropped. For example, [coupon
     * A, linked B, linked C] with broker list [B'] becomes [A, B holding B']. A null or empty list
     * on either side leaves mOffers unchanged.
     */
    protected void updateNearbyOffersWithCardLinkedOffers(List<LFCardLinkedOfferModel> cardLinkedOffers) {
        if (getOfferModels() != null
                && getOfferModels().size() != 0
                && cardLinkedOffers != null
                && cardLinkedOffers.size() != 0) {

            List<NCGeoOfferModel> updatedGeoOffers = new ArrayList<NCGeoOfferModel>(getOfferModels().size());

            for (NCGeoOfferModel geoOfferModel : getOfferModels()) {
                if (!(geoOfferModel.getOfferModel() instanceof LFCardLinkedOfferModel)) {
                    updatedGeoOffers.add(geoOfferModel);
                } else {
                    LFCardLinkedOfferModel geoCardLinkedOffer = (LFCardLinkedOfferModel) geoOfferModel.getOfferModel();

                    for (LFCardLinkedOfferModel cardLinkedOfferModel : cardLinkedOffers) {
                        if (geoCardLinkedOffer.equals(cardLinkedOfferModel)) {
                            geoOfferModel.setOfferModel(cardLinkedOfferModel);
                            updatedGeoOffers.add(geoOfferModel);
                        }
                    }
                }
            }
            mOffers = updatedGeoOffers;
        }
    }

    /**
     * Always reports NEARBY_OFFERS_REFRESHED, even when the merge changed nothing because a list
     * was empty.
     */
    protected void updateNearbyOffersAndNotify() {
        updateNearbyOffersWithCardLinkedOffers(getCardLinkedOffersDataBroker().getOffers());
        informOffersUpdated(Reason.NEARBY_OFFERS_REFRESHED);
    }

    protected void refreshCardLinkedModels() {
        setupModels();
        startLoadingCardLinkedModels();
    }

    /**
     * Tries session, then cards, then offers. The first stage that is in progress or starts ends
     * the chain and returns true, and its completion comes back through the card-linked callbacks.
     * Only when no stage is running and none starts are the offers merged and the listener
     * notified here, and false is returned.
     */
    protected boolean startLoadingCardLinkedModels() {
        boolean isLoading = true;

        if (!startLoadingCardLinkedSession()
                && !startLoadingCardLinkedCards()
                && !startLoadingCardLinkedOffers()) {

            updateNearbyOffersAndNotify();

            isLoading = false;
        }

        return isLoading;
    }


    /**
     * An in-progress session counts as started, so a second request is not issued.
     */
    protected boolean startLoadingCardLinkedSession() {
        LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
        return cardLinkedOffersDataBroker.isEstablishSessionInProgress() ? true : cardLinkedOffersDataBroker.startEstablishSession();
    }


    protected boolean startLoadingCardLinkedOffers() {
        LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
        return cardLinkedOffersDataBroker.isOfferModelsUpdateInProgress() ? true : cardLinkedOffersDataBroker.startOfferModelUpdates();
    }

    protected boolean startLoadingCardLinkedCards() {
        LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();
        return cardLinkedOffersDataBroker.isUserCardModelsUpdateInProgress() ? true : cardLinkedOffersDataBroker.startUserCardModelUpdates();
    }

    /**
     * Returns false without notifying for a null address, leaving the report to the caller.
     * Otherwise the address is recorded and the load time is cleared even when the load is
     * refused, so later checks treat the cache as stale.
     */
    protected boolean startLoadingNearbyOffers(LFAddressModel addressModel) {
        boolean started;
        if (addressModel == null) {
            started = false;
        } else {
            started = mGeoOfferNotificationManager.loadGeoOffersForAddress(addressModel, NCGeoOfferNotificationManager.LoadGeoOfferPriority.HIGH);
            if (!started) {
                informOffersNotUpdated(Reason.NEARBY_OFFERS_LOAD_FAILED);
            }
            mOffersLocation = addressModel;
            mOffersLoadTime = null;
        }

        return started;
    }

    /**
     * Both null counts as close; exactly one null, or a missing location on either, does not.
     * Otherwise the locations are close when their distance is at most getLoadDistance. With a
     * load distance of 500, a distance of 500 is close and 501 is not.
     */
    public boolean isAddressesCloseEnough(LFAddressModel oneAddress, LFAddressModel secondAddress) {
        boolean isCloseEnough = true;
        if (oneAddress != null || secondAddress != null) {
            // If one of the addresses is null EXCEPT if both are null then NOT close enough
            if (oneAddress == null || secondAddress == null) {
                isCloseEnough = false;
            } else {
                if (oneAddress.getLocation() == null || secondAddress.getLocation() == null) {
                    isCloseEnough = false;
                } else {
                    int loadDistance = getLoadDistance();
                    if (oneAddress.getLocation().distanceTo(secondAddress.getLocation()) > loadDistance) {
                        isCloseEnough = false;
                    }
                }
            }
        } else {
            isCloseEnough = true;
        }
        return isCloseEnough;
    }

    // LBCardLinkedOffersDataBroker Listener Methods

    @Override
    public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // If startLoadingCardLinkedModels returns false it has already merged and notified, so the
        // merge and notice here run only when a load is still pending. Either way the offers are
        // merged once before the card-linked change is forwarded.
        setupModels();
        if (startLoadingCardLinkedModels()) {
            updateNearbyOffersAndNotify();
        }
        informCardLinkedOffersChanged(reason, payload);
    }

    @Override
    public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        informCardLinkedOffersNotChanged(reason, payload);
    }

    @Override
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    @Override
    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    @Override
    public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // Card changes rebuild the models and restart the staged card-linked load.
        refreshCardLinkedModels();
    }

    @Override
    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // Retries only the user card update, unless one is already running.
        startLoadingCardLinkedCards();
    }

    @Override
    public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    @Override
    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
    }

    @Override
    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LFUserAccountModel userAccount) {
        // A session change rebuilds the models and restarts the staged load.
        refreshCardLinkedModels();
    }

    @Override
    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, String errorMessage) {
        // Wraps the error message in a payload with no data, because
        // informCardLinkedOffersNotChanged reads both fields.
        LBCardLinkedOffersDataBroker.ListenerPayload payload = new LBCardLinkedOffersDataBroker.ListenerPayload(errorMessage, null);
        informCardLinkedOffersNotChanged(reason, payload);
    }

    //Manager access methods
    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialized.
     */
    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();

    }

    protected LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();

    }

    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    protected LMCouponCodeManager getCouponCodeManager(){
        return LMManagerFactory.getInstance().getCouponCodeManager();
    }

    /**
     * Also called from the constructor. LocationEventListener calls it again rather than using the
     * stored field.
     */
    protected NCGeoOfferNotificationManager getGeoOfferNotificationManager() {
        return NCManagerFactory.getInstance().getGeoOfferNotificationManager();
    }

    /**
     * Returns the instance created in the constructor, not one from a factory.
     */
    protected LBCardLinkedOffersDataBroker getCardLinkedOffersDataBroker() {
        return mCardLinkedOffersDataBroker;
    }

    protected int getLoadDistance() {
        // The configuration is read on every call, so a changed value applies to the next distance
        // check.
        return getConfigManager().getIntValueForKey("mobile.nc.broker.geo.load.distance");
    }

    /**
     * A null date is stale. For example, a load 299000 ms ago gives a delta of 299000, which is <=
     * 300000, so it is fresh. A date in the future gives a negative delta and also counts as
     * fresh.
     */
    protected boolean isDataFresh(Date cacheDate, int interval) {
        boolean isFresh = false;
        if (cacheDate != null) {
            long delta = System.currentTimeMillis() - cacheDate.getTime();
            isFresh = delta <= interval;
        }
        return isFresh;
    }


    /**
     * Handles location events. A timeout failure and any other failure are reported separately.
     * Any action that is neither a failure nor a change is reported as LOCATION_FAILED. A change
     * runs the same freshness test as startOfferModelUpdates, without the location-age check,
     * since the fix has just arrived.
     */
    public class LocationEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // The action code is under LMLocationManager.key; failure events also carry a reason
            // code under LMLocationManager.key.reason.
            Integer locationEventType = (Integer) event.get("LMLocationManager.key");

            if (locationEventType.equals(LMLocationManager.ACTION_LOCATION_FAILURE)) {

                Integer locationFailureReason = (Integer) event.get("LMLocationManager.key.reason");
                if (locationFailureReason.equals(LMLocationManager.LOCATION_FAILURE_REASON_TIMEOUT)) {
                    LFLog.d("NCNearbyOffersGallery", "Location Timed Out");
                    informOffersNotUpdated(Reason.LOCATION_TIMED_OUT);
                } else {
                    LFLog.d("NCNearbyOffersGallery", "Location Failed");
                    informOffersNotUpdated(Reason.LOCATION_FAILED);
                }

            } else if (!locationEventType.equals(LMLocationManager.ACTION_LOCATION_CHANGED)) {
                LFLog.d("NCNearbyOffersGallery", "Location Failed");
                informOffersNotUpdated(Reason.LOCATION_FAILED);
            } else {
                boolean started;
                LMLocationManager.LMLocationData locationData = (LMLocationManager.LMLocationData) event.get("LMLocationManager.event.key.location");
                LBCardLinkedOffersDataBroker cardLinkedOffersDataBroker = getCardLinkedOffersDataBroker();

                LFAddressModel currentAddressModel = locationData.getAddressModel();
                // Compares the new fix against the address of the last load, which is null after a
                // failed load, so any non-null address then forces a reload.
                boolean distanceCloseEnough = isAddressesCloseEnough(currentAddressModel, mOffersLocation);

                boolean isCliqSessionEstablished = cardLinkedOffersDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.SESSION_ESTABLISHED;
                boolean isCliqOfferFresh = cardLinkedOffersDataBroker.isOfferModelFresh();
                boolean isCliqCardFresh = cardLinkedOffersDataBroker.isUserCardModelFresh();
                boolean isNearbyOfferFresh = isDataFresh(mOffersLoadTime, NEARBY_OFFER_CACHE_INTERVAL_MILLI_SECOND);

                boolean isCliqFresh;
                if (isCliqSessionEstablished) {
                    isCliqFresh = isCliqOfferFresh && isCliqCardFresh;
                } else {
                    isCliqFresh = isCliqOfferFresh;
                }

                if (distanceCloseEnough && isCliqFresh && isNearbyOfferFresh) {
                    informOffersNotUpdated(Reason.NEARBY_OFFERS_FRESH);
                } else {
                    NCGeoOfferNotificationManager manager = getGeoOfferNotificationManager();
                    // Starts the load directly rather than through startLoadingNearbyOffers, so
                    // mOffersLocation and mOffersLoadTime keep their values until the loaded or
                    // failed event arrives.
                    started = manager.loadGeoOffersForAddress(locationData.getAddressModel(), NCGeoOfferNotificationManager.LoadGeoOfferPriority.HIGH);
                    if (!started) {
                        informOffersNotUpdated(Reason.NEARBY_OFFERS_LOAD_FAILED);
                    }
                }
            }
        }
    }

    /**
     * Stores the loaded list and address, stamps the load time to start the five-minute window,
     * merges the current card-linked offers and reports NEARBY_OFFERS_LOAD_SUCCESS. It then starts
     * card-linked loading, which may merge and report NEARBY_OFFERS_REFRESHED straight away when
     * nothing needs loading.
     */
    public class GeoOffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LFLog.d("NCNearbyOffersGallery", "Geo Offers Loaded!");
            // Unchecked cast from the event map; the list is stored as given and then replaced by
            // the merge.
            mOffers = (List<NCGeoOfferModel>) event.get("NCGeoOfferNotificationManager.data.key.geo.offers");
            mOffersLocation = (LFAddressModel) event.get("NCGeoOfferNotificationManager.data.key.address");
            mOffersLoadTime = new Date();
            updateNearbyOffersWithCardLinkedOffers(getCardLinkedOffersDataBroker().getOffers());
            informOffersUpdated(Reason.NEARBY_OFFERS_LOAD_SUCCESS);
            startLoadingCardLinkedModels();
        }
    }

    /**
     * Clears all cached state, so the next startOfferModelUpdates finds the offers stale and the
     * previous address missing, and loads again.
     */
    public class GeoOffersLoadFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LFLog.d("NCNearbyOffersGallery", "Geo Offers Load failed!");
            mOffers = null;
            mOffersLocation = null;
            mOffersLoadTime = null;
            informOffersNotUpdated(Reason.NEARBY_OFFERS_LOAD_FAILED);
        }
    }
}
