package com.obletix.ciapp.manager.tracking;

import android.os.AsyncTask;

import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides methods for sending data to tracking services.  This class enforces the correct naming
 * of tracking event categories & actions.
 */
public class NCTrackingUtils {

    // Locations farther than 16km (~10 miles) from the last tracked location are not tracked.
    private static final float MAX_NEW_LOCATION_DISTANCE = 16000.00f;

    /**
     * Enum to represent device app from which user can claim the wallet offers.
     */
    public enum WalletApp {
        SAMSUNG
    }

    /**
     * Enum that represent from where the adding offer to card action was initiated.
     */
    public enum ActivationSource {
        GALLERY,
        DETAILS
    }

    /**
     * Enum that represent source of card linked offer activation errors.
     */
    public enum CardLinkedActivationError {
        SERVER_ERROR,
        CARD_NOT_ELIGIBLE,
        NO_CARD,
        INVALID_OFFER,
        CARD_REGISTERED_WITH_DIFFERENT_USER,
        OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM,
        UNKNOWN_ERROR,
    }

    /**
     * Enum to distinguish types of clip trackings.  Used in {@code NCTrackingUtils#trackCouponUnclipped(LFPrintableOfferModel, ClipSource)}.
     */
    public enum ClipSource {
        GALLERY,
        DETAILS,
        CART
    }

    /**
     * Enum to distinguish types of views tracked in {@link NCTrackingUtils#trackViewShowed(ViewSource)}.
     */
    public enum ViewSource {
        PRINTABLE_GALLERY,
        SAVINGSCARD_GALLERY,
        OFFERS_GALLERY,
        OFFER_DETAILS_MAP,
        SETTINGS,
        CARDLINKED_GALLERY,
        CARDLINKED_ACTIVE_OFFERS,
        CARDLINKED_HISTORY,
        CARDLINKED_ADD_CARD
    }

    /**
     * Enum to distinguish from where the CardLinked offer details were shows.
     */
    public enum CardLinkedDetailsSource {
        GALLERY,
        ACTIVE_OFFERS,
        HISTORY
    }

    /**
     * Enum to distinguish which gallery was sorted.
     * Used in {@link NCTrackingUtils#trackCouponGallerySorted(LFOfferCategoryModel, GallerySource)}.
     */
    public enum GallerySource {
        PRINTABLE,
        SAVINGSCARD
    }

    public enum CardLinkedLoginError {
        INCORRECT_PASSWORD,
        CLIENT_ERROR,
        SERVER_ERROR,
        NETWORK_ERROR,
        UNKNOWN_ERROR,
    }

    private static NCTrackingManager sTrackingManager = null;
    private static LocationChangeListener sLocationChangeListener;
    /**
     * This is false after each return to the foreground and true once a fix has been tracked. It
     * decides whether the 16 km distance filter applies.
     */
    private static boolean sLocationTrackedSinceAppOpened;
    /**
     * This is the reference point for the distance filter. It is only ever replaced by a fix that
     * passed shouldTrackNewLocation, so its location is non-null.
     */
    private static LFAddressModel sLastTrackedLocation;
    /**
     * This is set once location access is denied, so that the denied event is not repeated.
     */
    private static boolean sLocationServicesUnavailable;

    /**
     * Posting is handed to PostTrackingDataTask so that the network work stays off the caller's
     * thread.
     */
    public static void postTrackingData() {
        new LFAsyncTask<Void>(new PostTrackingDataTask()).execute();
    }

