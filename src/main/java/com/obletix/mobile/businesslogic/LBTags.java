/*
 * Holds string constants used as log tags; the printable offers broker passes
 * PRINTABLE_DATA_BROKER_TAG to its LFLog calls, and the UI utilities pass UTILS_TAG to their
 * assertion failure.
 */
package com.obletix.mobile.businesslogic;

public final class LBTags {
    public static final String CARD_LINKED_DATA_BROKER_TAG = "LBCardLinkedDataBroker";
    public static final String COUPON_CODE_DATA_BROKER_TAG = "LBCouponCodeDataBroker";
    /**
     * The value differs from the name of the broker class that logs with it, so log searches need
     * this exact string.
     */
    public static final String PRINTABLE_DATA_BROKER_TAG = "LBPrintableDataBroker";
    public static final String SAVINGS_CARD_DATA_BROKER_TAG = "LBSavingsCardDataBroker";
    public static final String MIX_OFFER_DATA_BROKER_TAG = "LBMixOfferDataBroker";
    public static final String SHOW_AND_SAVE_DATA_BROKER_TAG = "LBShowAndSaveDataBroker";
    public static final String ANALYTICS_TAG = "LBAnalyticsManager";
    public static final String LOCAL_DATA_BROKER_TAG = "LBLocalDataBroker";
    public static final String UTILS_TAG = "LBUtils";

    public static final String LIGHTHOUSE_TAG = "LBLighthouseManager";

    public static final String HAS_OFFERS_TAG = "LBHasOfferManager";
}
