package app.rebates.debug.offers

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * The fetched list is only cast, never read; offerIds come from CategoryOfferUpcChain.
 */
class UpcSearchRequest(
    private val previous: CategoryOfferUpcChain,
    private val offerIds: List<String>
) : Function<Any, Single<out Any>> {

    // Sends the literal "upc" as the UPC instead of one from the result.
    override fun apply(request: Any): Single<out Any> = (request as List<*>).let {
        previous.host.rebatesApi.matchUpcForOffers("upc", offerIds)
    }
}
