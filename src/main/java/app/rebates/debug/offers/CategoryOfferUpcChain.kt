package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach13Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryOfferUpcChain(
    internal val host: OnAttach13Host
) : Function<Any, Any> {

    /**
     * The last category's offer ids feed both getOfferUpcs and UpcSearchRequest; no categories or
     * null offers throw.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.map { offer -> offer.id }
        ?.let { offerIds ->
            host.outer.outer.rebatesApi.getOfferUpcs(offerIds)
                .a(UpcSearchRequest(this, offerIds))
        } ?: throw IllegalStateException("No offers found")
}
