package app.rebates.debug.offers

import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Takes the first UPC of the first offer that has any and searches it
 * together with the given offer IDs.
 */
class UpcOfferLookup(
    private val previous: CategoryOfferIdsMapper,
    private val offerIds: List<String>
) : Function<Any, Single<out Any>> {

    /**
     * Only the first UPC of the first model with any UPCs is searched; an empty list or no UPCs
     * throws IllegalStateException.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<OfferUpcModel>)
        .firstOrNull { it.upcs.isNotEmpty() }
        ?.let { model -> model.upcs?.firstOrNull() }
        ?.let { upc ->
            previous.host.rebatesApi.matchUpcForOffers(
                upc,
                offerIds
            )
        } ?: throw IllegalStateException("Unable to complete test - No UPCs found")
}
