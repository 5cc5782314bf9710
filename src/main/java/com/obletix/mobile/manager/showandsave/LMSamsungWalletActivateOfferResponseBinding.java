/*
 * Maps the JSON reply to a batch offer activation: a top-level status plus an array of per-offer
 * entries, each with its own status, offer id, message, response text and ticket id. Unknown JSON
 * keys are ignored, and null fields are left out when serializing. Both classes define value
 * equality field by field, with hash codes built from the same fields so that equal objects hash
 * alike.
 */
package com.obletix.mobile.manager.showandsave;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMSamsungWalletActivateOfferResponseBinding
{
    @JsonProperty("status")
    public String mStatus;
    /**
     * Element order counts for equality, since Arrays.equals compares the arrays position by
     * position using Response.equals.
     */
    @JsonProperty("response")
    public Response[] mResponses;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response
    {
        @JsonProperty("status")
        public String mStatus;
        @JsonProperty("cid")
        public String mOfferId;
        @JsonProperty("message")
        public String mMessage;
        @JsonProperty("response")
        public String mResponse;
        @JsonProperty("ticketId")
        public String mTicketId;

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof Response))
            {
                return false;
            }

            Response that = (Response)o;

            return same(mStatus, that.mStatus) && same(mOfferId, that.mOfferId)
                    && same(mMessage, that.mMessage) && same(mResponse, that.mResponse)
                    && same(mTicketId, that.mTicketId);
        }

        @Override
        public int hashCode()
        {
            return Arrays.hashCode(new Object[] {mStatus, mOfferId, mMessage, mResponse, mTicketId});
        }

        /**
         * Null-tolerant string comparison: two nulls match, and a null never matches a non-null.
         */
        private static boolean same(String a, String b)
        {
            return a == null ? b == null : a.equals(b);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof LMSamsungWalletActivateOfferResponseBinding))
        {
            return false;
        }

        LMSamsungWalletActivateOfferResponseBinding that =
                (LMSamsungWalletActivateOfferResponseBinding)o;

        if (!Arrays.equals(mResponses, that.mResponses))
        {
            return false;
        }
        if (mStatus != null ? !mStatus.equals(that.mStatus) : that.mStatus != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Seed 177, then the usual multiply-by-31 fold, with a null status or null array adding 0;
        // with both null the result is 31 * (31 * 177) = 170097.
        int result = 177;
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mResponses != null ? Arrays.hashCode(mResponses) : 0);
        return result;
    }
}
