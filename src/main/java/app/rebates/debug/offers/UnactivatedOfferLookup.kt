/*
 * Activates the first offer in the last category that has no activation date yet, using the host's
 * rebates API.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class UnactivatedOfferLookup(
    private val host: RebatesPlatformAPIDebugController
) : Function<Any, Single<out Any>> {

    /**
     * An empty list, missing offers or offers that all have dates each end in the
     * IllegalStateException, which RxJava reports as an error.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.firstOrNull { it.activationDate == null }
        ?.let { host.rebatesApi.activateOffer(it.id) }
        ?: throw IllegalStateException("No available offers found")
}
