/*
 * Request body with email, password and postal code for registration.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class RegisterWithEmailRequestBody(
    val email: String,
    val password: String,
    val postal_code: String
)
