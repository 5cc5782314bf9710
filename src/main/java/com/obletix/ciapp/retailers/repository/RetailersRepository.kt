/*
 * Serves retailer data by combining a local store with a remote API, resolving both and a config
 * reader from the global Koin context on first use. The retailer list is a cached resource whose
 * refresh depends on elapsed time and distance moved, with both thresholds read from config, and
 * it falls back to an empty list. Single-retailer lookups read only the local store and wrap the
 * outcome in ResourceState. Linking and unlinking run a remote action, save its effect locally,
 * and invalidate the "Retailers" cache key on specific server error codes.
 */
package com.obletix.ciapp.retailers.repository

import android.location.Location
import app.client.core.common.cachedResource
import app.client.core.common.resourceOf
import app.client.core.common.withFallback
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.navigation.Route
import app.resource.state.Optional
import app.resource.state.ResourceState
import app.retailers.data.RetailerRepository
import app.retailers.local.RetailerLocalStore
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.cache.CachePolicy
import com.obletix.ciapp.common.extensions.doOnServerError
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import java.util.concurrent.TimeUnit

internal class RetailersRepository : RetailerRepository {

    /**
     * NONE means no locking, so concurrent first reads may each run the Koin lookup; Koin must
     * already be started when any of these properties is first read.
     */
    private val remoteService: RetailerApi by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerApi>()
    }
    private val storage: RetailerLocalStore by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerLocalStore>()
    }
    private val config: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }

    /**
     * Config values are read as Number and converted, so an interval of 300.7 becomes 300 seconds.
     * The "Retailers" key must match the one invalidated by the link, unlink and invalidateCache
     * methods.
     */
    override fun getRetailers(location: Location?):
        Observable<ResourceState<List<RetailerModel>>> =
        cachedResource(
            policy = CachePolicy.CombinedPolicy(
                interval = config.read<Number>(ConfigKey.RetailersKey.RefreshIntervalKey).toLong(),
                unit = TimeUnit.SECONDS,
                location = location,
                distance = config.read<Number>(ConfigKey.RetailersKey.RefreshDistanceKey).toDouble(),
                key = "Retailers"
            ),
            load = storage::getAllRetailers,
            save = storage::saveRetailers,
            reload = { remoteService.getRetailers(location) }
        )
            .withFallback(emptyList())

    /**
     * The ObjectNotFound thrown for Absent is turned by onErrorReturn into an Error item, as are
     * storage errors, so subscribers get a value rather than an onError; the stream then
     * completes.
     */
    override fun getRetailerDetails(retailerId: String):
        Observable<ResourceState<RetailerModel>> =
        storage.getRetailerById(retailerId)
            .map { retailer ->
                when (retailer) {
                    is Optional.Present -> retailer.value
                    is Optional.Absent -> throw AppException.ObjectNotFound(RetailerModel::class, retailerId)
                }
            }
            .map<ResourceState<RetailerModel>> { ResourceState.Success(it) }
            .onErrorReturn { ResourceState.Error(it) }

    /**
     * Looks up by store name alias rather than by id; the error for a missing entry carries the
     * alias.
     */
    override fun getRetailerById(storeNameAlias: String):
        Observable<ResourceState<RetailerModel>> =
        storage.getRetailerByAlias(storeNameAlias)
            .map { retailer ->
                when (retailer) {
                    is Optional.Present -> retailer.value
                    is Optional.Absent -> throw AppException.ObjectNotFound(RetailerModel::class, storeNameAlias)
                }
            }
            .map<ResourceState<RetailerModel>> { ResourceState.Success(it) }
            .onErrorReturn { ResourceState.Error(it) }

    /**
     * The value the remote action produces, passed as it, is written as the retailer's local link
     * state.
     */
    override fun linkRetailer(retailerId: String, proxyIdentifier: String) =
        resourceOf(
            save = { storage.updateUserLinkState(retailerId, it) },
            action = { remoteService.linkRetailer(retailerId, proxyIdentifier) }
        )
            .doOnServerError(M2ServerErrorCode.AlreadyLinkedAccount) {
                // invalidateCache returns a Completable that does nothing until subscribed, so it
                // is started here on its own and not joined to the returned stream.
                CachePolicy.invalidateCache("Retailers").subscribe()
            }

    override fun unlinkRetailer(retailerId: String) =
        resourceOf(
            save = { _: Unit -> storage.updateUserLinkState(retailerId, RetailerModel.UserLinkState.Unlinked) },
            action = { remoteService.unlinkRetailer(retailerId) }
        )
            .doOnServerError(M2ServerErrorCode.ListItemNotFound) {
                CachePolicy.invalidateCache("Retailers").subscribe()
            }

    override fun getSelectedRetailer() =
        storage.getUnlistedStore()

    override fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>> =
        storage.searchRetailers(searchTerm)
            .map { it.value ?: emptyList() }

    override fun invalidateCache(userState: Route): Completable {
        // Stored retailers are only cleared when the user state is Finish
        val clearUserLinkStates = if (userState == Route.Finish) storage.clearUserLinkStates() else Completable.complete()
        // mergeWith runs both Completables at once and completes only when both finish; when
        // userState is not Finish, only the cache entry is dropped.
        return CachePolicy.invalidateCache("Retailers").mergeWith(clearUserLinkStates)
    }
}
