/*
 * Compile-time constants shared across the SDK: image upload limits, the SDK and platform names, a
 * step key, environment keys, tracking parameter keys, scan-failure limits and a debug flag. The
 * platform name also seeds the default platform and operating-system name in the install models.
 */
package com.velnemex.sdk.core.model;

public class Constants {

    public static final String RECEIPT_CAPTURE_GROUP_KEY = "initial";
    /**
     * Upload image settings, with the same 1600-pixel cap for width and height.
     */
    public static final int IMAGE_TO_UPLOAD_QUALITY = 90;
    public static final int IMAGE_TO_UPLOAD_MAX_WIDTH_PX = 1600;
    public static final int IMAGE_TO_UPLOAD_MAX_HEIGHT_PX = 1600;
    public static final String SDK_NAME = "VelnemexSDK";
    public static final String PLATFORM_NAME = "android";
    public static final String PICTURE_IDS_FOR_CURRENT_STEP = "stepPictureIds";
    // Environments
    public static final String ENVIRONMENT_DEV = "envDev";
    public static final String ENVIRONMENT_STAGING = "envStaging";
    public static final String ENVIRONMENT_PLUS = "envPlus";
    public static final String ENVIRONMENT_SANDBOX = "envSandbox";
    public static final String ENVIRONMENT_RELEASE = "envRelease";
    // Tracking Parameters Keys
    public static final String TRACKING_SCAN_FAIL_COUNT_LABEL = "scan_fail_count";
    public static final String TRACKING_NB_SUCCESS_COUPONS_KEY = "NbSuccess";
    public static final String TRACKING_NB_FAIL_COUPONS_KEY = "NbFail";
    public static final String TRACKING_FAIL_REASON_KEY = "FailReason";
    public static final String TRACKING_COUPONS_COUNT_LABEL = "coupons_count";
    public static final String TRACKING_OFFER_ID_LABEL = "offer";
    public static final String TRACKING_BARCODE_LABEL = "barcode";
    public static final String TRACKING_PURPOSE_LABEL = "purpose";
    // Scan failure limits
    public static final int NB_SCAN_FAIL_AUTHORIZED = 10;
    public static final int NB_IDENTICAL_SCAN_FAIL_AUTHORIZED = 2;
    // FOR DEBUG ONLY
    public static final boolean DEBUG_RECEIPT_DETECTION = false;

    /**
     * Any call to this constructor throws IllegalStateException. The class is used only through
     * its static fields.
     */
    public Constants() {
        throw new IllegalStateException("Utility class");
    }

}
