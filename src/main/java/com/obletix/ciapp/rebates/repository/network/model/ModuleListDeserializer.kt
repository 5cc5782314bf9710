/*
 * Binds the shared list deserializer to OfferModulesNetworkModel.Module and passes it "moduleKey"
 * as the key property name.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class ModuleListDeserializer: AbstractListDeserializer<OfferModulesNetworkModel.Module>(
    OfferModulesNetworkModel.Module::class.java,
    "moduleKey"
)
