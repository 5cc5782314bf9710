/*
 * RxJava mapper for a debug chain that takes a category list and activates, through the host's
 * rebates API, the first offer in the last category that already has an activation date.
 */
package app.rebates.debug.offers

import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class ActivatedOfferLookup(
    private val host: RebatesPlatformAPIDebugController
) : Function<Any, Single<out Any>> {

    /**
     * An exception thrown inside a flatMap mapper reaches subscribers as an error signal.
     */
    override fun apply(request: Any): Single<out Any> = (request as List<CategoryModel>)
        .lastOrNull()
        ?.offers
        ?.firstOrNull { it.activationDate != null }
        ?.let { host.rebatesApi.activateOffer(it.id) }
        ?: throw IllegalStateException("No activated offers found")
}