    /**
     * Tracks when certain views are shown to the user.
     *
     * @param viewSource One of values from {@link ViewSource} enumeration.
     */
    public static void trackViewShowed(ViewSource viewSource) {
        String eventName;
        // Switching on a null enum throws NullPointerException. The default branch is reached only
        // by a constant added later without a matching case; it logs and sends nothing.
        switch (viewSource) {
            case PRINTABLE_GALLERY:
                eventName = "Coupons";
                break;
            case SAVINGSCARD_GALLERY:
                eventName = "SaveToCard";
                break;
            case OFFERS_GALLERY:
                eventName = "OfferList";
                break;
            case OFFER_DETAILS_MAP:
                eventName = "OfferMap";
                break;
            case SETTINGS:
                eventName = "Settings";
                break;
            case CARDLINKED_GALLERY:
                eventName = "CardLinked";
                break;
            case CARDLINKED_ACTIVE_OFFERS:
                eventName = "CardLinkedOnCard";
                break;
            case CARDLINKED_HISTORY:
                eventName = "CardLinkedHistory";
                break;
            case CARDLINKED_ADD_CARD:
                eventName = "CardLinkedAddCard";
                break;
            default:
                LFLog.assertFail("LFUAT", "Source not handled: " + viewSource);
                return;
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("ShowedView", eventName);
    }

    /* Account tracking events */

    /**
     * Event for successfully logging in.
     *
     * @param userAccount user model containing user account details.
     */
    public static void trackAccountLogin(LFUserAccountModel userAccount) {
        // A null account sends an empty user id rather than skipping the event.
        String userId = "";
        if (userAccount != null) {
            userId = userAccount.getUserId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("LoginSucceeded", userId);
    }

    /**
     * Event for when a login fails for any reason.
     */
    public static void trackAccountLoginFailed() {
        NCTrackingManager trackingManager = getTrackingManager();
        // The label is a fixed string, not the cause of the failure.
        trackingManager.trackEvent("LoginFailed", "Please try again...");
    }

    /**
     * Event for user logout.
     *
     * @param userAccount user model containing user account details.
     */
    public static void trackAccountLogout(LFUserAccountModel userAccount) {
        String userId = "";
        if (userAccount != null) {
            // The logout label is the user's email, whereas the login and register events use the
            // user id.
            userId = userAccount.getUserEmail();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("AccountSignout", userId);
    }

    /**
     * Event for a password reset request being sent.
     */
    public static void trackAccountPasswordResetSent() {
        NCTrackingManager trackerManager = getTrackingManager();
        trackerManager.trackEvent("LoginForgotPasswordReminderSent");
    }

    /**
     * Event for when a user selects Forgot Password.
     */
    public static void trackAccountForgotPassword() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("LoginForgotPasswordSelected", "");
    }

    /**
     * Event for if a registration failed for any reason.
     */
    public static void trackAccountRegisterFailed(String reason) {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("RegisterFailed", reason);
    }

    /**
     * Event for when the user selects Next during registration.
     */
    public static void trackAccountRegisterNext() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("RegisterNextSelected");
    }

    /**
     * Event for a registration.
     *
     * @param userAccount               user model containing user account details.
     * @param isSuperSaverSwitchEnabled whether the register attempt was made with supersaver emails.
     */
    public static void trackAccountRegister(LFUserAccountModel userAccount, boolean isSuperSaverSwitchEnabled) {
        String userId = "";
        if (userAccount != null) {
            userId = userAccount.getUserId();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        // The SuperSaver choice is sent as "ON" or "OFF".
        trackingManager.trackEvent("RegisterSucceeded", userId, isSuperSaverSwitchEnabled ? "ON" : "OFF");
    }

    /**
     * Event for when the user changes the SuperSaver switch.
     */
    public static void trackAccountRegisterSuperSaverSwitchChanged() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("RegisterSuperSaverSwitchChanged");
    }

    /**
     * Event for when the user views the Terms and Conditions.
     */
    public static void trackAccountRegisterTermsViewed() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("RegisterViewTermsSelected");
    }


    /* Printable Coupon Tracking Events */

    /**
     * Event for when a coupon is added to the saver card.
     *
     * @param offer       offer model of coupon added.
     * @param merchant    merchant name associated to the coupon/card that was registered.
     * @param fromDetails whether or not this was initiated from the coupon details.
     */
    public static void trackCouponAddedToCard(LFSavingsCardOfferModel offer, String merchant, boolean fromDetails) {
        String eventName;
        if (fromDetails) {
            eventName = "CouponDetailsCouponAddedToCard";
        } else {
            eventName = "CouponGalleryCouponAddedToCard";
        }
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(eventName, offerId, merchant);
    }

    /**
     * Event for when a coupon is clipped.
     *
     * @param offer       offer model of coupon clipped.
     * @param fromDetails whether or not this was initiated from the coupon details.
     */
    public static void trackCouponClipped(LFPrintableOfferModel offer, boolean fromDetails) {
        String eventName;
        if (fromDetails) {
            eventName = "CouponDetailsClippedCoupon";
        } else {
            eventName = "CouponGalleryClippedCoupon";
        }
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(eventName, offerId);
    }

