/*
 * Request body pairing the phone number with the auth code to verify.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class VerifyAuthCodeRequestBody(
    val phoneNumber: String,
    val authCode: String
)
