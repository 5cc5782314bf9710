/*
 * Carries an email and a password together, with no checks on either.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class LoginWithEmailRequestBody(
    val email: String,
    val password: String
)
