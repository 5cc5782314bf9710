/*
 * Forwards the app's user and analytics events to the MobileAppTracker SDK as measured actions.
 * Callers run initialize, which registers an EventListener for opt-out, opt-in and
 * recorded-analytic events, and setup, which initializes the tracker with the configured
 * advertiser id and conversion key and fetches the advertising id on a background thread. Each
 * path that measures a session or an action first checks the user's all-tracking opt-out setting.
 * Before most actions the last known coordinates and the account email are set on the tracker, and
 * recorded analytics events are sent only when their names appear in one of three whitelists.
 */
package com.obletix.mobile.businesslogic.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class LBHasOfferManager {
    protected static final String MAT_ACTION_ADD_TO_WISH_LIST = "add_to_wishlist";
    protected static final String MAT_EVENT_EMAIL_CART = "EmailCart";
    protected static final String MAT_ACTION_ADDED_PAYMENT_INFO = "added_payment_info";
    protected static final String MAT_ACTION_LOGIN = "login";
    protected static final String MAT_ACTION_REGISTRATION = "registration";
    protected static final String MAT_CURRENCY_USD = "USD";
    /**
     * One unit per emailed offer, used both as the item's unit price and as the multiplier for
     * total revenue.
     */
    protected static final double MAT_REVENUE_PER_COUPON = 1.0d;

    /**
     * Analytics event names sent with only the event name; matching is exact and case-sensitive
     * against the raw recorded name, before prepareMATEventName rewrites it.
     */
    protected static final String[] mEventNameOnlyEvents =  {
        "nearby.Visit.gallery",
        "nearby.Act.cliqDetail",
        "nearby.Act.cliqClip",
        "notif.Act.openGeoOffer",
        "featured.Act.cliqClip",
        "featured.Act.cliqDetail",
        "featured.Act.getCode",
        "featured.Act.getCodeDetail",
        "featured.Act.offerImage",
        "featured.Act.offerImageDetail",
        "featured.Act.tapToSave",
        "featured.Act.tapToSaveDetail",
        "featured.Visit.gallery",
        "cliq.Visit.gallery",
        "code.Visit.gallery",
        "show.Visit.gallery",
        "s2c.Visit.gallery",
        "sett.Visit.index",
        "home.Visit.gallery",
        "show.Visit.natDetail",
        "show.Visit.localDetail",
        "show.Visit.localDirect",
        "wallet.Act.add",
        "wallet.Act.view",
        "cliq.Visit.onCard",
        "cliq.Visit.addCard",
        "s2c.Visit.cart",
        "s2c.Visit.cards",
        "s2c.Visit.cardDetail",
        "sett.Visit.optOut"
    };

    /**
     * Names sent with an event item built from the merchant name; a missing or empty merchant name
     * stops processing of the whole event.
     */
    protected static final String[] mEventNameAndOfferInfoEvents = {
            "codes.Visit.getCode",
            "codes.Visit.tapToSave",
            "codes.Visit.offerImage",
            "codes.Visit.online",
            "codes.Visit.inStore",
            "cliq.Visit.detail"
    };

    /**
     * Names that also need the details' offerSource entry, which becomes the event item's second
     * attribute.
     */
    protected static final String[] mEventNameAndOfferInfoAndOfferSourceEvents = {
            "cliq.Clip.activate"
    };

    private static LBHasOfferManager sInstance;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static LBHasOfferManager getInstance() {
        if (sInstance == null) {
            sInstance = new LBHasOfferManager();
        }

        return sInstance;
    }

    protected EventListener mEventListener;
    /**
     * Filled in by getMobileAppTracker on first use and reused after that.
     */
    protected MobileAppTracker mMobileAppTracker = null;

    /**
     * Must run before analytics events can reach this class, because only the listener created
     * here routes them; if the event manager is null nothing is registered and no handler is ever
     * called.
     */
    public void initialize() {
        mEventListener = new EventListener();

        if (getEventManager() != null) {
            getEventManager().register("event.tracking.user.opted.out", mEventListener);
            getEventManager().register("event.tracking.user.opted.in", mEventListener);
            getEventManager().register("event.analytic.manager.event.recorded", mEventListener);
        }
    }

    public void setup(final Context context, Activity activity) {
        // Setup MobileAppTracker
        LMConfigurationManager configManager = getConfigManager();
        String matAdId = configManager.getStringValueForKey("api.config.mat.advertiser.id");
        String matConversionKey = configManager.getStringValueForKey("api.config.mat.conversion.key");

        // MobileAppTracker
        initMobileAppTracking(context, matAdId, matConversionKey);
        // The tracker reached here is the one getMobileAppTracker caches for all later calls, so
        // this follows init.
        getMobileAppTracker().setReferralSources(activity);

        LMApplicationManager applicationManager = getApplicationManager();
        // Any launch state other than CLEAN_INSTALL marks the user as existing.
        if (LMApplicationManager.LMApplicationManagerAppLaunchState.CLEAN_INSTALL != applicationManager.getAppLaunchState()) {
            getMobileAppTracker().setExistingUser(true);
        }

        // The advertising id lookup blocks, and Google Play services does not allow it on the main
        // thread, so it runs on a new thread; each listed failure is ignored and the tracker
        // simply gets no advertising id, otherwise the limit-ad-tracking flag is passed along with
        // the id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Get Advertising Id
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    getMobileAppTracker().setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException e) {
                    // Unrecoverable error connecting to Google Play services.
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                } catch (GooglePlayServicesRepairableException e) {
                    // Google Play services is available, but version isn't compatible.
                }
            }
        }).start();
    }

    /**
     * Runs on app resume and on opt-in; the session is measured only while the user has not opted
     * out of all tracking.
     */
    public void resume() {
        if (getMobileAppTracker() != null && !getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            getMobileAppTracker().measureSession();
        }
    }

    /**
     * numberOfOffers feeds both quantity and revenue; emailAddress becomes the user id only when
     * the account has no email.
     */
    public void emailedGroceryOffers(int numberOfOffers, String emailAddress) {
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            trackGroceryCartAction(LBHasOfferManagerAction.ACTION_EMAILED_CART, numberOfOffers, emailAddress);
        }
    }

    /**
     * Location and email are set on the tracker before the login action is measured.
     */
    public void userLoggedIn() {
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            trackLocationAndEmail();
            measureMobileAppTrackerAction(MAT_ACTION_LOGIN);
        }
    }

    public void userRegistered() {
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            trackLocationAndEmail();
            measureMobileAppTrackerAction(MAT_ACTION_REGISTRATION);
        }
    }

    /**
     * Only the user id is set here, not the location.
     */
    public void userAddedCardLinkedCard() {
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking()) {
            trackUserId();
            measureMobileAppTrackerAction(MAT_ACTION_ADDED_PAYMENT_INFO);
        }
    }

    protected void trackGroceryCartAction(LBHasOfferManagerAction action, int numberOfOffers, String destinationEmailAddress) {

        trackCurrentLocation();

        String userId = getEmailAddressFromAccountManager();

        // Falls back to the destination address only when the account email is null; an empty
        // account email is kept as is, whereas trackUserId skips empty values.
        if (userId == null) {
            userId = destinationEmailAddress;
        }

        if (userId != null) {
            setMobileAppTrackerUserId(userId);
        }

        // The event item carries the event name, the unit price per offer and the quantity;
        // the total value of the emailed offers is reported as revenue.

        String matEventName = MAT_EVENT_EMAIL_CART;
        double revenuePerCoupon = MAT_REVENUE_PER_COUPON;
        int quantity = numberOfOffers;
        String currency = MAT_CURRENCY_USD;
        // For example, 3 emailed offers give quantity 3, unit price 1.0 and revenue 3.0 USD.
        double revenue = MAT_REVENUE_PER_COUPON * numberOfOffers;

        MATEventItem eventItem = new MATEventItem(matEventName, quantity, revenuePerCoupon, revenue);

        // A fresh random UUID per call gives each emailed cart its own reference id.
        String actionId = createReferenceId();

        // Reported under the add-to-wishlist action name; EmailCart only names the event item.
        measureMobileAppTrackerAction(MAT_ACTION_ADD_TO_WISH_LIST, eventItem, revenue, currency, actionId);
    }

    protected void trackCurrentLocation() {
        // Pass in location
        LMLocationManager locationManager = getLocationManager();
        LMLocationManager.LMLocationData lastLocationData = locationManager.getLastKnownLocation();

        // Each link of the chain is checked because there may be no known location yet, or no
        // address or coordinates in it; in that case no coordinates are set.
        if (lastLocationData != null && lastLocationData.getAddressModel() != null && lastLocationData.getAddressModel().getLocation() != null) {
            LFLocation userLocation = lastLocationData.getAddressModel().getLocation();

            setMobileAppTrackerLatitudeAttribute(userLocation.getLatitude());
            setMobileAppTrackerLongitudeAttribute(userLocation.getLongitude());
        }
    }

    protected void trackUserId() {
        // Use the account email as the MAT user id.
        String username = getEmailAddressFromAccountManager();

        // TextUtils.isEmpty covers both null and the empty string, so neither is passed to the
        // tracker.
        if (!TextUtils.isEmpty(username)) {
            setMobileAppTrackerUserId(username);
        }
    }

    /**
     * Returns null when there is no account model or it has no email; an empty email is returned
     * unchanged.
     */
    protected String getEmailAddressFromAccountManager() {
        String email = null;

        LFUserAccountModel userAccountModel = getAccountManager().getUserAccountModel();
        if (userAccountModel != null) {
            if (userAccountModel.getUserEmail() != null) {
                email = userAccountModel.getUserEmail();
            }
        }

        return email;
    }

    /**
     * For example "cliq.Clip.activate" becomes "cliq_clip_activate"; Locale.US keeps lowercasing
     * independent of the device locale, and the dot is escaped because replaceAll takes a regular
     * expression.
     */
    protected String prepareMATEventName(String eventName) {
        // Lowercase the event name and replace any '.' with '_'.
        String matReadyEventName = eventName;

        matReadyEventName = matReadyEventName.toLowerCase(Locale.US);
        matReadyEventName = matReadyEventName.replaceAll("\\.", "_");

        return matReadyEventName;
    }

    protected void trackLocationAndEmail() {
        trackCurrentLocation();
        trackUserId();
    }

    protected void initMobileAppTracking(Context context, String advertiserId, String conversionKey) {
        MobileAppTracker.init(context, advertiserId, conversionKey);
    }

    /**
     * Asks the SDK for its instance only on the first call and reuses the cached one afterwards.
     */
    protected MobileAppTracker getMobileAppTracker() {
        if (mMobileAppTracker == null) {
            mMobileAppTracker = MobileAppTracker.getInstance();
        }

        return mMobileAppTracker;
    }

    protected void setMobileAppTrackerLatitudeAttribute(double latitude) {
        getMobileAppTracker().setLatitude(latitude);
    }

    protected void setMobileAppTrackerLongitudeAttribute(double longitude) {
        getMobileAppTracker().setLongitude(longitude);
    }

    protected void setMobileAppTrackerUserId(String userId) {
        getMobileAppTracker().setUserId(userId);
    }

    protected void measureMobileAppTrackerAction(String action) {
        getMobileAppTracker().measureAction(action);
    }

    protected void measureMobileAppTrackerAction(String action, MATEventItem eventItem) {
        getMobileAppTracker().measureAction(action, eventItem);
    }

    protected void measureMobileAppTrackerAction(String action, MATEventItem eventItem, double revenue, String currencyCode, String refId) {
        getMobileAppTracker().measureAction(action, eventItem, revenue, currencyCode, refId);
    }

    /**
     * Each manager getter asks the factory anew instead of caching, so callers get whatever the
     * factory holds at call time.
     */
    protected LMUserSettingsManager getUserSettingsManager() {
        return LMManagerFactory.getInstance().getUserSettingsManager();
    }

    protected LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    protected LMApplicationManager getApplicationManager() {
        return LMManagerFactory.getInstance().getApplicationManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();
    }

    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    protected String createReferenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * No action is needed here because every measuring path checks the opt-out setting itself.
     */
    protected void onUserOptedOutOfTracking(Map<String, Object> value) {
        // Does nothing
    }

    /**
     * Opting back in measures a session right away through resume, which checks the setting again.
     */
    protected void onUserOptedInToTracking(Map<String, Object> value) {
        resume();
    }

    protected void onAnalyticEventRecorded(Map<String, Object> value) {
        if (!getUserSettingsManager().getUserOptedOutOfAllTracking() && value != null) {
            String recordedEventName = (String) value.get("event.key.event.name");
            String mostImportantDetailKey = (String) value.get("event.key.most.important.detail");
            // The details map is cast to String values, so its entries are read as strings.
            Map<String, String> details = (Map<String, String>) value.get("event.key.event.details");

            String matReadyEventName = prepareMATEventName(recordedEventName);
            // The merchant name is the details value whose key is given by the
            // most-important-detail entry; for example, if that entry is "merchant",
            // details.get("merchant") is used. Both values stay null when there are no details.
            String merchantName = details != null ? details.get(mostImportantDetailKey) : null;
            String offerSource = details != null ? details.get("offerSource") : null;

            // The three lists are scanned one after another with no break, so the event is
            // compared with every name; the measured action uses the rewritten name, not the raw
            // one.
            for (String eventName : mEventNameOnlyEvents) {
                if (eventName.equals(recordedEventName)) {
                    trackLocationAndEmail();

                    measureMobileAppTrackerAction(matReadyEventName);
                }
            }

            for (String eventName : mEventNameAndOfferInfoEvents) {
                if (eventName.equals(recordedEventName)) {
                    // return leaves the whole method, so the later list is not checked for this
                    // event.
                    if (TextUtils.isEmpty(merchantName)) {
                        LFLog.assertFail("LBHasOfferManager", "Event desiring tracking with merchant name provided no merchant name!");
                        return;
                    }

                    trackLocationAndEmail();


                    // Only the item's first attribute carries the merchant name; the other fields
                    // are left null.
                    MATEventItem eventItem = new MATEventItem(merchantName, null, null, null, null, null);

                    measureMobileAppTrackerAction(matReadyEventName, eventItem);
                }
            }

            for (String eventName : mEventNameAndOfferInfoAndOfferSourceEvents) {
                if (eventName.equals(recordedEventName)) {
                    if (TextUtils.isEmpty(merchantName)) {
                        LFLog.assertFail("LBHasOfferManager", "Event desiring tracking with merchant name provided no merchant name!");
                        return;
                    }

                    if (TextUtils.isEmpty(offerSource)) {
                        LFLog.assertFail("LBHasOfferManager", "Event desiring tracking with offer source provided no offer source!");
                        return;
                    }

                    trackLocationAndEmail();


                    // The offer source goes into the second attribute, beside the merchant name.
                    MATEventItem eventItem = new MATEventItem(merchantName, offerSource, null, null, null, null);

                    measureMobileAppTrackerAction(matReadyEventName, eventItem);
                }
            }
        }
    }

    /**
     * Dispatches by exact event string to the matching handler; any other event string is ignored.
     */
    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String event, Map<String, Object> value) {
            if ("event.tracking.user.opted.out".equals(event)) {
                onUserOptedOutOfTracking(value);
            }

            if ("event.tracking.user.opted.in".equals(event)) {
                onUserOptedInToTracking(value);
            }

            if ("event.analytic.manager.event.recorded".equals(event)) {
                onAnalyticEventRecorded(value);
            }
        }
    }

    protected enum LBHasOfferManagerAction {
        ACTION_EMAILED_CART
    }
}
