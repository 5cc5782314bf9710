package com.obletix.ciapp.retailers.repository

import android.location.Location
import app.core.base.common.asOptional
import app.core.base.common.remoteActionOf
import app.core.base.common.resourceOf
import app.core.base.common.valueOrNull
import app.core.base.common.withDefaultData
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.resource.ErrorMapper
import app.resource.ValueMapperWithDefault
import app.navigation.Route
import app.core.base.common.resource.Optional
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
     * LazyThreadSafetyMode.NONE skips locking, so concurrent first access may resolve the
     * dependency from Koin more than once.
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
     * Uses cache key "Retailers", which the invalidateCache calls below must match, or they stop
     * forcing a refetch. The refresh interval is read in seconds, and an empty result replaces
     * missing data.
     */
    override fun getRetailers(location: Location?):
        Observable<ResourceState<List<RetailerModel>>> =
        resourceOf(
            policy = CachePolicy.CombinedPolicy<List<RetailerModel>, Location>(
                cacheRecall = config.read(ConfigKey.Retailers.RefreshIntervalKey),
                timeUnit = TimeUnit.SECONDS,
                userInput = location,
                maxRadius = config.read(ConfigKey.Retailers.RefreshDistanceKey),
                cacheKey = "Retailers"
            ),
            query = storage::getRetailers,
            save = storage::replaceRetailers,
            fetcher = { remoteService.getNearbyRetailers(location) }
        )
            .withDefaultData(emptyList())

    /**
     * A missing retailer becomes ObjectNotFound, which ErrorMapper turns into the emitted state.
     */
    override fun getRetailerDetails(retailerId: String):
        Observable<ResourceState<RetailerModel>> =
        storage.getRetailer(retailerId)
            .map { retailer ->
                when (retailer) {
                    is Optional.Present -> retailer.value
                    is Optional.Absent -> throw AppException.ObjectNotFound(RetailerModel::class, retailerId)
                }
            }
            .flatMap(ValueMapperWithDefault(null))
            .onErrorResumeNext(ErrorMapper)

    /**
     * Looks up by storeNameAlias; an absent match fails the same way as getRetailerDetails.
     */
    override fun getRetailerById(storeNameAlias: String):
        Observable<ResourceState<RetailerModel>> =
        storage.getLinkedRetailer(storeNameAlias)
            .map { retailer ->
                when (retailer) {
                    is Optional.Present -> retailer.value
                    is Optional.Absent -> throw AppException.ObjectNotFound(RetailerModel::class, storeNameAlias)
                }
            }
            .flatMap(ValueMapperWithDefault(null))
            .onErrorResumeNext(ErrorMapper)

    override fun linkRetailer(retailerId: String, proxyIdentifier: String) =
        remoteActionOf(
            onSave = { storage.updateUserLinkState(retailerId, it) },
            onFetch = { remoteService.getUserLinkState(retailerId, proxyIdentifier) }
        )
            .doOnServerError(M2ServerErrorCode.AlreadyLinkedAccount) {
                // A server AlreadyLinkedAccount error means the cached list is out of date, so it
                // is invalidated. The Completable is subscribed here without being awaited.
                CachePolicy.invalidateCache("Retailers").subscribe()
            }

    override fun unlinkRetailer(retailerId: String) =
        remoteActionOf(
            onSave = { storage.updateUserLinkState(retailerId, RetailerModel.UserLinkState.Unlinked) },
            onFetch = { remoteService.refreshRetailer(retailerId) }
        )
            .doOnServerError(M2ServerErrorCode.ListItemNotFound) {
                // A ListItemNotFound error also invalidates the "Retailers" cache,
                // fire-and-forget.
                CachePolicy.invalidateCache("Retailers").subscribe()
            }

    override fun getSelectedRetailer() =
        storage.getSelectedRetailer().asOptional()

    /**
     * A missing search result is emitted as an empty list, never null.
     */
    override fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>> =
        storage.searchRetailers(searchTerm)
            .map { it.valueOrNull() ?: emptyList() }

    override fun invalidateCache(userState: Route): Completable {
        // Stored retailers are only cleared when the user state is Finish
        val clearUserLinkStates = if (userState == Route.Finish) storage.clearRetailers() else Completable.complete()
        // mergeWith runs both Completables together and completes only when both have completed.
        return CachePolicy.invalidateCache("Retailers").mergeWith(clearUserLinkStates)
    }
}
