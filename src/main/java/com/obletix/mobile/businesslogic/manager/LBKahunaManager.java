/*
 * Forwards the app's analytics to the Kahuna SDK through one shared instance, and checks the
 * user's tracking opt-out before every SDK call. Callers record screens with trackEvent and push
 * string attribute maps built from offer models, coupon codes or cart contents under prefixed
 * keys. Once initialize registers the inner listener with the event manager, login, registration
 * and logout events set or clear the Kahuna user credentials. Card-linked session and card events
 * recompute the has-card attribute and send it only when it changes. Every SDK call goes through a
 * protected callKahuna* wrapper and every manager through a protected getter, so a subclass can
 * override either.
 */
package com.obletix.mobile.businesslogic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.kahuna.sdk.KahunaAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Used as a process-wide singleton from getInstance. initialize must run before the listener
 * delivers any card event, because onCardLinkedCardsChanged compares against
 * mPreviousHasCardLinkedCardValue, which initialize sets.
 */
public class LBKahunaManager {

    public static final String TAG = "LBKahuna";

    /**
     * Caps how many ids getStringOfOfferIds joins. With 250 offers only the first 200 ids are
     * sent; with 3 offers all 3 are.
     */
    protected static final int MAXIMUM_OFFERS_TO_SEND_FROM_CART = 200;

    /**
     * None of these event names is used inside this class; they are public constants for other
     * code.
     */
    public static final String EVENT_CLIQ_GALLERY_VISITED = "visit_cliq_gallery";
    public static final String EVENT_CLIQ_OFFER_DETAILS_VIEWED = "view_cliq_offer";
    public static final String EVENT_CLIQ_OFFER_ACTIVATED = "add_cliq_offer";
    public static final String EVENT_CLIQ_OFFER_SHARED = "share_cliq_offer";
    public static final String EVENT_IN_STORE_GALLERY_VISITED = "visit_in_store_gallery";
    public static final String EVENT_IN_STORE_OFFER_ADDED = "add_in_store_offer";
    public static final String EVENT_S2C_GROCERY_OFFER_ADDED = "add_s2c_grocery_offer";
    public static final String EVENT_PRINT_GROCERY_OFFER_ADDED = "add_print_grocery_offer";
    public static final String EVENT_S2C_GROCERY_VISITED = "visit_s2c_grocery_gallery";
    public static final String EVENT_PRINT_GROCERY_VISITED = "visit_print_grocery_gallery";
    public static final String EVENT_CODE_DETAILS_VISITED = "visit_code_detail";
    public static final String EVENT_CODE_OFFER_VISITED = "visit_code_offer";
    public static final String EVENT_CODES_GALLERY_VISITED = "visit_codes_gallery";
    public static final String EVENT_NEARBY_GALLERY_VISITED = "visit_nearby_gallery";
    public static final String EVENT_FEATURED_GALLERY_VISITED = "visit_featured_gallery";

    /**
     * Values that couponCodeAttributes writes under the <prefix>_type key, one for each matched
     * coupon code type, with CODE_TYPE_OTHER for any other non-null type.
     */
    public static final String CODE_TYPE_GET_CODE = "get_code";
    public static final String CODE_TYPE_VIEW_COUPON = "view_coupon";
    public static final String CODE_TYPE_VIEW_SALE = "view_sale";
    public static final String CODE_TYPE_OTHER = "other";

    public static final String SHARING_TYPE_OTHER = "other";

    /**
     * Key prefixes for offerAttributes and couponCodeAttributes. The bare prefix holds the name,
     * and _id, _exp_date and _type or _sharing_method are appended for the other keys. For
     * example, last_cliq_offer_added gives last_cliq_offer_added_id and
     * last_cliq_offer_added_exp_date.
     */
    public static final String PREFIX_CLIQ_LAST_OFFER_ADDED = "last_cliq_offer_added";
    public static final String PREFIX_CLIQ_LAST_OFFER_DETAIL_VIEWED = "last_cliq_offer_viewed";
    public static final String PREFIX_CLIQ_LAST_OFFER_SHARED = "last_cliq_offer_shared";
    public static final String PREFIX_IN_STORE_LAST_OFFER_ADDED = "last_in_store_offer_added";
    public static final String PREFIX_S2C_GROCERY_LAST_OFFER_ADDED = "last_s2c_grocery_offer_added";
    public static final String PREFIX_PRINT_GROCERY_LAST_OFFER_ADDED = "last_print_grocery_offer_added";
    public static final String PREFIX_CODE_LAST_DETAIL_VIEWED = "last_code_detail_viewed";
    public static final String PREFIX_CODE_LAST_OFFER_VIEWED = "last_code_offer_viewed";

