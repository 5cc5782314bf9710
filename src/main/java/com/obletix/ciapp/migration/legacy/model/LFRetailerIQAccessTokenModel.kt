/*
 * Carries a legacy access token with its optional token type and expiry, under the JSON keys
 * AccessToken, TokenType and Expiration.
 */
package com.obletix.ciapp.migration.legacy.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * Only accessToken is declared non-nullable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LFRetailerIQAccessTokenModel(
    @get:JsonProperty("AccessToken")
    val accessToken: String,
    @get:JsonProperty("TokenType")
    val tokenType: String?,
    @get:JsonProperty("Expiration")
    val expiration: Date?
) : BaseModel
