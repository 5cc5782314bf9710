/*
 * Second step of CategoryOfferIdsChain. It takes the first UPC of the first model that has any and
 * matches it through the rebates API.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * The chain that built this step, used only to reach its host's API.
 */
class UpcOfferIdLookup(
    private val session: CategoryOfferIdsChain
) : Function<Any, Single<out Any>> {

    /**
     * The IDs sent are the one-element list holding the string "offerId". If no model has a UPC,
     * the exception is thrown.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<OfferUpcModel>)
        .firstOrNull { it.upcs.isNotEmpty() }
        ?.let { model -> model.upcs?.firstOrNull() }
        ?.let { upc ->
            session.host.rebatesApi.matchUpcForOffers(
                upc,
                listOf("offerId")
            )
        } ?: throw IllegalStateException("Unable to complete test - No UPCs found")
}
