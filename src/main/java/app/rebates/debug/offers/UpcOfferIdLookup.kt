package app.rebates.debug.offers

import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.functions.Function

class UpcOfferIdLookup(
    private val session: CategoryOfferIdsChain
) : Function<Any, Any> {

    /**
     * The first UPC found is searched with the single literal "offerId"; if no model has UPCs,
     * this throws.
     */
    override fun apply(request: Any): Any = (request as List<OfferUpcModel>)
        .firstOrNull { it.upcs.isNotEmpty() }
        ?.let { model -> model.upcs?.firstOrNull() }
        ?.let { upc ->
            session.host.outer.outer.rebatesApi.searchUpc(
                upc,
                listOf("offerId")
            )
        } ?: throw IllegalStateException("Unable to complete test - No UPCs found")
}
