/*
 * Holds one offer's product codes and their format, with flags for UPC-based offers and for an
 * exceeded code count.
 */
package com.obletix.ciapp.rebates.model

import com.obletix.ciapp.common.model.BaseModel

data class OfferUpcModel(
    val offerId: String,
    val upcType: UpcType,
    val upcs: List<String>,
    val isUpcBasedOffer: Boolean,
    val upcCountExceededThreshold: Boolean
) : BaseModel {

    enum class UpcType { UPC, UPC12, EAN, GTIN }
}
