package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.OnAttach3Host
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class UnactivatedOfferLookup(
    private val host: OnAttach3Host
) : Function<Any, Any> {

    /**
     * Activates the first offer without an activationDate in the last category; throws if none
     * qualify.
     */
    override fun apply(request: Any): Any = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.firstOrNull { it.activationDate == null }
        ?.let { host.outer.outer.rebatesApi.activateOffer(it.id) }
        ?: throw IllegalStateException("No available offers found")
}
