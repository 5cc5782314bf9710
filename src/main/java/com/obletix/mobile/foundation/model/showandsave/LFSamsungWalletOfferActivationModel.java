/*
 * Holds the outcome of a wallet offer activation as two arrays. Activation entries pair an offer
 * id with a ticket id, and Error entries pair an offer id with an error code and a reason. All
 * three classes are setter-filled beans whose toString prints every field.
 */
package com.obletix.mobile.foundation.model.showandsave;

import java.util.Arrays;

/**
 * The result of activating wallet offers: the offers activated, each with its ticket, and the
 * offers refused, each with the server's code and reason.
 */
public class LFSamsungWalletOfferActivationModel {

    /**
     * Null until set; nothing here creates an empty array.
     */
    private Activation[] mActivations;

    private Error[] mErrors;

    public Activation[] getActivations() {
        return mActivations;
    }

    public void setActivations(final Activation[] activations) {
        mActivations = activations;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(final Error[] errors) {
        mErrors = errors;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as "null" and prints each element through its own
        // toString.
        return "LFSamsungWalletOfferActivationModel{mActivations=" + Arrays.toString(mActivations)
                + ", mErrors=" + Arrays.toString(mErrors) + '}';
    }

    /**
     * One offer that was activated, together with its ticket id.
     */
    public static class Activation {

        private String mOfferId;

        private String mTicketId;

        public String getOfferId() {
            return mOfferId;
        }

        public void setOfferId(final String offerId) {
            mOfferId = offerId;
        }

        public String getTicketId() {
            return mTicketId;
        }

        public void setTicketId(final String ticketId) {
            mTicketId = ticketId;
        }

        @Override
        public String toString() {
            return "Activation{mOfferId='" + mOfferId + "', mTicketId='" + mTicketId + "'}";
        }
    }

    /**
     * Within this file the simple name Error means this class and hides java.lang.Error, which
     * must be written out in full here.
     */
    public static class Error {

        private String mOfferId;

        private String mErrorCode;

        private String mReason;

        public String getOfferId() {
            return mOfferId;
        }

        public void setOfferId(final String offerId) {
            mOfferId = offerId;
        }

        public String getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(final String errorCode) {
            mErrorCode = errorCode;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(final String reason) {
            mReason = reason;
        }

        @Override
        public String toString() {
            return "Error{mOfferId='" + mOfferId + "', mErrorCode='" + mErrorCode + "', mReason='" + mReason + "'}";
        }
    }
}
