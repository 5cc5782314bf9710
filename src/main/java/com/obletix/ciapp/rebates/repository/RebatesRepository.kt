/*
 * Serves rebate offers and categories from a local offer store and overlays the activation states
 * held in an activation cache, refreshing data from a remote source when needed. Reads take a
 * store stream and switch each emission onto the cache, so every offer or category goes out with
 * its activation state. Writes go to the remote source first and then to the store. Category lists
 * follow a time-and-distance cache policy tagged "OfferModules", and updateForUserState
 * invalidates that tag before clearing or reloading data.
 */
package com.obletix.ciapp.rebates.repository

import android.location.Location
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.cache.CachePolicy
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.obletix.ciapp.rebates.model.OfferModel
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.client.core.common.cachedResource
import app.client.core.common.resourceOf
import app.client.core.common.trackTask
import app.client.core.common.withFallback
import app.resource.state.Optional
import app.resource.state.ResourceState
import app.result.Resource
import app.navigation.Route
import app.rebates.transform.RebatesQueryService
import app.offers.entity.OfferDao
import app.offers.activation.OfferActivationRepository
import app.offers.remote.OfferRemoteSource
import app.rebates.data.RebatesService
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class RebatesRepository : RebatesQueryService {

    /**
     * Each dependency is resolved from Koin on first access, and LazyThreadSafetyMode.NONE means
     * the lazy initialization itself takes no lock.
     */
    private val activationService by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<OfferRemoteSource>() }
    val storage by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<OfferDao>() }
    private val offerCache by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<OfferActivationRepository>() }
    private val cachePolicyConfig by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    override fun activateOffer(id: String): Observable<Resource> {
        // Success records the activation id and date in the store. Failure becomes an
        // ActivationError, so the activation task ends in error instead of writing anything.
        val updateActivationState: (OfferActivationModel) -> Completable = {
            when (it) {
                is OfferActivationModel.Success -> {
                    storage.setOfferActivated(it.id, it.activationDate)
                }
                is OfferActivationModel.Failure -> {
                    Completable.error(
                        AppException.ActivationError(
                            it
                        )
                    )
                }
            }
        }
        // The third argument gives each task state to the offer cache under this id.
        // Each state of the task is also handed to the activation cache.
        return resourceOf(updateActivationState, { activationService.activateOffer(id) })
            .concatMap { taskState -> offerCache.activate(id, taskState).andThen(Observable.just(taskState)) }
    }

    /**
     * switchMap drops the previous activation overlay whenever the store emits again. An id with
     * no stored offer yields a single Error(ObjectNotFound(OfferModel, id)) for that emission.
     */
    override fun getOffer(id: String): Observable<ResourceState<OfferModel>> =
        storage.getOffer(id)
            .switchMap<ResourceState<OfferModel>> {
                when (it) {
                    is Optional.Absent -> Observable.just(
                        ResourceState.Error(AppException.ObjectNotFound(OfferModel::class, id))
                    )
                    is Optional.Present -> offerCache.offerWithActivation(it.value)
                        .map { offer -> ResourceState.Success(offer) }
                }
            }

    /**
     * Takes one snapshot of the activated offers, asks the remote source for their UPCs and lets
     * trackTask hand the result to storage.replaceUpcs.
     */
    override fun updateActivatedOfferUpcs(): Observable<Resource> {
        // take(1).firstOrError() turns the endless store stream into a Single. An Absent snapshot
        // or a null list is sent to the remote source as an empty list.
        val loadUpcs = {
            storage.getActivatedOffers()
                .take(1)
                .firstOrError()
                .flatMap { activatedOffers -> activationService.getUpcs(activatedOffers.value.orEmpty()) }
        }
        return trackTask(storage::replaceUpcs, loadUpcs)
    }

    /**
     * Mirrors getOffer for a single category: a missing id becomes
     * Error(ObjectNotFound(CategoryModel, id)), and a present one gets its offers' activation
     * states.
     */
    override fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>> =
        storage.getOfferModule(id)
            .switchMap<ResourceState<CategoryModel>> {
                when (it) {
                    is Optional.Absent -> Observable.just(
                        ResourceState.Error(AppException.ObjectNotFound(CategoryModel::class, id))
                    )
                    is Optional.Present -> offerCache.categoryWithActivation(it.value)
                        .map { category -> ResourceState.Success(category) }
                }
            }

    /**
     * Looks the offer up by its integer omsCid through a separate store query, not by the string
     * id used in getOffer.
     */
    override fun getOfferByOmsCid(omsCid: Int): Observable<Optional<OfferModel>> =
        storage.getOffer(omsCid)
            .switchMap<Optional<OfferModel>> {
                // Unlike getOffer, a missing offer gives an empty Optional, not an error.
                when (it) {
                    is Optional.Absent -> Observable.just(Optional.Absent())
                    is Optional.Present -> offerCache.offerWithActivation(it.value)
                        .map { offer -> Optional.Present(offer) }
                }
            }

    /**
     * Both settings are read again on every call, so a changed interval or radius applies to the
     * next subscription.
     */
    override fun getOfferModules(location: Location?): Observable<ResourceState<List<CategoryModel>>> {
        val offerCategoryRefreshInterval =
            cachePolicyConfig.read<Number>(ConfigKey.RebatesKey.OfferRefreshIntervalKey)
        val offerCategoryRefreshRadius =
            cachePolicyConfig.read<Number>(ConfigKey.RebatesKey.OfferRefreshDistanceKey)
        // The "OfferModules" tag must match the one that updateForUserState invalidates, or a
        // user-state change would leave this cache valid.
        val offerCategoryCachePolicy = CachePolicy.CombinedPolicy(
            offerCategoryRefreshInterval.toLong(),
            TimeUnit.SECONDS,
            location,
            offerCategoryRefreshRadius.toDouble(),
            "OfferModules"
        )

        // defer postpones building the cached resource until subscription, so each subscriber gets
        // its own pipeline with the policy computed above.
        return Observable.defer {
            // Arguments in order: the policy, the stored categories reader, the writer that
            // replaces them, and the remote fetch for the given location.
            cachedResource(
                offerCategoryCachePolicy,
                storage::getOfferModules,
                storage::replaceOfferModules,
                { activationService.getOfferModules(location) }
            )
                .switchMap { state ->
                    // Stored or fetched categories get the activation states that are still pending.
                    when (state) {
                        is ResourceState.Success -> offerCache.categoriesWithActivation(state.value).map { ResourceState.Success(it) }
                        is ResourceState.Obsolete -> offerCache.categoriesWithActivation(state.value).map { ResourceState.Obsolete(it) }
                        else -> Observable.just(state)
                    }
                }
                .withFallback(emptyList())
        }
    }

    /**
     * Each emission of hasCompleteUpcData is handled in turn by concatMap. A true value answers
     * from the local UPC table with one Success and no Loading state. A false value falls back to
     * remote matching, which emits Loading first.
     */
    override fun searchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>> =
        storage.hasCompleteUpcData()
            .concatMap<ResourceState<List<OfferModel>>> {
                QLog.logDebug("Repository") { "Searching for offers with UPC: upc=$upc, localSearch=${it}" }
                when (it) {
                    false -> matchActivatedOffersForUpc(upc)
                    true -> storage.getOffersForUpc(upc)
                        .take(1)
                        .flatMap { offers ->
                            QLog.logDebug("Repository") { "${offers.size} offers found: upc=$upc" }
                            Observable.just<ResourceState<List<OfferModel>>>(ResourceState.Success(offers))
                        }
                }
            }

    override fun getActivatedOffers(): Observable<List<OfferModel>> = storage.observeActivatedOffers()

    /**
     * Emits true only for a present, non-empty list. Absent and Present(empty) both give false.
     */
    override fun hasActivatedOffers() = storage.getActivatedOffers().map(NonEmptyMapper)

    /**
     * Finish clears the stored activated offers, and Start reloads the categories. Every route
     * invalidates the category cache and clears the activation cache first, and the reload runs
     * last.
     */
    override fun updateForUserState(userState: Route): Completable {
        val clearActivatedOffers =
            if (userState == Route.Finish) storage.clearActivatedOffers() else Completable.complete()
        val reloadOffers = if (userState == Route.Start) {
            // The RebatesService is looked up at call time, not through a lazy field.
            KoinContextHandler.get().get<RebatesService>().getCategories()
                .flatMap(LoadStateMapper)
                .take(1)
                .flatMapCompletable(EmptyCompletableMapper)
        } else {
            Completable.complete()
        }

        return CachePolicy
            .invalidateCache("OfferModules")
            .andThen(offerCache.clear())
            .andThen(clearActivatedOffers)
            .andThen(reloadOffers)
    }

    override fun searchOffers(searchTerm: String): Observable<List<OfferModel>> =
        storage.searchOffers(searchTerm).switchMap { offerCache.offersWithActivation(it) }

    // Matches the UPC against the activated offers when the local UPC data is incomplete.
    private fun matchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>> {
        // Loading is emitted before any remote work starts. take(1) then ends the stream after the
        // first matched result.
        val loading = Observable.just<ResourceState<List<OfferModel>>>(ResourceState.Loading())
        // Absent snapshots are skipped, so nothing is matched until the store has a list of
        // activated offers.
        val matchUpcForOffers = storage.getActivatedOffers()
            .filter { it is Optional.Present }
            .flatMapSingle { activatedOffers -> activationService.matchUpcForOffers(upc, activatedOffers.value.orEmpty()) }
        // The remote matcher returns ids. For example, with activated offers a, b and c and
        // matched ids {b}, only b is kept, given its activation state, and emitted as
        // Success([b]).
        return matchUpcForOffers
            .flatMap { matched -> storage.observeActivatedOffers().take(1).map { offers -> offers.filter { it.id in matched } } }
            .flatMap { offerCache.offersWithActivation(it) }
            .concatMap { Observable.just<ResourceState<List<OfferModel>>>(ResourceState.Success(it)) }
            .take(1)
            .startWith(loading)
    }

    /**
     * Collapses an Optional collection to a non-empty flag for hasActivatedOffers.
     */
    private object NonEmptyMapper : Function<Optional<Collection<*>>, Boolean> {
        override fun apply(t: Optional<Collection<*>>): Boolean = when (t) {
            is Optional.Present -> t.value.isNotEmpty()
            is Optional.Absent -> false
        }
    }

    /**
     * Loading produces no item, Obsolete and Success one Unit, and Error fails the stream. With
     * take(1) below, the reload finishes at the first Obsolete or fetched state (the categories
     * stream follows the store and does not end), and an Error fails it.
     */
    private object LoadStateMapper : Function<ResourceState<*>, Observable<Unit>> {
        override fun apply(t: ResourceState<*>): Observable<Unit> = when (t) {
            is ResourceState.Loading -> Observable.empty()
            is ResourceState.Obsolete -> Observable.just(Unit)
            is ResourceState.Success -> Observable.just(Unit)
            is ResourceState.Error -> Observable.error(t.throwable)
        }
    }

    /**
     * Turns the single Unit left after take(1) into completion, so the reload Completable finishes
     * once the categories are loaded.
     */
    private object EmptyCompletableMapper : Function<Unit, Completable> {
        override fun apply(t: Unit): Completable = Completable.complete()
    }
}