    /**
     * Attribute keys. Of these, this class itself writes only has_cliq_card and location_enabled.
     */
    public static final String ATTRIBUTE_LAST_CLIQ_GALLERY_VISIT = "date_of_last_cliq_visit";
    public static final String ATTRIBUTE_LAST_S2C_GROCERY_GALLERY_VISIT = "date_of_last_s2c_grocery_visit";
    public static final String ATTRIBUTE_LAST_IN_STORE_GALLERY_VISIT = "date_of_last_in_store_visit";
    public static final String ATTRIBUTE_LAST_PRINT_GROCERY_GALLERY_VISIT = "date_of_last_print_grocery_visit";
    public static final String ATTRIBUTE_LAST_CODES_GALLERY_VISIT = "date_of_last_codes_visit";
    public static final String ATTRIBUTE_HAS_CLIQ_CARD = "has_cliq_card";
    public static final String ATTRIBUTE_LAST_NEARBY_GALLERY_VISIT = "date_of_last_nearby_visit";
    public static final String ATTRIBUTE_LAST_FEATURED_GALLERY_VISIT = "date_of_last_featured_visit";
    public static final String ATTRIBUTE_LOCATION_ENABLED = "location_enabled";
    public static final String ATTRIBUTE_OFFERS_ON_CLIQ_CART = "cliq_offers_in_cart";

    /**
     * Used by prepareDateString; the trailing Z formats the zone as a numeric offset such as
     * -0500.
     */
    public final static String ISO8601_TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Written in place of a missing id, expiration date, merchant name or code type, so each
     * generated key still carries a value.
     */
    private static final String NO_OFFER_ID_FOUND = "no_offer_id_found";
    private static final String NO_OFFER_EXPIRATION_FOUND = "no_offer_expiration_found";
    private static final String NO_OFFER_NAME_FOUND = "no_offer_name_found";
    private static final String NO_OFFER_TYPE_FOUND = "no_offer_type_found";

    /**
     * Also serves as the type suffix in offerAttributes for every prefix except the shared-offer
     * one.
     */
    public static final String SUFFIX_CODE_TYPE = "_type";
    public static final String WALLET_TYPE_SAMSUNG = "samsung";
    /**
     * The only two values this class sends for location_enabled and has_cliq_card.
     */
    public static final String KAHUNA_VALUE_NO = "no";
    public static final String KAHUNA_VALUE_YES = "yes";

    /**
     * These suffixes are appended to a key prefix. SUFFIX_OFFER_NAME_KEY is empty, so the name key
     * is the prefix itself.
     */
    private static final String SUFFIX_SHARING_METHOD = "_sharing_method";
    private static final String SUFFIX_OFFER_ID_KEY = "_id";
    private static final String SUFFIX_OFFER_EXPIRATION_KEY = "_exp_date";
    private static final String SUFFIX_OFFER_NAME_KEY = "";

    /**
     * Two-digit month and day and a four-digit year, used for every offer and coupon code
     * expiration value.
     */
    public static final String OFFER_EXPIRATION_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LBKahunaManager sInstance;

    /**
     * Created in initialize and registered for the eight event types that onEvent checks.
     */
    protected EventListener mEventListener;

    /**
     * Last has_cliq_card value sent by onCardLinkedCardsChanged. initialize resets it to "", which
     * never equals yes or no, so the first computed value is always sent. onApplicationCreate sets
     * has_cliq_card directly without updating this field.
     */
    protected String mPreviousHasCardLinkedCardValue;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LBKahunaManager getInstance() {
        if (sInstance == null) {
            sInstance = new LBKahunaManager();
        }
        return sInstance;
    }

    /**
     * If getEventManager returns null, nothing is registered and account and card events are not
     * observed, but the field reset below still runs.
     */
    public void initialize() {
        // Create our listener
        mEventListener = new EventListener();

        // Guard against the event manager not being available yet
        if (null != getEventManager()) {
            // These strings must match the ones compared in EventListener.onEvent; a type
            // registered here but not checked there is received and ignored.
            getEventManager().register("event.account.user.login", mEventListener);
            getEventManager().register("event.account.user.logout.completed", mEventListener);
            getEventManager().register("event.account.user.register", mEventListener);
            getEventManager().register("event.card.linked.session.cleared", mEventListener);
            getEventManager().register("event.card.linked.establish.session.failed", mEventListener);
            getEventManager().register("event.card.linked.session.established", mEventListener);
            getEventManager().register("event.card.linked.user.card.added", mEventListener);
            getEventManager().register("event.card.linked.user.card.deleted", mEventListener);
        }

        // Initialize variables
        mPreviousHasCardLinkedCardValue = "";
    }

