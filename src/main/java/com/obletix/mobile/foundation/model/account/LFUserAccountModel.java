/*
 * Holds one user's email, phone, id and password as an immutable value read from the JSON keys
 * UserEmail, Phone, UserId and Password. Jackson builds it through the annotated constructor,
 * because the final fields have no setters, and the getters return the stored values unchanged.
 * equals and hashCode both use all four fields, as LFModel requires of its subclasses.
 */
package com.obletix.mobile.foundation.model.account;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A class to encapsulate the user account information
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFUserAccountModel extends LFModel {
    @JsonProperty("UserEmail")
    private final String mUserEmail;
    @JsonProperty("Phone")
    private final String mPhone;
    @JsonProperty("UserId")
    private final String mUserId;
    @JsonProperty("Password")
    private final String mPassword;

    @JsonCreator
    public LFUserAccountModel(@JsonProperty("UserEmail") final String userEmail,
                              @JsonProperty("Phone") final String phone,
                              @JsonProperty("UserId") final String userId,
                              @JsonProperty("Password") final String password) {
        mUserEmail = userEmail;
        mPhone = phone;
        mUserId = userId;
        mPassword = password;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getUserPhoneNumber() {
        return mPhone;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * The password is left out of the text, and the phone appears under the label mUserPhone.
     */
    @Override
    public String toString() {
        return "LFUserAccountModel{" +
                "mUserEmail='" + mUserEmail + '\'' +
                "mUserPhone='" + mPhone + '\'' +
                ", mUserId=" + mUserId + '}';
    }

    /**
     * Equal only for the same concrete class with all four fields matching, where a null matches
     * only a null; the first differing field ends the check.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (this == o) {
            isEqual = true;
        } else if (o != null && getClass() == o.getClass()) {
            isEqual = true;

            final LFUserAccountModel that = (LFUserAccountModel) o;

            if (mPassword != null ? !mPassword.equals(that.mPassword) : that.mPassword != null) {
                isEqual = false;
            } else if (mPhone != null ? !mPhone.equals(that.mPhone) : that.mPhone != null) {
                isEqual = false;
            } else if (mUserEmail != null ? !mUserEmail.equals(that.mUserEmail) : that.mUserEmail != null) {
                isEqual = false;
            } else if (mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    /**
     * Folds the same four fields that equals compares with multiplier 31, counting a null as 0, so
     * equal accounts give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = mUserEmail != null ? mUserEmail.hashCode() : 0;
        result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
        result = 31 * result + (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        return result;
    }
}
