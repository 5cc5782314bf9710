package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach5Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class ActivatedOfferLookup(
    private val host: OnAttach5Host
) : Function<Any, Any> {

    /**
     * Calls activateOffer on the last category's first offer that already has an activationDate;
     * throws if none.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.firstOrNull { it.activationDate != null }
        ?.let { host.outer.outer.rebatesApi.activateOffer(it.id) }
        ?: throw IllegalStateException("No activated offers found")
}
