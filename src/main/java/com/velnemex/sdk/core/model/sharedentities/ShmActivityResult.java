package com.velnemex.sdk.core.model.sharedentities;

/**
 * Activity result codes and intent extras returned by the SDK.
 */
public class ShmActivityResult {

    /**
     * Result of activity started for result when an offer has been selected
     */
    public static final int RESULT_OFFER = 10;
    /**
     * Result of activity started for result to give help
     */
    public static final int RESULT_HELP = 11;
    /**
     * Result of activity started for result when coupon has been submitted
     */
    public static final int RESULT_SUBMISSION = 12;
    /**
     * Result of activity started for result when a throwable has been caught
     */
    public static final int RESULT_THROWABLE = 13;

    /**
     * Extra containing the reference of the selected offer
     */
    public static final String EXTRA_OFFER_REF = "offer_ref";
    /**
     * Extra containing the id of the selected offer
     */
    public static final String EXTRA_OFFER_ID = "offer_id";
    /**
     * Extra containing the submission
     */
    public static final String EXTRA_SUBMISSION = "submission";
    /**
     * Extra key for the throwable that comes back with RESULT_THROWABLE.
     */
    public static final String EXTRA_THROWABLE = "throwable";

    /**
     * Request code, separate from the result codes 10 to 13 above.
     */
    public static final int REQUEST_VERIFY = 60;

    /**
     * This constructor always throws, so the class is never instantiated and serves only as a
     * holder of constants.
     */
    public ShmActivityResult(){
        throw new IllegalStateException("Utility class");
    }

}
