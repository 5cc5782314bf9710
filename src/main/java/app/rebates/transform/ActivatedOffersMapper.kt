/*
 * Turns a list of activated offer ids into a stream of ResourceState for the matching offers, read
 * from the repository's storage.
 */
package app.rebates.transform

import app.core.mapToResourceState
import app.resource.ErrorToStateMapper
import app.resource.ValueMapper
import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.repository.RebatesRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ActivatedOffersMapper(private val repository: RebatesRepository) : Function<List<Int>, Observable<ResourceState<List<OfferModel>>>> {

    override fun apply(ids: List<Int>): Observable<ResourceState<List<OfferModel>>> {
        // The inner streams from ValueMapper are merged with no concurrency limit, and
        // onErrorResumeNext turns a failure into the state that ErrorToStateMapper returns instead
        // of ending the stream.
        return repository.getStorage().observeOffersByIds(ids)
            .mapToResourceState()
            .flatMap(ValueMapper(null), false, Int.MAX_VALUE)
            .onErrorResumeNext(ErrorToStateMapper)
    }
}