    /**
     * Starts the SDK, then seeds identity, location and has-card attributes. All of it is skipped
     * when the user has opted out.
     */
    public void onApplicationCreate(Context context) {
        if (!userOptedOutOfAllTracking()) {

            callKahunaAnalyticsOnAppCreate(context, "YOUR_KAHUNA_SECRET_KEY", "YOUR_PUSH_SENDER_ID");

            callKahunaAnalyticsSetPushReceiver(LBKahunaPushNotificationReceiver.class);

            LFUserAccountModel userAccountModel = getAccountManager().getUserAccountModel();

            // With no account model, null goes to the SDK as both username and email.
            String userEmailAddress = null;
            if (userAccountModel != null) {
                userEmailAddress = userAccountModel.getUserEmail();
            }
            // The email address is sent as both the username and the email.
            callKahunaAnalyticsSetUsernameAndEmail(userEmailAddress, userEmailAddress);

            final LMLocationManager locationManager = getLocationManager();
            Map<String, String> attributes = new HashMap<String, String>();
            // Sent as yes or no from the location manager's state at the time of this call.
            attributes.put(ATTRIBUTE_LOCATION_ENABLED, locationManager.locationServicesEnabled() ? KAHUNA_VALUE_YES : KAHUNA_VALUE_NO);
            setUserAttributes(attributes);

            // A fresh map, so has_cliq_card goes out as a separate update without resending
            // location_enabled.
            attributes = new HashMap<String, String>();

            if (userAccountModel == null) {
                attributes.put(ATTRIBUTE_HAS_CLIQ_CARD, KAHUNA_VALUE_NO);

                setUserAttributes(attributes);
            } else {
                LMCardLinkedOfferManager cardLinkedOfferManager = getCardLinkedOfferManager();
                // With a session and a card, yes is sent at once. With a session but no card,
                // nothing is sent here. With no session, one is started, and its
                // session.established or establish.session.failed event reaches
                // onCardLinkedCardsChanged, which sends the value, provided initialize registered
                // the listener.
                if (cardLinkedOfferManager.isSessionEstablished() && cardLinkedOfferManager.userHasAddedCard()) {
                    attributes.put(ATTRIBUTE_HAS_CLIQ_CARD, KAHUNA_VALUE_YES);

                    setUserAttributes(attributes);
                } else if (!cardLinkedOfferManager.isSessionEstablished()) {
                    cardLinkedOfferManager.establishSession(userAccountModel.getUserEmail(), userAccountModel.getPassword());
                }
            }
        }
    }

    public void start() {
        if (!userOptedOutOfAllTracking()) {
            callKahunaAnalyticsStart();
        }
    }

    public void stop() {
        if (!userOptedOutOfAllTracking()) {
            callKahunaAnayticsStop();
        }
    }

    /**
     * The name goes to the SDK unchanged, so it must already be a Kahuna event name such as the
     * EVENT_ constants.
     */
    public void trackEvent(String eventName) {
        if (!userOptedOutOfAllTracking()) {
            callKahunaAnalyticsTrackEvent(eventName);
        }
    }

    /**
     * Single gate for every attribute map in this class; the map is handed to the SDK as given.
     */
    public void setUserAttributes(Map<String, String> attributes) {
        if (!userOptedOutOfAllTracking()) {
            callKahunaAnalyticsSetUserAttributes(attributes);
        }
    }

    /**
     * For example, an offer with id 42 and prefix last_in_store_offer_added yields keys
     * last_in_store_offer_added, last_in_store_offer_added_id and
     * last_in_store_offer_added_exp_date, plus _type when offerType is non-empty.
     */
    public void setUserAttributesForOffer(LFBaseOfferModel offerModel, String offerName, String keyPrefix, String offerType) {
        setUserAttributes(offerAttributes(offerModel, offerName, keyPrefix, offerType));
    }

    public void setUserAttributesForCouponCode(LFCouponCodeModel couponCodeModel, String keyPrefix) {
        setUserAttributes(couponCodeAttributes(couponCodeModel, keyPrefix));
    }

