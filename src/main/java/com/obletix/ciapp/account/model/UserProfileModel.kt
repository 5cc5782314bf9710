/*
 * Flat, immutable profile fields. Unlike the account model, zipCode here is non-null.
 */
package com.obletix.ciapp.account.model

data class UserProfileModel(
    val email: String,
    val paypalEmail: String?,
    val zipCode: String,
    val phoneNumber: String?,
    val phoneNumberVerified: Boolean
)
