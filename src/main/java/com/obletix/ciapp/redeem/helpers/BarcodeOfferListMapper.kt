/*
 * Converts a list of OfferModel into the receipt SDK's ShmOffer list through toShmOffer, and can
 * be passed straight to an RxJava 3 map.
 */
package com.obletix.ciapp.redeem.helpers

import com.obletix.ciapp.rebates.model.OfferModel
import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import io.reactivex.rxjava3.functions.Function

internal object BarcodeOfferListMapper : Function<List<OfferModel>, List<ShmOffer>> {
    override fun apply(offers: List<OfferModel>): List<ShmOffer> = offers.map { it.toShmOffer() }
}