    /**
     * Event for when a coupon is unclipped.
     *
     * @param offer      offer model of coupon unclipped.
     * @param clipSource Where the coupon unclip is from.
     */
    public static void trackCouponUnclipped(LFPrintableOfferModel offer, ClipSource clipSource) {
        String eventName;
        switch (clipSource) {
            case CART:
                eventName = "CouponCartUnclippedWithLongPress";
                break;
            case GALLERY:
                eventName = "CouponGalleryUnclippedCoupon";
                break;
            case DETAILS:
                // Unclips from the details screen are deliberately not tracked.
                return;
            default:
                LFLog.assertFail("LFUAT", "ClipSource not handled: " + clipSource);
                return;
        }
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(eventName, offerId);
    }

    /**
     * Event for when a coupon is viewed.
     *
     * @param offer offer model of coupon viewed.
     */
    public static void trackCouponDetailsViewed(LFBaseOfferModel offer) {
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponGalleryViewedCouponDetails", offerId);
    }

    /**
     * Event for when a local offer is viewed.
     *
     * @param offer offer model of coupon viewed.
     */
    public static void trackLocalOfferDetailsViewed(LFBaseOfferModel offer) {
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("OfferListViewedOfferDetails", offerId);
        // With a null offer, both the product summary and the savings amount are sent as empty
        // strings. The amount is sent in its String.valueOf form.
        trackingManager.trackEvent("LocalOfferWasDisplayedInDetailView", offer != null ? offer.getProductSummary() : "", offer != null ? String.valueOf(offer.getSavingsAmount()) : "");
    }

    /**
     * Event for when user selects a category from the Category Chooser.
     *
     * @param category      the selected category.
     * @param gallerySource Where the sorted event is from.
     */
    public static void trackCouponGallerySorted(LFOfferCategoryModel category, GallerySource gallerySource) {
        String thinMintSource;
        switch (gallerySource) {
            case PRINTABLE:
                thinMintSource = "print";
                break;
            case SAVINGSCARD:
                thinMintSource = "savingscard";
                break;
            default:
                LFLog.assertFail("LFUAT", "GallerySource not handled: " + gallerySource);
                return;
        }
        String category_id = "";
        if (category != null) {
            // The value sent is the category's name. A null category sends an empty label.
            category_id = category.getCategoryName();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponGallerySorted", thinMintSource, category_id);
    }

    /**
     * Event for when coupons are emailed.
     *
     * @param coupons List of coupons emailed.
     */
    public static void trackCouponCartEmailed(List<LFPrintableOfferModel> coupons) {
        // The offer ids are joined with commas and the trailing comma is trimmed. For example, ids
        // "12" and "34" give "12,34". A null or empty list sends an empty label. Every element of
        // the list must be non-null.
        StringBuilder couponOfferNum = new StringBuilder();
        if (CollectionUtils.isNotEmpty(coupons)) {
            for (LFPrintableOfferModel offer : coupons) {
                couponOfferNum.append(offer.getOfferId());
                couponOfferNum.append(",");
            }
        }
        if (couponOfferNum.length() > 0) {
            couponOfferNum.setLength(couponOfferNum.length() - 1);
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponsEmailed", couponOfferNum.toString());
    }

    /**
     * Event for when the coupon email address is changed.
     */
    public static void trackCouponCartEmailAddressChanged() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponEmailAddressChanged");
    }

    /**
     * Event for when user taps the cart bar and goes to coupon cart page.
     */
    public static void trackCouponCartViewed() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CartBarTapped");
    }

    /* Wallet tracking events */

