/*
 * Holds one string key that names the offer-notifications-enabled user setting.
 */
package com.obletix.ciapp;

public class NCUserSettingsKeys {

    public static final String USER_SETTINGS_KEY_OFFER_NOTIFICATIONS_ENABLED = "OfferNotificationsEnabled";

}
