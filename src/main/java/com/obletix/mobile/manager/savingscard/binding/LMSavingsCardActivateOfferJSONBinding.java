/*
 * Maps the JSON reply to an offer activation request onto public fields through Jackson: the user
 * token, the coupons that were activated, the coupons that failed and an optional information
 * message. Unknown JSON keys are skipped when reading, and null fields are left out when writing.
 */
package com.obletix.mobile.manager.savingscard.binding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMSavingsCardActivateOfferJSONBinding {

    @JsonProperty("user_token")
    public String mUserToken;

    @JsonProperty("activations")
    public Activation[] mActivations;

    @JsonProperty("errors")
    public Error[] mErrors;

    @JsonProperty("information")
    public Information mInformation;

    /**
     * Each entry pairs a coupon id with its serial number, activation date and GS1 offer code, all
     * kept as raw strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Activation {

            @JsonProperty("coupon_id")
            public String mCouponId;

            @JsonProperty("serial_number")
            public String mSerialNumber;

            @JsonProperty("activation_date")
            public String mActivationDate;

            @JsonProperty("offer_gs1")
            public String mOfferGS1;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Error {

        @JsonProperty("coupon_id")
        public String mCouponId;

        /**
         * The failure reason is kept as sent, with no mapping to an error type.
         */
        @JsonProperty("reason")
        public String mReason;

        @JsonProperty("activation_date")
        public String mActivationDate;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Information {

        @JsonProperty("message")
        public String mMessage;

    }

}
