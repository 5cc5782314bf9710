/*
 * Collects the offer IDs of the last category in the list and requests their UPCs, returning that
 * Single unchanged.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class CategoryOfferIdsLookup(
    private val host: RebatesPlatformAPIDebugController
) : Function<Any, Single<out Any>> {

    /**
     * An empty category list throws. A category with an empty offers list still calls getUpcs with
     * no IDs.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { it.id }
        ?.let { host.rebatesApi.getUpcs(it) }
        ?: throw IllegalStateException("No offers found")
}
