/*
 * Request body holding the Facebook access token sent for login.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class LoginWithFacebookRequestBody(
    val accessToken: String
)
