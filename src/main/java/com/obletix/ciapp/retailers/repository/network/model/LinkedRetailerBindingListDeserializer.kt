/*
 * Reads the linkedRetailerList JSON array through the shared list deserializer, configured with
 * LinkedRetailer elements keyed by "id".
 */
package com.obletix.ciapp.retailers.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class LinkedRetailerBindingListDeserializer :
    AbstractListDeserializer<GetRetailersNetworkModel.LinkedRetailer>(
        elementClass = GetRetailersNetworkModel.LinkedRetailer::class.java,
        uniqueKeyField = "id"
    )
