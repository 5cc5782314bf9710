/*
 * Checks a request-auth-code response shape whose referenceId is parsed but unused, since build
 * returns Unit.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class RequestAuthCodeNetworkModel(
    val referenceId: String
) : BaseNetworkModel<Unit> {

    override fun build() = Unit
}
