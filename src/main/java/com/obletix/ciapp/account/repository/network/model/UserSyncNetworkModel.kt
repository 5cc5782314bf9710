/*
 * Extracts the user cookie string from the sync response and reports it as missing when it is
 * empty.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class UserSyncNetworkModel(
    @get:JsonProperty(value = "CIUserCookie")
    val ciUserCookie: String
) : BaseNetworkModel<String> {
    override fun build() = run {
        // The check reports the property under its JSON name CIUserCookie and passes null as the
        // second argument.
        if (ciUserCookie.isEmpty()) assertMissingPropertyValue("CIUserCookie", null)
        ciUserCookie
    }
}
