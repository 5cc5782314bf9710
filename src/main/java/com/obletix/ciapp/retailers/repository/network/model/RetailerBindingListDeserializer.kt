/*
 * Reads the retailers JSON array through the shared list deserializer, configured with Retailer
 * elements keyed by "id".
 */
package com.obletix.ciapp.retailers.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class RetailerBindingListDeserializer :
    AbstractListDeserializer<GetRetailersNetworkModel.Retailer>(
        elementClass = GetRetailersNetworkModel.Retailer::class.java,
        uniqueKeyField = "id"
    )
