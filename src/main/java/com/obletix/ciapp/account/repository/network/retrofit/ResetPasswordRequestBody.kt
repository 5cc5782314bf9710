/*
 * Request body carrying only the email address for a password reset.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class ResetPasswordRequestBody(
    val email: String
)
