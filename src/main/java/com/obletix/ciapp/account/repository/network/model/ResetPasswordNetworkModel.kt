/*
 * Accepts a reset-password response with no fields read; build simply returns Unit.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ResetPasswordNetworkModel : BaseNetworkModel<Unit> {

    override fun build() = Unit
}