    /**
     * Event for displaying Offer details to Samsung wallet users.
     *
     * @param walletOfferModel an LFBaseOfferModel that represents the offer that is to be saved to wallets.
     * @param app             enum of Wallet App to which offer is to be claimed.
     *                        Note: Different event actions might be tagged based on the wallet type.
     */
    public static void trackWalletOfferDetailsViewed(LFBaseOfferModel walletOfferModel, WalletApp app) {
        // Every non-returning case assigns both values, so the null initial action is never sent.
        String walletEventName, walletEventAction = null;
        switch (app) {
            case SAMSUNG:
                walletEventName = "WalletOfferViewedDetails";
                walletEventAction = "Samsung";
                break;
            default:
                LFLog.assertFail("LFUAT", "Wallet type not handled");
                return;
        }
        String offerId = "";
        if (walletOfferModel != null) {
            offerId = walletOfferModel.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(walletEventName, offerId, walletEventAction);
    }

    /**
     * Event for a offer added to wallet flow.
     *
     * @param offerId Offer id of the wallet offer that was saved to wallet.
     * @param app     enum of Wallet App to which offer is to be claimed.
     *                Note: Different event actions might be tagged based on the wallet type.
     */
    public static void trackWalletOfferAdded(String offerId, WalletApp app) {
        String walletEventName, walletEventAction = null;
        switch (app) {
            case SAMSUNG:
                walletEventName = "WalletOfferAddedToWallet";
                walletEventAction = "Samsung";
                break;
            default:
                LFLog.assertFail("LFUAT", "Wallet type not handled");
                return;
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(walletEventName, offerId, walletEventAction);
    }

    /**
     * Event for when user clicks on add offer to wallet, indicating the initiation of the process to claim the offer to wallet.
     *
     * @param offer an LFBaseOfferModel that represents the offer that is to be claimed to wallets.
     * @param app   enum of Wallet App to which offer is to be claimed.
     *              Note: Different event actions might be tagged based on the wallet type.
     */
    public static void trackAddWalletOfferInitiated(LFBaseOfferModel offer, WalletApp app) {
        String walletEventName, walletEventAction = null;
        switch (app) {
            case SAMSUNG:
                walletEventName = "WalletOfferAddToWalletInitiated";
                walletEventAction = "Samsung";
                break;
            default:
                LFLog.assertFail("LFUAT", "Wallet type not handled");
                return;
        }

        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent(walletEventName, offerId, walletEventAction);
    }

    /* CardLinked tracking events */

    /**
     * Event for viewing details of CardLinked offer.
     *
     * @param offer      offer model of coupon viewed.
     * @param dataSource data source where the card linked offer exists.
     */
    public static void trackCardLinkedOfferDetailsViewed(LFBaseOfferModel offer, CardLinkedDetailsSource dataSource) {
        String source;
        switch (dataSource) {
            case GALLERY:
                source = "Gallery";
                break;
            case ACTIVE_OFFERS:
                source = "OffersOnCard";
                break;
            case HISTORY:
                source = "History";
                break;
            default:
                LFLog.assertFail("LFUAT", "Unhandled source: " + dataSource);
                return;
        }
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedGalleryViewedCouponDetails", offerId, source);
    }

    /**
     * Tracks when activation of card linked offer is initiated.
     *
     * @param offer      Offer model of the coupon that is being activated.
     * @param dataSource where the card linked offer activation was initiated.
     */
    public static void trackCardLinkedActivateOfferInitiated(LFCardLinkedOfferModel offer, ActivationSource dataSource) {
        String action;
        switch (dataSource) {
            case GALLERY:
                action = "Gallery";
                break;
            case DETAILS:
                action = "Details";
                break;
            default:
                LFLog.assertFail("LFUAT", "Source not handled: " + dataSource);
                return;
        }
        String offerId = "";
        if (offer != null) {
            offerId = offer.getOfferId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedOfferActivateInitiated", offerId, action);
    }

    /**
     * Tracks when coupon activated successfully.
     */
    public static void trackCardLinkedActivateOfferCompleted(LFCardLinkedOfferModel offerModel) {
        NCTrackingManager trackingManager = getTrackingManager();
        // offerModel must be non-null here; unlike most methods in this class, there is no
        // empty-id fallback.
        trackingManager.trackEvent("CardLinkedOfferActivateCompleted", offerModel.getOfferId());
    }

    /**
     * Tracks the reason of activation failure.
     *
     * @param offerModel the offer model of the coupon that failed activation attempt.
     * @param error      Source of activation error
     */
    public static void trackCardLinkedActivateOfferFailed(LFCardLinkedOfferModel offerModel, CardLinkedActivationError error) {
        String errorString;

        switch (error) {
            case SERVER_ERROR:
                errorString = "ServerError";
                break;
            case CARD_NOT_ELIGIBLE:
                errorString = "CardNotEligible";
                break;
            case NO_CARD:
                errorString = "NoCard";
                break;
            case INVALID_OFFER:
                // INVALID_OFFER is reported under the label "OfferExpired". Renaming either side
                // changes the data collected.
                errorString = "OfferExpired";
                break;
            case CARD_REGISTERED_WITH_DIFFERENT_USER:
                errorString = "CardRegisteredWithDifferentUser";
                break;
            case OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                errorString = "OfferOnCardWithOtherPlatform";
                break;
            case UNKNOWN_ERROR:
                errorString = "UnknownError";
                break;
            default:
                LFLog.assertFail("LFUAT", "Unhandled error: " + error);
                return;
        }

        NCTrackingManager trackingManager = getTrackingManager();
        // offerModel must be non-null. An unhandled error value returns before the offer is read.
        trackingManager.trackEvent("CardLinkedOfferActivateFailed", offerModel.getOfferId(), errorString);
    }

    /**
     * Tracks when user shares offer links from the initiated CardLinked offer activation process.
     *
     * @param offerModel Model of the coupon that is being activated.
     */
    public static void trackCardLinkedOfferShared(LFCardLinkedOfferModel offerModel) {
        String offerId = "";
        if (offerModel != null) {
            offerId = offerModel.getOfferId();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedOfferShared", offerId);
    }

    /**
     * Tracks when user adds a new card to register.
     *
     * @param cardModel card added while register.
     */
    public static void trackCardLinkedAddCard(LFCardLinkedCardModel cardModel) {
        String cardBrand;
        if (cardModel != null) {
            cardBrand = cardModel.getBrand();
        } else {
            // A null card is reported with the brand label "UNKNOWN" rather than an empty string.
            cardBrand = "UNKNOWN";
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedCardAdded", cardBrand);
    }

    /**
     * Tracks when a card register fails.
     *
     * @param cardModel card that could not register.
     */
    public static void trackCardLinkedAddCardFailed(LFCardLinkedCardModel cardModel) {
        String cardBrand;
        if (cardModel != null) {
            cardBrand = cardModel.getBrand();
        } else {
            cardBrand = "UNKNOWN";
        }

        NCTrackingManager trackingManager = getTrackingManager();
        // The failure reason is always "UnknownError", whatever caused the failure.
        trackingManager.trackEvent("CardLinkedCardAddFailed", cardBrand, "UnknownError");
    }

    /**
     * Tracks when a card is removed from user account.
     *
     * @param cardModel card removed from user account.
     */
    public static void trackCardLinkedRemoveCard(LFCardLinkedCardModel cardModel) {
        String cardBrand;
        if (cardModel != null) {
            cardBrand = cardModel.getBrand();
        } else {
            cardBrand = "UNKNOWN";
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedCardRemoved", cardBrand);
    }

    /**
     * Tracks when removal of card fails.
     *
     * @param cardModel card that could not be removed from user account.
     */
    public static void trackCardLinkedRemoveCardFailed(LFCardLinkedCardModel cardModel) {
        String cardBrand;
        if (cardModel != null) {
            cardBrand = cardModel.getBrand();
        } else {
            cardBrand = "UNKNOWN";
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedCardRemoveFailed", cardBrand);
    }

    /**
     * Event for successfully logging in.
     *
     * @param userAccount user model containing user account details.
     */
    public static void trackCardLinkedLogin(LFUserAccountModel userAccount) {
        String userId = "";
        if (userAccount != null) {
            userId = userAccount.getUserId();
        }

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedLoginSucceeded", userId);
    }

    /**
     * Tracks when user fails to login for a cardLinked account.
     */
    public static void trackCardLinkedLoginFailed() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CardLinkedLoginFailed");
    }

    /* End of CardLinked tracking events */


    /* Savings cards tracking events */

    /**
     * Tracks when the saver card is added.
     *
     * @param userAccountModel user account linked to the program.
     * @param merchantModel    merchant associated to the program.
     */
    public static void trackSavingsCardAdded(LFUserAccountModel userAccountModel, LFMerchantModel merchantModel) {
        String userId = "";
        if (userAccountModel != null) {
            userId = userAccountModel.getUserId();
        }
        String merchant = "";
        if (merchantModel != null) {
            merchant = merchantModel.getMerchantName();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("SavingsCardAdded", userId, merchant);
    }

    /**
     * Tracks when a user selects to add a saver card program, thus landing on add store screen.
     *
     * @param userAccountModel user account linked to the program.
     * @param merchantModel    merchant associated to the program.
     */
    public static void trackSavingsCardViewAddCard(LFUserAccountModel userAccountModel, LFMerchantModel merchantModel) {
        String userId = "";
        if (userAccountModel != null) {
            userId = userAccountModel.getUserId();
        }
        String merchant = "";
        if (merchantModel != null) {
            merchant = merchantModel.getMerchantName();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("SavingsCardAddStoreSelected", userId, merchant);
    }

    /**
     * Tracks when the saver card is deleted.
     *
     * @param userAccountModel user account linked to the program.
     * @param merchantModel    merchant associated to the program.
     */
    public static void trackSavingsCardDeleted(LFUserAccountModel userAccountModel, LFMerchantModel merchantModel) {
        String userId = "";
        if (userAccountModel != null) {
            userId = userAccountModel.getUserId();
        }
        String merchant = "";
        if (merchantModel != null) {
            merchant = merchantModel.getMerchantName();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("SavingsCardDeleted", userId, merchant);
    }

    /**
     * Tracks when an attempt is made to add a saver card fails.
     *
     * @param userAccountModel user account linked to the program.
     * @param merchantModel    merchant associated to the program.
     */
    public static void trackSavingsCardAddFailed(LFUserAccountModel userAccountModel, LFMerchantModel merchantModel) {
        String userId = "";
        if (userAccountModel != null) {
            userId = userAccountModel.getUserId();
        }
        String merchant = "";
        if (merchantModel != null) {
            merchant = merchantModel.getMerchantName();
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("SavingsCardInvalidCardNumber", userId, merchant);
    }

    /* End of Savings cards tracking events */

    /* Begin Coupon Code tracking events */

    /**
     * Tracks whenever a coupon code is selected.
     */
    public static void trackCouponCodeSelected(LFCouponCodeModel couponCode, String lastSearchString, int position) {

        if (couponCode == null) {
            return;
        }

        String eventName = null;
        // The coupon code type must be non-null for this switch. Types not listed leave eventName
        // null, and no event is sent.
        switch (couponCode.getCouponCodeType()) {
            case GET_CODE:
                eventName = "CouponCodeGetCodeSelected";
                break;
            case CLICK_TO_SAVE:
                eventName = "CouponCodeTapToSaveSelected";
                break;
            case HOSTED_PRINTABLE:
                eventName = "CouponCodeUseOfferSelected";
                break;
            // External printables share the tap-to-save event name with CLICK_TO_SAVE, so the two
            // cannot be told apart in the data.
            case EXTERNAL_PRINTABLE:
                eventName = "CouponCodeTapToSaveSelected";
                break;
            default:
                break;
        }

        if (eventName != null) {
            // Locale.US keeps the output independent of the device locale. A null description or
            // merchant is printed as "null" by %s.
            String category = String.format(Locale.US, "%s,%s", couponCode.getShortDescription(), couponCode.getMerchant());
            // The value is the search text and the list position, e.g. "pizza" at position 3 gives
            // "pizza,3".
            String searchParams = String.format(Locale.US, "%s,%d", lastSearchString, position);

            NCTrackingManager trackingManager = getTrackingManager();
            trackingManager.trackEvent(eventName, category, searchParams);
        }
    }

    /**
     * Tracks whenever a coupon code's image is shown
     */
    public static void trackCouponCodeOfferImageShown(LFCouponCodeModel couponCode) {

        if (couponCode == null) {
            return;
        }

        NCTrackingManager trackingManager = getTrackingManager();
        // The coupon code's merchant must be non-null for this call.
        trackingManager.trackEvent("CouponCodeOfferImageShown", couponCode.getShortDescription(), couponCode.getMerchant().getMerchantName());
    }

    /**
     * Tracks whenever the coupon codes tab is selected
     */
    public static void trackCouponCodeTabSelected() {

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponCodeTabSelected");
    }

    /* End Coupon Code tracking events */


    /**
     * Tracks when a top merchant is selected.
     */
    public static void trackTopMerchantSelected() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponCodeTopMerchantSelected");
    }

    /**
     * Tracks when a store has been selected via proximity or search.
     */
    public static void trackCouponCodeStoreResultSelected(LFMerchantModel merchantModel, String lastSearchString, int position) {
        if (merchantModel == null) {
            return;
        }
        String searchParams = String.format(Locale.US, "%s,%d", lastSearchString, position);

        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponCodeStoreResultSelected", merchantModel.getMerchantName(), searchParams);
    }

    /**
     * Tracks when in-store offers of a merchant are selected.
     */
    public static void trackCouponCodeInStoreOffersSelected(LFMerchantModel merchantModel) {
        if (merchantModel == null) {
            return;
        }
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("CouponCodeInStoreOffersSelected", merchantModel.getMerchantName());
    }

    /**
     * Tracks when device location settings are changed.
     *
     * @param isDeviceLocationUsed is the device location turned on?
     * @param zipCode              changed zip code.
     */
    public static void trackDeviceLocationSettingsChanged(boolean isDeviceLocationUsed, String zipCode) {
        NCTrackingManager trackingManager = getTrackingManager();
        String deviceSetting = isDeviceLocationUsed ? "ON" : "OFF";
        // The zip code is sent only when device location is off; otherwise the label is blank.
        String zip = isDeviceLocationUsed ? "" : zipCode; // Send blank if location is used.
        trackingManager.trackEvent("DeviceLocationSettingsChanged", deviceSetting, zip);
    }

    /**
     * Tracks when the device location switch is toggled.  Whether the user saved or cancelled does not matter.
     *
     * @param isDeviceLocationUsed is the device location turned on with location switch?
     */
    public static void trackDeviceLocationSwitchChanged(boolean isDeviceLocationUsed) {
        NCTrackingManager trackingManager = getTrackingManager();
        String deviceSetting = isDeviceLocationUsed ? "ON" : "OFF";
        trackingManager.trackEvent("DeviceLocationSwitchChanged", deviceSetting);
    }

    /**
     * Tracks when the device location has changed.
     *
     * @param addressModel lat/long of current location.
     */
    public static void trackDeviceLocationChanged(LFAddressModel addressModel) {
        // addressModel must be non-null. A null location sends nothing.
        LFLocation location = addressModel.getLocation();
        if (location != null) {
            // Locale.US forces a dot as the decimal separator; otherwise a comma-decimal locale
            // would collide with the comma between the two values. %f gives six decimals, e.g.
            // 40.7128 and -74.006 give "40.712800,-74.006000".
            String latLong = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
            NCTrackingManager trackingManager = getTrackingManager();
            trackingManager.trackEvent("DeviceLocationChanged", latLong);
        }
    }

    /**
     * Tracks when the device location changed is denied.
     */
    public static void trackDeviceLocationChangeDenied() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("DeviceLocationDenied");
    }

    /**
     * Tracks when user turns on or off offer notifications.
     *
     * @param showOfferNotificationsValue value that user has toggled to enable offer notifications.
     */
    public static void trackOfferNotificationsSettingsChanged(boolean showOfferNotificationsValue) {
        NCTrackingManager trackingManager = getTrackingManager();
        String offerNotificationSetting = showOfferNotificationsValue ? "ON" : "OFF";
        trackingManager.trackEvent("OfferNotificationStateChanged", offerNotificationSetting);

    }


    /**
     * Tracks when legal terms are Accepted.
     */
    public static void trackAppTermsAccepted() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("TermsAccepted");
    }

    /**
     * Tracks when the app is started up.
     */
    public static void trackAppStarted() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("AppStarted");
    }

    /**
     * Tracks when the app is neared the end of its lifecycle and never wakes again.
     */
    public static void trackAppEnded() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("AppEnded");
    }

    /**
     * Tracks when the app goes into the background.
     */
    public static void trackAppEnteredBackground() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("AppEnteredBackground");
    }

    /**
     * Tracks when the app goes into the foreground.
     */
    public static void trackAppEnteredForeground() {
        NCTrackingManager trackingManager = getTrackingManager();
        trackingManager.trackEvent("AppEnteredForeground");
        // Clearing this flag makes the next location fix bypass the 16 km filter. It is cleared
        // after the event so that getTrackingManager has already registered the location listener
        // by then.
        sLocationTrackedSinceAppOpened = false;
    }

    /**
     * This lazy setup also starts location tracking. The listener is registered alongside the
     * first manager lookup, so no location event reaches this class until some track or post call
     * has run.
     */
    private static synchronized NCTrackingManager getTrackingManager() {
        if (sTrackingManager == null) {
            sTrackingManager = NCManagerFactory.getInstance().getTrackingManager();

            // start listening for location changes
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            LMEventManager eventManager = managerFactory.getEventManager();
            sLocationChangeListener = new LocationChangeListener();
            // The listener is registered once for the life of the process and is never
            // unregistered in this class.
            eventManager.register("LMLocationManager.event", sLocationChangeListener);
        }
        return sTrackingManager;
    }

    private static void onLocationChanged() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        LMLocationManager locationManager = managerFactory.getLocationManager();
        LMLocationManager.LMLocationData data = locationManager.getLastKnownLocation();
        if (data != null && shouldTrackNewLocation(data.getAddressModel())) {
            // The flag and the reference point are set before the event is sent. The next fix is
            // then measured against this one, and this one was itself measured against the
            // previous reference.
            sLocationTrackedSinceAppOpened = true;
            sLastTrackedLocation = data.getAddressModel();
            trackDeviceLocationChanged(data.getAddressModel());
        }
    }

    private static void onLocationChangeFailure(Map<String, Object> params) {
        // The params must hold an Integer under this key. A missing entry unboxes to a
        // NullPointerException, and another type throws ClassCastException.
        int reason = (int) params.get("LMLocationManager.key.reason");
        // Unavailable: location access denied
        if (reason == LMLocationManager.LOCATION_FAILURE_REASON_UNAVAILABLE) {
            // Access denial is reported at most once per process. Nothing in this class clears
            // sLocationServicesUnavailable, so later denials stay silent even after a location is
            // tracked again.
            if (!sLocationServicesUnavailable) {
                trackDeviceLocationChangeDenied();
                sLocationServicesUnavailable = true;
            }
        }
    }

    private static boolean shouldTrackNewLocation(LFAddressModel addressModel) {
        boolean shouldTrack = true;
        // An address without a location cannot be measured or formatted, so it is never tracked.
        if (addressModel == null || addressModel.getLocation() == null) {
            shouldTrack = false;
        } else {
            // The distance check applies only after a fix has been tracked since the app came to
            // the foreground. The first usable fix of each session is therefore always tracked,
            // however far it is from the previous one.
            if (sLocationTrackedSinceAppOpened && sLastTrackedLocation != null) {
                // Check the distance between the current location and last tracked location
                // If the distance is not within MAX_NEW_LOCATION_DISTANCE, don't update!
                float distance = addressModel.getLocation().distanceTo(sLastTrackedLocation.getLocation());
                // The negated test also rejects a NaN distance, because any comparison with NaN is
                // false. A fix exactly 16000 m away is still tracked; one 16001 m away is dropped.
                // Once a fix has been tracked in this foreground session, a jump beyond the limit
                // is never reported until the flag is reset on the next foreground.
                if (!(distance <= MAX_NEW_LOCATION_DISTANCE)) {
                    shouldTrack = false;
                }
            }
        }
        return shouldTrack;
    }

    private static class LocationChangeListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String category, Map<String, Object> params) {
            // The event params must carry an Integer under this key. A missing entry fails on
            // unboxing before the switch runs.
            int key = (Integer) params.get("LMLocationManager.key");
            switch (key) {
                case LMLocationManager.ACTION_LOCATION_CHANGED:
                    onLocationChanged();
                    break;
                case LMLocationManager.ACTION_LOCATION_FAILURE:
                    onLocationChangeFailure(params);
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    }

    /**
     * doInBackground runs off the main thread. Any exception from posting is logged instead of
     * propagating, so a failed post is lost rather than retried here.
     */
    private static class PostTrackingDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This may be the first tracking call of the process. If so, the manager lookup
                // and listener registration happen on this worker thread.
                getTrackingManager().postTrackingData();
            } catch (Exception e) {
                LFLog.assertFail("LFUAT", "Unable to post tracking data", e);
            }
            return null;
        }
    }
}
