/*
 * Fetches UPCs for the last category's offer IDs, then flatMaps into UpcSearchRequest. That step
 * matches a fixed UPC string against the IDs and does not read the fetched UPCs.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class CategoryOfferUpcChain(
    internal val host: RebatesPlatformAPIDebugController
) : Function<Any, Single<out Any>> {

    /**
     * The cast checks only that the request is a List. A wrong element type fails later, when an
     * element is read.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { offer -> offer.id }
        ?.let { offerIds ->
            host.rebatesApi.getUpcs(offerIds)
                .flatMap(UpcSearchRequest(this, offerIds))
        } ?: throw IllegalStateException("No offers found")
}
