/*
 * Describes a savings card program read from JSON: the card image URL, which kind of password the
 * card takes, and a regex string for checking passwords. It is Serializable, which lets
 * LFMerchantModel write it into a Parcel with writeValue. equals and hashCode cover all three
 * fields.
 */
package com.obletix.mobile.foundation.model.savingscard;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Models a savings card program.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFSavingsCardProgramModel extends LFModel implements Serializable {

    /**
     * The password kinds a program can declare; NONE is used when the JSON gives no
     * "PasswordType".
     */
    public enum PasswordType {

        /**
         * None password type
         */
        NONE,

        /**
         * Numeric
         */
        NUMERIC,

        /**
         * Alpha numeric
         */
        ALPHA_NUMERIC
    }

    @JsonProperty("CardImageUrl")
    private String mCardImageUrl;

    /**
     * The NONE default stays when the key is absent. Setting null replaces it, and both equals and
     * hashCode handle a null value.
     */
    @JsonProperty("PasswordType")
    private PasswordType mPasswordType = PasswordType.NONE;

    /**
     * Held only as text; nothing here compiles or applies it.
     */
    @JsonProperty("PasswordValidatorRegex")
    private String mPasswordValidatorRegex;

    public String getCardImageUrl() {
        return mCardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        mCardImageUrl = cardImageUrl;
    }

    public PasswordType getPasswordType() {
        return mPasswordType;
    }

    public void setPasswordType(PasswordType passwordType) {
        mPasswordType = passwordType;
    }

    public String getPasswordValidatorRegex() {
        return mPasswordValidatorRegex;
    }

    public void setPasswordValidatorRegex(String passwordValidatorRegex) {
        mPasswordValidatorRegex = passwordValidatorRegex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFSavingsCardProgramModel that = (LFSavingsCardProgramModel) o;

        if (mCardImageUrl != null ? !mCardImageUrl.equals(that.mCardImageUrl) : that.mCardImageUrl != null) {
            return false;
        }
        // Enum constants are singletons, so == is a full equality check and also matches two null
        // values.
        if (mPasswordType != that.mPasswordType) {
            return false;
        }
        return mPasswordValidatorRegex != null ? mPasswordValidatorRegex.equals(that.mPasswordValidatorRegex)
                                               : that.mPasswordValidatorRegex == null;
    }

    /**
     * An enum's hashCode is its identity hash, which can differ between runs, so this result is
     * stable only within one process. With all three fields null the result is 177 * 31 * 31 * 31
     * = 5,273,007.
     */
    @Override
    public int hashCode() {
        int result = 177;
        result = 31 * result + (mCardImageUrl != null ? mCardImageUrl.hashCode() : 0);
        result = 31 * result + (mPasswordType != null ? mPasswordType.hashCode() : 0);
        result = 31 * result + (mPasswordValidatorRegex != null ? mPasswordValidatorRegex.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Unlike the offer and card models, this does not append the superclass's text.
        final StringBuilder sb = new StringBuilder();
        sb.append("LFSavingsCardProgramModel");
        sb.append("{mCardImageUrl='").append(mCardImageUrl).append('\'');
        sb.append(", mPasswordType=").append(mPasswordType);
        sb.append(", mPasswordValidatorRegex='").append(mPasswordValidatorRegex).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
