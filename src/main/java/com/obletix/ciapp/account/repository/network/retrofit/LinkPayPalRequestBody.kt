/*
 * Request body with a PayPal email plus first and last name.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class LinkPayPalRequestBody(
    val emailAddress: String,
    val firstName: String,
    val lastName: String
)
