/*
 * Payment card data read from and written to JSON, plus display helpers built on the stored
 * number. Only the last four digits reach JSON or toString: the last4 accessors trim to four
 * characters, while setNumber and getNumber handle the full stored string as given. Capability
 * parses card capability names into an EnumSet. equals and hashCode cover the same fields and
 * compare the number only by its last four characters, so two cards that differ only in digits
 * before the last four are equal.
 */
package com.obletix.mobile.foundation.model.cardlinkedoffer;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Card Model that represents the info of a payment card
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFCardLinkedCardModel extends LFModel {
    /**
     * Brand descriptions that getFriendlyCardAndNumberDisplayName matches case-insensitively
     * against brand_string; each selects one of the formats below, whose %s takes the last four
     * digits.
     */
    public static final String CARD_NAME_VISA = "Visa";
    public static final String CARD_NAME_MASTER_CARD = "MasterCard";
    public static final String CARD_NAME_AMERICAN_EXPRESS = "American Express";
    public static final String CARD_NAME_DISCOVER = "Discover";
    public static final String CARD_NAME_DINERS_CLUB = "Diners Club";
    public static final String CARD_NAME_JCB = "JCB";
    /**
     * Fallback format for unmatched descriptions; the first %s takes the description itself and
     * the second takes the last four digits.
     */
    public static final String CARD_FRIENDLY_NAME_FORMAT_SPECIFIED = "%s XXXX-XXXX-XXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_AMERICAN_EXPRESS = "AMEX XXXX-XXXXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_VISA = "VISA XXXX-XXXX-XXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_MASTERCARD = "MC XXXX-XXXX-XXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_DISCOVER = "Discover XXXX-XXXX-XXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_DINERS_CLUB = "Diners Club XXXX-XXXX-XXXX-%s";
    public static final String CARD_FRIENDLY_NAME_FORMAT_JCB = "JCB XXXX-XXXX-XXXX-%s";

    /**
     * Capability names as they appear in the capabilities JSON array; matching is on the exact
     * constant name.
     */
    public enum Capability {
        CREDIT,
        DEBIT_SIGNATURE,
        DEBIT_PIN,
        UNKNOWN;

        /**
         * Jackson calls this for each string; it scans the constants for an exact, case-sensitive
         * name match, so "CREDIT" yields CREDIT, while "credit", null or an unlisted name yields
         * null.
         */
        @JsonCreator
        public static Capability getCapability(String s){
            Capability mode = null;
            for (Capability m : Capability.values()) {
                if (m.name().equals(s)){
                    mode = m;
                    break;
                }
            }
            return mode;
        }

        /**
         * Converts an array of names to a set: null or empty input returns null rather than an
         * empty set, unmatched names are dropped, and repeats collapse, so {"CREDIT", "foo",
         * "CREDIT"} gives a set holding only CREDIT.
         */
        public static EnumSet<Capability> getCapabilities(String[] vals) {
            EnumSet<Capability> set = null;
            if (vals != null && vals.length != 0) {
                ArrayList<Capability> ret = new ArrayList<>(vals.length);
                for (int i = 0; i < vals.length; i++) {
                    Capability cap = Capability.getCapability(vals[i]);
                    if (cap != null) {
                        ret.add(cap);
                    }
                }
                // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so an
                // array with no recognised names returns null instead.
                if (ret.size() != 0) {
                    set = EnumSet.copyOf(ret);
                }
            }
            return set;
        }
    }

    @JsonProperty("card_id")
    private String mCardId;
    @JsonProperty("brand")
    private String mBrand;
    @JsonProperty("brand_string")
    private String mBrandDesc;
    @JsonProperty("expire_month")
    private String mExpirationMonth;
    @JsonProperty("expire_year")
    private String mExpirationYear;
    @JsonProperty("request_id")
    private String mRequestId;
    @JsonProperty("token_cs")
    private String mThirdPartyCardToken;
    @JsonProperty("capabilities")
    private EnumSet<Capability> mCapabilities;

    /**
     * Holds either a full number from setNumber or just four characters from the last4 setter; it
     * has no JSON key of its own.
     */
    private String mNumber;

    /**
     * Returns the last four characters, so "4111111111111111" gives "1111"; a null or empty value,
     * or one shorter than four characters, gives null.
     */
    @JsonGetter("last4")
    public String getLastFourNumber() {
        String lastFourNumber = null;
        if (!TextUtils.isEmpty(mNumber) && mNumber.length() >= 4) {
            lastFourNumber = mNumber.substring(mNumber.length() - 4);
        }
        return lastFourNumber;
    }

    /**
     * Keeps only the trailing four characters, so "12345678" stores "5678"; null or fewer than
     * four characters sets the number to null.
     */
    @JsonSetter("last4")
    public void setLastFourNumbers(final String lastFourNumbers) {
        if (lastFourNumbers != null && lastFourNumbers.length() >= 4) {
            mNumber = lastFourNumbers.substring(lastFourNumbers.length() - 4);
        } else {
            mNumber = null;
        }
    }

    /**
     * Chooses the format by brand_string rather than brand; with description "visa" and a number
     * ending 1234 the result is "VISA XXXX-XXXX-XXXX-1234", and with no usable last four the
     * string ends in a bare dash.
     */
    public String getFriendlyCardAndNumberDisplayName() {
        final String lastFour = getLastFourNumber();
        final String name;

        final String lastFourString = (lastFour != null) ? lastFour : "";
        if (CARD_NAME_AMERICAN_EXPRESS.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_AMERICAN_EXPRESS,  lastFourString);
        } else if (CARD_NAME_VISA.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_VISA,  lastFourString);
        } else if (CARD_NAME_MASTER_CARD.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_MASTERCARD,  lastFourString);
        } else if (CARD_NAME_DINERS_CLUB.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_DINERS_CLUB,  lastFourString);
        } else if (CARD_NAME_DISCOVER.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_DISCOVER,  lastFourString);
        } else if (CARD_NAME_JCB.equalsIgnoreCase(mBrandDesc)) {
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_JCB,  lastFourString);
        } else  {
            // Any other description is printed as given, so "Maestro" with 1234 gives "Maestro
            // XXXX-XXXX-XXXX-1234".
            name = String.format(CARD_FRIENDLY_NAME_FORMAT_SPECIFIED, mBrandDesc, lastFourString);
        }

        return name;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * Stores the value untrimmed; only getNumber returns it whole, while JSON, equals, hashCode
     * and toString use its last four characters.
     */
    public void setNumber(String number) {
        mNumber = number;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getBrandDesc() {
        return mBrandDesc;
    }

    public void setBrandDesc(String brandDesc) {
        mBrandDesc = brandDesc;
    }

    public String getExpirationMonth() {
        return mExpirationMonth;
    }

    public void setExpirationMonth(String expiration) {
        this.mExpirationMonth = expiration;
    }

    public String getExpirationYear() {
        return mExpirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        mExpirationYear = expirationYear;
    }

    public String getThirdPartyCardToken() {
        return mThirdPartyCardToken;
    }

    public void setThirdPartyCardToken(String thirdPartyCardToken) {
        mThirdPartyCardToken = thirdPartyCardToken;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public EnumSet<Capability> getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(EnumSet<Capability> capabilities) {
        mCapabilities = capabilities;
    }

    /**
     * Requires the same concrete class; the chain stops at the first differing field among brand,
     * description, capabilities, id and expiry, and reaches the last-four comparison only if all
     * of those match.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {
            equals = true;

            final LFCardLinkedCardModel that = (LFCardLinkedCardModel) o;

            if (mBrand != null ? !mBrand.equals(that.mBrand) : that.mBrand != null) {
                equals = false;
            } else if (mBrandDesc != null ? !mBrandDesc.equals(that.mBrandDesc) : that.mBrandDesc != null) {
                equals = false;
            } else if (mCapabilities != null ? !mCapabilities.equals(that.mCapabilities) : that.mCapabilities != null) {
                equals = false;
            } else if (mCardId != null ? !mCardId.equals(that.mCardId) : that.mCardId != null) {
                equals = false;
            } else if (mExpirationMonth != null ? !mExpirationMonth.equals(that.mExpirationMonth) : that.mExpirationMonth != null) {
                equals = false;
            } else if (mExpirationYear != null ? !mExpirationYear.equals(that.mExpirationYear) : that.mExpirationYear != null) {
                equals = false;
            } else {
                final String thisCardNumber = getLastFourNumber();
                final String thatCardNumber = that.getLastFourNumber();
                if (thisCardNumber != null ? !thisCardNumber.equals(thatCardNumber) : thatCardNumber != null) {
                    equals = false;
                }
            }
            // These two checks run after the chain whatever its outcome; they can only clear the
            // flag, so an earlier mismatch is never undone.
            if (mRequestId != null ? !mRequestId.equals(that.mRequestId) : that.mRequestId != null) {
                equals = false;
            } else if (mThirdPartyCardToken != null ? !mThirdPartyCardToken.equals(that.mThirdPartyCardToken) : that.mThirdPartyCardToken != null) {
                equals = false;
            }
        }

        return equals;
    }

    /**
     * Combines the same nine values that equals compares, with the number again reduced to its
     * last four and each null counted as 0, so equal cards hash alike.
     */
    @Override
    public int hashCode() {
        int result = mCardId != null ? mCardId.hashCode() : 0;
        final String lastFour = getLastFourNumber();
        result = 31 * result + (lastFour != null ? lastFour.hashCode() : 0);
        result = 31 * result + (mBrand != null ? mBrand.hashCode() : 0);
        result = 31 * result + (mBrandDesc != null ? mBrandDesc.hashCode() : 0);
        result = 31 * result + (mCapabilities != null ? mCapabilities.hashCode() : 0);
        result = 31 * result + (mExpirationMonth != null ? mExpirationMonth.hashCode() : 0);
        result = 31 * result + (mExpirationYear != null ? mExpirationYear.hashCode() : 0);
        result = 31 * result + (mThirdPartyCardToken != null ? mThirdPartyCardToken.hashCode() : 0);
        result = 31 * result + (mRequestId != null ? mRequestId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFCardLinkedCardModel");
        sb.append("{mCardId='").append(mCardId).append('\'');
        // Prints only the last four digits under the mNumber label, and the text then ends with
        // the LFModel string.
        sb.append(", mNumber='").append(getLastFourNumber()).append('\'');
        sb.append(", mBrand='").append(mBrand).append('\'');
        sb.append(", mBrandDesc='").append(mBrandDesc).append('\'');
        sb.append(", mCapabilities=").append(mCapabilities);
        sb.append(", mExpirationMonth='").append(mExpirationMonth).append('\'');
        sb.append(", mExpirationYear='").append(mExpirationYear).append('\'');
        sb.append(", mThirdPartyCardToken='").append(mThirdPartyCardToken).append('\'');
        sb.append(", mRequestId='").append(mRequestId).append('\'');
        sb.append('}');
        sb.append(' ').append(super.toString());
        return sb.toString();
    }
}
