package com.obletix.mobile.businesslogic;

/**
 * Enum used to define the different reasons for why a given LB operation
 * succeeded or failed.
 */
public enum LBCardLinkedOffersReason {
    /**
     * Session creation succeeded.
     */
    ESTABLISH_SESSION_SUCCESS,
    /**
     * Session establishment failed because of an incorrect password being provided
     */
    ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD,
    /**
     * Session establishment failed a general server failure.
     */
    ESTABLISH_SESSION_FAILED,

    /**
     * Session destruction succeeded.
     */
    CLEAR_SESSION_SUCCESS,

    /**
     * Add card succeeded.
     */
    ADD_CARD_SUCCESS,
    /**
     * Add card failed because of the session being changed or having expired.
     */
    ADD_CARD_FAILED_SESSION_CHANGED,
    /**
     * Add card failed because an invalid card number was used.
     */
    ADD_CARD_FAILED_INVALID_CARD_NUMBER,
    /**
     * Add card failed because an invalid phone number was used.
     */
    ADD_CARD_FAILED_INVALID_PHONE_NUMBER,
    /**
     * Add card failed because the card has already been registered
     */
    ADD_CARD_FAILED_CARD_ALREADY_REGISTERED,
    /**
     * Add card failed because of server rejection (except for invalid phone number case).
     */
    ADD_CARD_FAILED_SERVER_ERROR,
    /**
     * Add card failed because it has already been linked with a different account
     */
    ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT,
    /**
     * Add card failed because the payment card linking limit has been reached.
     */
    ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED,

    /**
     * Add card failed due to unknown reasons.
     */
    ADD_CARD_FAILED_UNKNOWN,

    /**
     * Delete card successfully deleted.
     */
    DELETE_CARD_SUCCESS,
    /**
     * Delete card failed because of the session being changed or having expired.
     */
    DELETE_CARD_FAILED_SESSION_CHANGED,
    /**
     * Delete card failed because the passed card number was not registered.
     */
    DELETE_CARD_FAILED_INVALID_CARD,
    /**
     * Delete card failed due to unknown reasons.
     */
    DELETE_CARD_FAILED,

    /**
     * Load cards successfully completed.
     */
    LOAD_CARDS_SUCCESS,
    /**
     * Load cards failed because of the session being changed or having expired.
     */
    LOAD_CARDS_FAILED_SESSION_CHANGED,
    /**
     * Load cards failed due to unknown reasons.
     */
    LOAD_CARDS_FAILED,

    /**
     * Activate offer succeeded.
     */
    ACTIVATE_OFFER_SUCCESS,
    /**
     * Activate offer failed because of the session being changed or having expired.
     */
    ACTIVATE_OFFER_FAILED_SESSION_CHANGED,
    /**
     * Activate offer failed because there is no active card for this account
     */
    ACTIVATE_OFFER_FAILED_NO_CARD,
    /**
     * Activate offer failed because the offer is not available.
     */
    ACTIVATE_OFFER_FAILED_INVALID_OFFER,
    /**
     * Activate offer failed because the card registered does not qualify for the offer.
     */
    ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE,
    /**
     * Activate offer failed because of server rejection.
     */
    ACTIVATE_OFFER_FAILED_SERVER_ERROR,
    /**
     * Activate offer failed because the card is already registered with a different user account.
     */
    ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER,
    /**
     * Activate offer failed because the card is already registered with a different platform.
     */
    ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM,
    /**
     * Activate offer failed due to unknown reasons.
     */
    ACTIVATE_OFFER_FAILED_UNKNOWN,

    /**
     * Get offers succeeded.
     */
    LOAD_OFFERS_SUCCESS,
    /**
     * Load offers failed because the session has changed or has expired.
     */
    LOAD_OFFERS_FAILED_SESSION_CHANGED,
    /**
     * Get offers failed due to an unknown failure.
     */
    LOAD_OFFERS_FAILED,

    /**
     * Get redeemed offers succeeded.
     */
    LOAD_REDEEMED_OFFERS_SUCCESS,
    /**
     * Get redeemed offers failed because the session was changed or has expired.
     */
    LOAD_REDEEMED_OFFERS_FAILED_SESSION_CHANGED,
    /**
     * Get redeemed offers failed due to an unknown failure.
     */
    LOAD_REDEEMED_OFFERS_FAILED,

    /**
     * Update TOS succeeded.
     */
    UPDATE_TOS_SUCCESS,
    /**
     * Update TOS failed.
     */
    UPDATE_TOS_FAILURE
}
