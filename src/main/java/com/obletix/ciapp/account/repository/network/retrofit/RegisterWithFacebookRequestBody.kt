/*
 * Request body with a Facebook access token and an optional zip.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class RegisterWithFacebookRequestBody(
    val accessToken: String,
    val zip: String?
)
