package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach12Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryOfferIdsChain(
    internal val host: OnAttach12Host
) : Function<Any, Any> {

    /**
     * Only the last category's offer ids are fetched; UpcOfferIdLookup gets this chain but not the
     * ids.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { offer -> offer.id }
        ?.let { offerIds ->
            host.outer.outer.rebatesApi.getOfferUpcs(offerIds)
                .a(UpcOfferIdLookup(this))
        } ?: throw IllegalStateException("No offers found")
}
