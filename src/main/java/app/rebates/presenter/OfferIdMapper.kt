package app.rebates.presenter

import app.resource.state.Optional
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Emits the offer id, or completes empty when no offer is present.
 */
object OfferIdMapper : Function<Optional<OfferModel>, Observable<String>> {

    override fun apply(optional: Optional<OfferModel>): Observable<String> {
        val offer = optional.value

        // A null value yields Observable.empty, so nothing is emitted for it and no error is
        // raised.
        return offer?.let {
            Observable.just(it.id)
        } ?: Observable.empty<String>()
    }
}
