/*
 * Request body holding the Apple access token sent for authentication.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class AuthenticateWithAppleRequestBody(
    val accessToken: String
)
