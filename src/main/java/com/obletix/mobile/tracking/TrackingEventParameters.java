/*
 * Holds fixed string values for tracking event parameters, grouped by context: on/off switch
 * values, screen names for shown views, card-linked actions and activation failure reasons,
 * gallery types, savings-card empty-state reasons and a wallet app name.
 */
package com.obletix.mobile.tracking;

public class TrackingEventParameters {

    // shared values
    public static final String SWITCH_ON = "ON";
    public static final String SWITCH_OFF = "OFF";
    public static final String LOGIN_FAILED_MESSAGE = "Please try again...";

    // ShowedView
    public static final String SHOWED_VIEW_OFFERS_GALLERY = "OfferList";
    public static final String SHOWED_VIEW_OFFER_DETAILS_MAP = "OfferMap";
    public static final String SHOWED_VIEW_CARDLINKED_ADD_CARD = "CardLinkedAddCard";
    public static final String SHOWED_VIEW_CARDLINKED_GALLERY = "CardLinked";
    public static final String SHOWED_VIEW_CARDLINKED_HISTORY = "CardLinkedHistory";
    public static final String SHOWED_VIEW_CARDLINKED_ACTIVE_OFFERS = "CardLinkedOnCard";
    /**
     * Constant names and values can differ. SHOWED_VIEW_PRINTABLE_GALLERY holds "Coupons", so
     * search by value when matching a seen string to its constant.
     */
    public static final String SHOWED_VIEW_PRINTABLE_GALLERY = "Coupons";
    public static final String SHOWED_VIEW_SAVINGSCARD_GALLERY = "SaveToCard";
    public static final String SHOWED_VIEW_SETTINGS = "Settings";

    // EVENTS
    // -- CardLinkedOnCard
    public static final String CARDLINKED_DETAILS = "Details";
    public static final String CARDLINKED_HISTORY = "History";

    // SHOWED CARD LINKED ADD CARD
    public static final String CARDLINKED_GALLERY = "Gallery";

    /**
     * Differs from SHOWED_VIEW_CARDLINKED_ACTIVE_OFFERS, whose value is "CardLinkedOnCard",
     * although both concern offers on the card.
     */
    public static final String CARDLINKED_ACTIVE_OFFERS = "OffersOnCard";

    /**
     * Reasons a card-linked activation failed, one string per outcome.
     */
    public static final String CARDLINKED_ACTIVATE_SERVER_ERROR = "ServerError";
    public static final String CARDLINKED_ACTIVATE_UNKNOWN_ERROR = "UnknownError";
    public static final String CARDLINKED_ACTIVATE_CARD_NOT_ELIGIBLE = "CardNotEligible";
    public static final String CARDLINKED_ACTIVATE_NO_CARD = "NoCard";
    public static final String CARDLINKED_ACTIVATE_CARD_REGISTERED_WITH_DIFFERENT_USER = "CardRegisteredWithDifferentUser";
    public static final String CARDLINKED_ACTIVATE_OFFER_EXPIRED = "OfferExpired";
    public static final String CARDLINKED_ACTIVATE_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM = "OfferOnCardWithOtherPlatform";

    // GALLERY
    public static final String GALLERY_PRINTABLE = "print";
    public static final String GALLEY_SAVINGSCARD = "savingscard";

    // SAVINGS CARD NO OFFERS
    public static final String SAVINGS_CARD_NO_ACCOUNT = "noaccount";
    public static final String SAVINGS_CARD_NO_CARDS = "nocards";
    public static final String SAVINGS_CARD_NO_CARD_FOR_STORE = "nocardforstore";

    // WALLET
    public static final String WALLET_APP_SAMSUNG = "Samsung";
}
