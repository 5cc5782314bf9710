package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach8Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryOfferIdsLookup(
    private val host: OnAttach8Host
) : Function<Any, Any> {

    /**
     * An empty offers list still calls getOfferUpcs; only no categories or null offers throw.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { it.id }
        ?.let { host.outer.outer.rebatesApi.getOfferUpcs(it) }
        ?: throw IllegalStateException("No offers found")
}
