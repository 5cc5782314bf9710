/*
 * Parses a response with no fields of its own; unknown properties are ignored and build returns
 * Unit.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class UnlinkPayPalNetworkModel : BaseNetworkModel<Unit> {
    override fun build() {}
}
