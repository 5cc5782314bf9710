/*
 * Maps the last category's offers to their IDs and fetches their UPCs. It then flatMaps the UPC
 * list into UpcOfferIdLookup, which matches one UPC.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * This is internal so that UpcOfferIdLookup, given this instance, can reach the API.
 */
class CategoryOfferIdsChain(
    internal val host: RebatesPlatformAPIDebugController
) : Function<Any, Single<out Any>> {

    /**
     * An empty offer list still calls getUpcs with no IDs. The exception is thrown only when there
     * is no last category or no offers.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { offer -> offer.id }
        ?.let { offerIds ->
            host.rebatesApi.getUpcs(offerIds)
                .flatMap(UpcOfferIdLookup(this))
        } ?: throw IllegalStateException("No offers found")
}