    /**
     * Sends one attribute whose value is the comma-joined id list. Offers with ids a and b under
     * key cliq_offers_in_cart give cliq_offers_in_cart=a,b.
     */
    public void setUserAttributesForOffers(LFBaseOfferModel[] offers, String attributeKey) {
        Map<String, String> attributes = new HashMap<String, String>();

        attributes.put(attributeKey, getStringOfOfferIds(offers));

        setUserAttributes(attributes);
    }

    /**
     * Builds a new formatter on each call instead of sharing one instance, using the default
     * locale and time zone.
     */
    public static String prepareDateString(Date date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(ISO8601_TIMESTAMP_PATTERN);
        return dateFormatter.format(date);
    }

    public static String prepareOfferExpirationDateString(Date expirationDate) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(OFFER_EXPIRATION_DATE_FORMAT);
        return dateFormatter.format(expirationDate);
    }

    /**
     * Read on every call, so a change to the setting applies from the next SDK call onward.
     */
    protected boolean userOptedOutOfAllTracking() {
        return getUserSettingsManager().getUserOptedOutOfAllTracking();
    }

    /**
     * Trace: prefix last_cliq_offer_shared, id 7, no expiration and offerType email gives
     * {last_cliq_offer_shared: name, last_cliq_offer_shared_id: 7,
     * last_cliq_offer_shared_exp_date: no_offer_expiration_found,
     * last_cliq_offer_shared_sharing_method: email}.
     */
    protected Map<String, String> offerAttributes(LFBaseOfferModel offerModel, String name, String keyPrefix, String offerType) {
        Map<String, String> map;

        // A null model logs an assertion failure and returns null, which setUserAttributesForOffer
        // passes straight to setUserAttributes.
        if (offerModel == null) {
            LFLog.assertFail(TAG, "offerModel can not be null!");
            map = null;
        } else {
            String nameKey = String.format(Locale.US, "%s%s", keyPrefix, SUFFIX_OFFER_NAME_KEY);
            String offerIdKey = String.format(Locale.US, "%s%s", keyPrefix, SUFFIX_OFFER_ID_KEY);
            String offerExpirationKey = String.format(Locale.US, "%s%s", keyPrefix, SUFFIX_OFFER_EXPIRATION_KEY);
            String offerTypeKey;

            String sharingMethodKey;
            // Only the shared-offer prefix records the offer type under _sharing_method; every
            // other prefix uses _type.
            if (PREFIX_CLIQ_LAST_OFFER_SHARED.equals(keyPrefix)) {
                sharingMethodKey = SUFFIX_SHARING_METHOD;
            } else {
                sharingMethodKey = SUFFIX_CODE_TYPE;
            }

            offerTypeKey = String.format(Locale.US, "%s%s", keyPrefix, sharingMethodKey);

            String value;
            value = offerModel.getOfferId();
            String offerIdValue;
            if (value != null) {
                offerIdValue = value;
            } else {
                offerIdValue = NO_OFFER_ID_FOUND;
            }

            Date offerExpirationDate = offerModel.getExpirationDate();
            String offerExpirationValue;
            if (offerExpirationDate != null) {
                offerExpirationValue = prepareOfferExpirationDateString(offerExpirationDate);
            } else {
                offerExpirationValue = NO_OFFER_EXPIRATION_FOUND;
            }

            // Keys and values are added in the same order because mapOf pairs them index by index.
            // The optional type is appended to both lists together to keep that alignment.
            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(LFCollectionUtils.listOf(nameKey, offerIdKey, offerExpirationKey));

            ArrayList<String> values = new ArrayList<String>();
            values.addAll(LFCollectionUtils.listOf(name, offerIdValue, offerExpirationValue));

            // If they've passed an offerType string in to the method, use it - otherwise, don't add it
            if (offerType != null && offerType.length() > 0) {
                keys.add(offerTypeKey);
                values.add(offerType);
            }

            // Both arrays are sized from their own lists, which always hold three or four items in
            // matching positions.
            String[] keyArray = keys.toArray(new String[keys.size()]);
            String[] valueArray = values.toArray(new String[values.size()]);

            map = LFMapUtils.mapOf(keyArray, valueArray);
        }

        return map;
    }

    /**
     * Unlike offerAttributes, this always returns a four-entry map: id, expiration, name under the
     * bare prefix, and type. Each entry falls back to its placeholder when the source field is
     * null.
     */
    protected Map<String, String> couponCodeAttributes(LFCouponCodeModel couponCodeModel, String keyPrefix) {
        Map<String, String> map = new HashMap<String, String>();

        String keyForId = keyPrefix + SUFFIX_OFFER_ID_KEY;
        String value;
        value = NO_OFFER_ID_FOUND;
        if (couponCodeModel.getOfferId() != null) {
            value = couponCodeModel.getOfferId();
        }
        map.put(keyForId, value);

        String keyForExpiration = keyPrefix + SUFFIX_OFFER_EXPIRATION_KEY;
        value = NO_OFFER_EXPIRATION_FOUND;
        if (couponCodeModel.getExpirationDate() != null) {
            value = prepareOfferExpirationDateString(couponCodeModel.getExpirationDate());
        }
        map.put(keyForExpiration, value);

        String keyForName = keyPrefix;
        value = NO_OFFER_NAME_FOUND;
        // Both the merchant and its name must be non-null; otherwise no_offer_name_found is
        // stored.
        if (couponCodeModel.getMerchant() != null && couponCodeModel.getMerchant().getMerchantName() != null) {
            value = LBAnalyticsManager.cleanupAnalyticString(couponCodeModel.getMerchant().getMerchantName(), false);
        }
        map.put(keyForName, value);

        String keyForType = keyPrefix + SUFFIX_CODE_TYPE;
        value = NO_OFFER_TYPE_FOUND;
        if (couponCodeModel.getCouponCodeType() != null) {
            // HOSTED_PRINTABLE maps to view_coupon, CLICK_TO_SAVE to view_sale and GET_CODE to
            // get_code. Any other non-null type becomes other, and a null type keeps
            // no_offer_type_found.
            switch (couponCodeModel.getCouponCodeType()) {
                case HOSTED_PRINTABLE:
                    value = CODE_TYPE_VIEW_COUPON;
                    break;
                case CLICK_TO_SAVE:
                    value = CODE_TYPE_VIEW_SALE;
                    break;
                case GET_CODE:
                    value = CODE_TYPE_GET_CODE;
                    break;
                default:
                    value = CODE_TYPE_OTHER;
                    break;
            }
        }
        map.put(keyForType, value);
        return map;
    }

    /**
     * Returns null for a null array and an empty string for an empty one.
     */
    protected String getStringOfOfferIds(LFBaseOfferModel[] offers) {
        String result;

        if (offers == null) {
            LFLog.assertFail(TAG, "Array of offers is null!");
            result = null;
        } else {
            ArrayList<String> ids = new ArrayList<String>();

            // Stops at the smaller of the array length and MAXIMUM_OFFERS_TO_SEND_FROM_CART, so
            // for 3 offers the loop runs 3 times, and for 300 it runs 200 times.
            for (int i = 0; i < MAXIMUM_OFFERS_TO_SEND_FROM_CART && i < offers.length; i++) {
                LFBaseOfferModel offerModel;

                offerModel = offers[i];

                // Only logs; the loop goes on, and the entry is still added below.
                if (offerModel == null || offerModel.getOfferId() == null) {
                    LFLog.assertFail(TAG, "Received offer with null offer id!");
                }

                String offerId = offerModel != null ? offerModel.getOfferId() : null;
                ids.add(offerId);
            }

            result = TextUtils.join(",", ids);
        }

        return result;
    }

    /**
     * Each callKahuna* method only forwards to the matching static KahunaAnalytics call. Because
     * they are instance methods, a subclass can override them to replace the SDK.
     */
    protected void callKahunaAnalyticsOnAppCreate(Context context, String key, String projnumber) {
        KahunaAnalytics.onAppCreate(context, key, projnumber);
    }

    protected void callKahunaAnalyticsSetPushReceiver(Class<?> cls) {
        KahunaAnalytics.setPushReceiver(cls);
    }

    protected void callKahunaAnalyticsStart() {
        KahunaAnalytics.start();
    }

    protected void callKahunaAnayticsStop() {
        KahunaAnalytics.stop();
    }

    protected void callKahunaAnalyticsSetUsernameAndEmail(String userid, String email) {
        KahunaAnalytics.setUsernameAndEmail(userid, email);
    }

    protected void callKahunaAnalyticsTrackEvent(String eventName) {
        KahunaAnalytics.trackEvent(eventName);
    }

    protected void callKahunaAnalyticsSetUserAttributes(Map<String, String> attributes) {
        KahunaAnalytics.setUserAttributes(attributes);
    }

    /**
     * Called only from onAccountLogin, once with the email key and once with the username key.
     */
    protected void callKahunaAnalyticsSetUserCredential(String key, String value) {
        KahunaAnalytics.setUserCredential(key, value);
    }

    protected void callKahunaAnalyticsLogout() {
        KahunaAnalytics.logout();
    }

    /**
     * Each getter asks the factory on every call instead of caching, so it returns whatever
     * manager the factory holds at that moment.
     */
    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    protected LMUserSettingsManager getUserSettingsManager() {
        return LMManagerFactory.getInstance().getUserSettingsManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMCardLinkedOfferManager getCardLinkedOfferManager() {
        return LMManagerFactory.getInstance().getCardLinkedOfferManager();
    }

    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();
    }

    /**
     * Runs for both login and registration. It sets the email and the username credentials to the
     * account email, then starts a card-linked session if none exists. That session's outcome
     * event comes back through the listener and updates has_cliq_card.
     */
    protected void onAccountLogin() {
        if (!userOptedOutOfAllTracking()) {
            LFUserAccountModel userAccountModel = getAccountManager().getUserAccountModel();

            if (userAccountModel == null) {
                LFLog.assertFail(TAG, "Should have account model if just logged in!");
            } else {
                final String kahunaFieldNameEmail = "email";
                final String kahunaFieldNameUsername = "username";

                callKahunaAnalyticsSetUserCredential(kahunaFieldNameEmail, userAccountModel.getUserEmail());

                callKahunaAnalyticsSetUserCredential(kahunaFieldNameUsername, userAccountModel.getUserEmail());

                if (!getCardLinkedOfferManager().isSessionEstablished()) {
                    getCardLinkedOfferManager().establishSession(userAccountModel.getUserEmail(), userAccountModel.getPassword());
                }
            }
        }
    }

    /**
     * Only tells the SDK to log out. mPreviousHasCardLinkedCardValue is left as it was, so a later
     * card event sends has_cliq_card only if its value changes.
     */
    protected void onAccountLogout() {
        if (!userOptedOutOfAllTracking()) {
            callKahunaAnalyticsLogout();
        }
    }

    /**
     * Yes only when a session is established and a card is added; otherwise no. Because it is sent
     * only on change, session.established followed by card.added, both giving yes, produces one
     * update.
     */
    protected void onCardLinkedCardsChanged() {
        if (!userOptedOutOfAllTracking()) {
            LMCardLinkedOfferManager cardLinkedOfferManager = getCardLinkedOfferManager();
            boolean userHasAddedCard = cardLinkedOfferManager.isSessionEstablished() && cardLinkedOfferManager.userHasAddedCard();
            String hasCardValue;

            if (userHasAddedCard) {
                hasCardValue = KAHUNA_VALUE_YES;
            } else {
                hasCardValue = KAHUNA_VALUE_NO;
            }

            if (!mPreviousHasCardLinkedCardValue.equals(hasCardValue)) {
                mPreviousHasCardLinkedCardValue = hasCardValue;
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put(ATTRIBUTE_HAS_CLIQ_CARD, hasCardValue);
                setUserAttributes(attributes);
            }
        }
    }

    /**
     * Each event type is tested separately and the tests are not exclusive, so an event runs every
     * handler whose string it matches. Any type not listed does nothing.
     */
    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            // Registration is handled exactly like login, so a new account also gets its
            // credentials set and a card-linked session started.
            if ("event.account.user.register".equals(eventType)) {
                onAccountLogin();
            }

            if ("event.account.user.login".equals(eventType)) {
                onAccountLogin();
            }

            if ("event.account.user.logout.completed".equals(eventType)) {
                onAccountLogout();
            }

            // Update the hasCard attribute
            if ("event.card.linked.session.cleared".equals(eventType)) {
                onCardLinkedCardsChanged();
            }

            // Success, failure and clearing of the session all lead to the same recomputation,
            // because each can change whether a card is available.
            if ("event.card.linked.session.established".equals(eventType)) {
                onCardLinkedCardsChanged();
            }

            if ("event.card.linked.establish.session.failed".equals(eventType)) {
                onCardLinkedCardsChanged();
            }

            // Card additions and deletions recompute the has-card flag, and it is sent only if the
            // value changed.
            if ("event.card.linked.user.card.added".equals(eventType)) {
                onCardLinkedCardsChanged();
            }

            if ("event.card.linked.user.card.deleted".equals(eventType)) {
                onCardLinkedCardsChanged();
            }
        }
    }

}
