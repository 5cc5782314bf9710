/*
 * Drives cachedResource with in-memory lambdas. load returns a stream of stored Optional values,
 * save writes into it and reload supplies either the fresh value or an error. The assertions pin
 * down which ResourceState values come out and in what order.
 */
package app.client.core.common

import app.resource.state.Optional
import app.resource.state.ResourceState
import com.obletix.ciapp.common.cache.CachePolicy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.junit.Test

/** How a stored Optional and a reload become the ResourceState stream the repositories hand out. */
class CachedResourceTest {

    @Test
    fun aStoredValueShowsAsObsoleteUntilTheReloadIsSavedThenTheStoresChangesShow() {
        // The BehaviorSubject replays "old" to the subscriber and never completes, which is why
        // the stream stays open.
        val store = BehaviorSubject.createDefault(Optional("old"))
        // save pushes into the same subject, so the reloaded "new" comes back through load as
        // Success.
        val states = cachedResource(
            CachePolicy.NoCachePolicy,
            load = { store },
            save = { value -> Completable.fromAction { store.onNext(Optional(value)) } },
            reload = { Single.just("new") }
        ).test()
        // By now the reload has already been saved, since test() subscribes synchronously and
        // Single.just emits at once.
        store.onNext(Optional("changed"))
        states.assertValues(ResourceState.Obsolete("old"), ResourceState.Success("new"), ResourceState.Success("changed")).assertNotComplete()
    }

    @Test
    fun withNothingStoredAFailedReloadGivesLoadingThenItsError() {
        val failure = IllegalStateException("offline")
        // Observable.just completes after its single empty Optional, so the whole stream completes
        // after the Error.
        cachedResource<String>(
            CachePolicy.NoCachePolicy,
            load = { Observable.just(Optional(null)) },
            save = { Completable.complete() },
            reload = { Single.error(failure) }
        ).test().assertValues(ResourceState.Loading(), ResourceState.Error(failure)).assertComplete()
    }
}
