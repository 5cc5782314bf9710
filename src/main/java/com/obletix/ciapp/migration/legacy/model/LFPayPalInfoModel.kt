/*
 * Holds one legacy PayPal email address, serialized under the JSON key PayPalEmail, which may be
 * null.
 */
package com.obletix.ciapp.migration.legacy.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are ignored instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LFPayPalInfoModel(
    @get:JsonProperty("PayPalEmail")
    val emailAddress: String?
) : BaseModel
