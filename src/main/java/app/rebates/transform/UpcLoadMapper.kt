/*
 * Turns a loaded list of offers into a Single of their UPC strings, fetched through the
 * repository's activation service.
 */
package app.rebates.transform

import app.core.state.DataState
import app.core.unwrap
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.repository.RebatesRepository
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class UpcLoadMapper(private val owner: RebatesRepository) : Function<DataState<List<OfferModel>>, Single<List<String>>> {
    override fun apply(state: DataState<List<OfferModel>>): Single<List<String>> {
        val offers = state.unwrap()
        // When unwrap returns null, the service is not called and an empty list is emitted
        // instead.
        return offers?.let {
            owner.activationService.fetchUpcsForOffers(it)
        } ?: Single.just(listOf())
    }
}
