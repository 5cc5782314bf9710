/*
 * Shared string names for intent extras: a notification-type key with its nearby value, and a
 * store-name key for analytics.
 */
package com.obletix.ciapp;

public class NCConstants
{
    public static final String INTENT_EXTRA_KEY_NOTIFICATION_TYPE = "intent.extra.key.notification.type";
    public static final String INTENT_EXTRA_VALUE_NOTIFICATION_TYPE_NEARBY = "intent.extra.value.notification.type.nearby";

    public static final String INTENT_EXTRA_KEY_ANALYTICS_STORE_NAME = "intent.extra.key.store.name";

}
