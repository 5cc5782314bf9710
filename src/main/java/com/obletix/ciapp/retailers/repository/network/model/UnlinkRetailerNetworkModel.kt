/*
 * Unlink responses carry no data, so building one just yields Unit.
 */
package com.obletix.ciapp.retailers.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel

internal class UnlinkRetailerNetworkModel : BaseNetworkModel<Unit> {
    override fun build() = Unit
}
