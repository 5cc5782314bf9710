/*
 * Keeps offer activation states in memory and exposes them as model streams. activate pushes an id
 * and a task state into a replay subject, and a scan folds them through ActivationStateReducer
 * into one map. Each with-activation method maps that cached map stream through a mapper for its
 * own input. clear swaps in a new subject and stream, so streams taken earlier keep the old state.
 */
package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.ReplaySubject

class OfferActivationStore : OfferActivationRepository {
    lateinit var offerActivationSource : ReplaySubject<Pair<String, Resource>>
    lateinit var offerActivationState : Observable<HashMap<String, Resource>>

    init {
        initialize()
    }

    override fun activate(offerId: String, taskState: Resource): Completable {
        // Because the push happens inside defer, nothing is sent until subscription, and the
        // source is read at that moment, so it is the current one.
        return Completable.defer {
            offerActivationSource.onNext(offerId to taskState)
            Completable.complete()
        }
    }

    override fun offersWithActivation(offers: List<OfferModel>): Observable<List<OfferModel>> {
        return offerActivationState
            .map(OfferListStateMapper(offers))
    }

    override fun clear(): Completable {
        return Completable.defer {
            initialize()
            Completable.complete()
        }
    }

    override fun categoriesWithActivation(categories: List<CategoryModel>): Observable<List<CategoryModel>> {
        return offerActivationState
            .map(CategoryListStateMapper(categories))
    }

    override fun categoryWithActivation(category: CategoryModel): Observable<CategoryModel> {
        return offerActivationState
            .map(CategoryStateMapper((category)))
    }

    override fun offerWithActivation(offer: OfferModel): Observable<OfferModel> {
        return offerActivationState
            .map(OfferStateMapper(offer))
    }

    // Creates a fresh source and state stream, dropping every tracked activation state.
    fun initialize() {
        // Unbounded replay keeps every pair, so all activations sent before the first
        // subscriber reach the scan.
        offerActivationSource = ReplaySubject.create()
        // cache subscribes to the scan once and replays each emitted map, starting with the empty
        // seed, to every later subscriber.
        offerActivationState = offerActivationSource
            .scan(HashMap(), ActivationStateReducer())
            .cacheWithInitialCapacity(1)
    }
}
