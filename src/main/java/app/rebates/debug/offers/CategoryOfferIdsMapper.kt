package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach11Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryOfferIdsMapper(
    internal val host: OnAttach11Host
) : Function<Any, Any> {

    /**
     * Only the last category's offer ids are used and passed on to UpcOfferLookup; no categories
     * or null offers throw.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { offer -> offer.id }
        ?.let { offerIds ->
            host.outer.outer.rebatesApi.getOfferUpcs(offerIds)
                .a(UpcOfferLookup(this, offerIds))
        } ?: throw IllegalStateException("No offers found")
}
