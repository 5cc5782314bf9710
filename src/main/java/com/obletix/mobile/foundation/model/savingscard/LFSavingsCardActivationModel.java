/*
 * Groups per-offer results into two arrays. Each Activation entry pairs an offer id with a serial
 * number and a GS1 value, and each Error entry pairs an offer id with a reason. The outer equals,
 * hashCode and toString work element by element, so they depend on the nested classes' own
 * versions of those methods.
 */
package com.obletix.mobile.foundation.model.savingscard;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Models the savings card activation information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFSavingsCardActivationModel extends LFModel {

    /**
     * Unknown JSON keys are skipped when an Activation is read, rather than failing the whole
     * response.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Activation {

        private String mOfferId;
        private String mSerialNumber;
        private String mOfferGS1;

        public String getOfferId() {
            return mOfferId;
        }

        public void setOfferId(String offerId) {
            this.mOfferId = offerId;
        }

        public String getSerialNumber() {
            return mSerialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.mSerialNumber = serialNumber;
        }

        public String getOfferGS1() {
            return mOfferGS1;
        }

        public void setOfferGS1(String offerGS1) {
            mOfferGS1 = offerGS1;
        }

        /**
         * Two activations are equal only when the offer id, GS1 value and serial number all match;
         * a null field matches only null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Activation that = (Activation) o;

            if (mOfferId != null ? !mOfferId.equals(that.mOfferId) : that.mOfferId != null) {
                return false;
            }
            if (mOfferGS1 != null ? !mOfferGS1.equals(that.mOfferGS1) : that.mOfferGS1 != null) {
                return false;
            }
            return mSerialNumber != null ? mSerialNumber.equals(that.mSerialNumber) : that.mSerialNumber == null;
        }

        /**
         * Starts from 177 and folds in each field as 31 * result + hash. With all three fields
         * null the result is 177 * 31 * 31 * 31 = 5,273,007.
         */
        @Override
        public int hashCode() {
            int result = 177;
            result = 31 * result + (mOfferId != null ? mOfferId.hashCode() : 0);
            result = 31 * result + (mSerialNumber != null ? mSerialNumber.hashCode() : 0);
            result = 31 * result + (mOfferGS1 != null ? mOfferGS1.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Activation{" +
                    "mOfferId='" + mOfferId + '\'' +
                    ", mSerialNumber='" + mSerialNumber + '\'' +
                    ", mOfferGS1='" + mOfferGS1 + '\'' +
                    '}';
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Error {

        private String mOfferId;
        private String mReason;

        public String getOfferId() {
            return mOfferId;
        }

        public void setOfferId(String offerId) {
            this.mOfferId = offerId;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String reason) {
            this.mReason = reason;
        }

        /**
         * Compares offer id and reason, where a null field matches only null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Error error = (Error) o;

            if (mOfferId != null ? !mOfferId.equals(error.mOfferId) : error.mOfferId != null) {
                return false;
            }
            return mReason != null ? mReason.equals(error.mReason) : error.mReason == null;
        }

        /**
         * With both fields null this yields 177 * 31 * 31 = 170,097.
         */
        @Override
        public int hashCode() {
            int result = 177;
            result = 31 * result + (mOfferId != null ? mOfferId.hashCode() : 0);
            result = 31 * result + (mReason != null ? mReason.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "mOfferId='" + mOfferId + '\'' +
                    ", mReason='" + mReason + '\'' +
                    '}';
        }
    }

    /**
     * Both arrays stay null until set; no empty default is supplied.
     */
    private Activation[] mActivations;
    private Error[] mErrors;

    public Activation[] getActivations() {
        return mActivations;
    }

    public void setActivations(Activation[] activations) {
        mActivations = activations;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFSavingsCardActivationModel that = (LFSavingsCardActivationModel) o;

        // Arrays.equals compares element by element through Activation.equals. It treats two null
        // arrays as equal, but a null array and an empty array as different.
        if (!Arrays.equals(mActivations, that.mActivations)) {
            return false;
        }
        return Arrays.equals(mErrors, that.mErrors);
    }

    @Override
    public int hashCode() {
        int result = 177;
        // Arrays.hashCode already returns 0 for null, so the ternary gives the same value as a
        // direct call. An empty array hashes to 1, which keeps it apart from null.
        result = 31 * result + (mActivations != null ? Arrays.hashCode(mActivations) : 0);
        result = 31 * result + (mErrors != null ? Arrays.hashCode(mErrors) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.asList makes the output show each element's own toString instead of the array's
        // type-and-hash text.
        return "LFSavingsCardActivationModel{" +
                "mActivations=" + (mActivations == null ? null : Arrays.asList(mActivations)) +
                ", mErrors=" + (mErrors == null ? null : Arrays.asList(mErrors)) +
                '}';
    }
}
