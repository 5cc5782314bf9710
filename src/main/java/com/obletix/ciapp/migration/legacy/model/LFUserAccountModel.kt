/*
 * Describes a legacy user account as JSON: email, phone, id, password, phone verification flag,
 * JWT, linked PayPal records and one of two account types.
 */
package com.obletix.ciapp.migration.legacy.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * userEmail, userId, phoneNumberVerified and jwtToken are non-nullable; the phone, password,
 * PayPal list and account type may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LFUserAccountModel(
    @get:JsonProperty("UserEmail")
    val userEmail: String,
    @get:JsonProperty("Phone")
    val userPhoneNumber: String?,
    @get:JsonProperty("UserId")
    val userId: String,
    @get:JsonProperty("Password")
    val password: String?,
    @get:JsonProperty("PhoneNumberVerified")
    val phoneNumberVerified: Boolean,
    @get:JsonProperty("JWTToken")
    val jwtToken: String,
    @get:JsonProperty("LFPayPalInfoModels")
    val payPalInfoModels: List<LFPayPalInfoModel>?,
    @get:JsonProperty("AccountType")
    val accountType: AccountType?
) : BaseModel {

    /**
     * Jackson matches these constants by name against the AccountType value.
     */
    enum class AccountType {
        COUPONS,
        FACEBOOK
    }

}
