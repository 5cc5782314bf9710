/*
 * Parses a response that carries deviceId; build returns Unit, so deviceId is reachable only from
 * this model.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class VerifyAuthCodeNetworkModel(
    val deviceId: String
) : BaseNetworkModel<Unit> {
    override fun build() {}
}
