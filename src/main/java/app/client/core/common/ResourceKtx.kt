package app.client.core.common

import app.resource.state.Optional
import app.resource.state.ResourceState
import app.result.Resource
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.cache.CachePolicy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Runs [action] once per subscription: Loading, then Success, or Error with the failure.
 */
fun resourceOf(action: () -> Single<*>): Observable<Resource> =
    Single.defer(action).ignoreElement()
        .andThen(Observable.just<Resource>(Resource.Success))
        .startWithItem(Resource.Loading)
        .onErrorReturn { Resource.Error(it) }

/**
 * As [resourceOf], storing the result with [save] before Success is emitted.
 */
fun <T : Any> resourceOf(save: (T) -> Completable, action: () -> Single<T>): Observable<Resource> =
    resourceOf { Single.defer(action).flatMap { save(it).toSingleDefault(it) } }

/**
 * As [resourceOf], the task going on to its end once subscribed to, though the subscriber leaves
 * at its first state (Loading): a refresh started for its side effect.
 */
fun <T : Any> trackTask(save: (T) -> Completable, action: () -> Single<T>): Observable<Resource> =
    Observable.defer { resourceOf(save, action).publish().autoConnect() }

/**
 * The stored value while [policy] holds; otherwise the stored value as Obsolete (or Loading when
 * there is none), then the value [reload] fetches, saved with [save]. After that the stream follows
 * the store: each later change of what is stored comes as Success (the stream does not end while
 * [load] goes on).
 */
fun <T : Any> cachedResource(
    policy: CachePolicy,
    load: () -> Observable<Optional<T>>,
    save: (T) -> Completable,
    reload: () -> Single<T>
): Observable<ResourceState<T>> {
    val fetch = Single.defer(reload)
        .flatMap { value -> save(value).doOnComplete(policy::refresh).toSingleDefault(value) }
        .map<ResourceState<T>> { ResourceState.Success(it) }
        .toObservable()
        .onErrorReturn { ResourceState.Error(it) }
    return Observable.defer {
        // what the stream showed last; the store is then followed from its current value on
        var shown: T? = null
        val changes = Observable.defer(load).filter { it.value != null && it.value != shown }
            .map<ResourceState<T>> { ResourceState.Success(it.value!!) }
        load().take(1).flatMap { stored ->
            when {
                stored is Optional.Present && policy.isValid() -> Observable.just(ResourceState.Success(stored.value))
                stored is Optional.Present -> fetch.startWithItem(ResourceState.Obsolete(stored.value))
                else -> fetch.startWithItem(ResourceState.Loading())
            }
        }.concatWith(changes).doOnNext {
            if (it is ResourceState.Success) shown = it.value
            if (it is ResourceState.Obsolete) shown = it.value
        }
    }
}

/**
 * The stored value, or [default] when there is none.
 */
fun <T : Any> Observable<Optional<T>>.withDefault(default: T): Observable<T> = map { it.value ?: default }

/**
 * While nothing is stored yet, [fallback] stands in for the Loading state.
 */
fun <T : Any> Observable<ResourceState<T>>.withFallback(fallback: T): Observable<ResourceState<T>> =
    map { if (it is ResourceState.Loading) ResourceState.Obsolete(fallback) else it }

/**
 * Combines this result with the stored value of [other]; fails when nothing is stored.
 */
fun <A : Any, U : Any, R : Any> Single<A>.zipWith(other: () -> Observable<Optional<U>>, zipper: (A, U) -> R): Single<R> =
    flatMap { result ->
        other().take(1).singleOrError().map { stored ->
            zipper(result, stored.value ?: throw AppException.UserNotLoggedIn)
        }
    }
