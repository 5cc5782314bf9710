/*
 * Serves RetailerApi by passing calls on to the retailer, account or rebate repository, the
 * location provider or the config reader, each fetched from the Koin container on first access.
 * Most methods return the repository stream unchanged. linkChain chains three steps: it looks up
 * the retailer by alias, links it through RetailerLinkMapper and then stores the alias as the
 * preferred store. getRetailers ties retailer fetching to location updates, using a refresh
 * distance read from config.
 */
package com.obletix.ciapp.redeem.interactor

import app.account.repository.AccountRepository2
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.navigation.Route
import app.rebates.data.RebatesService
import app.redeem.domain.RetailerApi
import app.redeem.domain.RetailerLinkMapper
import app.resource.state.ResourceState
import app.resource.state.ResourceStateToOptionalMapper
import app.result.Resource
import app.retailers.data.RetailerRepository
import app.resource.state.Optional
import app.core.shared.common.observeLocationModules
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import location.LocationProviderContract
import org.koin.core.context.KoinContextHandler

class RedeemInteractor : RetailerApi {

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so each of these properties should first be
     * accessed from one thread at a time. If two threads access one at once, Koin may be queried
     * twice.
     */
    val retailerRepository: RetailerRepository by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<RetailerRepository>() }
    private val accountRepository: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }
    private val offerRepository: RebatesService by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<RebatesService>() }
    private val locationProvider: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<LocationProviderContract>() }

    private val settings: ConfigReader by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    override fun getUserAccount(): Observable<Optional<UserAccountModel>> {
        return accountRepository.getUserAccountStream()
    }

    /**
     * Emits bare lists. getOffers(upc) wraps its results in ResourceState instead, so its callers
     * also see loading and error states.
     */
    override fun getOffers(): Observable<List<OfferModel>> {
        return offerRepository.activatedOffers
    }

    override fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>> {
        return retailerRepository.searchRetailers(searchTerm)
    }

    override fun linkChain(chainAlias: String): Completable {
        // Only the first retailer state is used. The account is told of the chain only after the
        // link completes, and not at all if linking fails.
        return retailerRepository.getRetailerById(chainAlias)
            .take(1)
            .flatMap(ResourceStateToOptionalMapper)
            .map { it as RetailerModel }
            .flatMapCompletable(RetailerLinkMapper(this))
            .andThen(accountRepository.setPreferredStore(chainAlias))
    }

    override fun refreshRetailer(): Observable<Optional<RetailerModel>> {
        return retailerRepository.getSelectedRetailer()
    }

    override fun linkState(retailerId: String): Observable<Resource> {
        return retailerRepository.unlinkRetailer(retailerId)
    }

    /**
     * The setting may be stored as any Number and is converted to Double. getRetailers is passed
     * as a function reference, so observeLocationModules decides when retailers are fetched.
     */
    override fun getRetailers(): Observable<ResourceState<List<RetailerModel>>> {
        // Read on every call, so a changed setting applies to the next stream. It is passed to
        // observeLocationModules as the refresh distance.
        val refreshDistance = settings.read<Number>(ConfigKey.RetailersKey.RefreshDistanceKey).toDouble()

        return observeLocationModules(
            locationProvider,
            refreshDistance,
            retailerRepository::getRetailers
        )
    }

    override fun linkRetailer(retailerId: String, proxyIdentifier: String): Observable<Resource> {
        return retailerRepository.linkRetailer(retailerId, proxyIdentifier)
    }

    override fun getLinkState(): Observable<Resource> {
        return offerRepository.updateActivatedOfferUpcs()
    }

    override fun getOffers(upc: String): Observable<ResourceState<List<OfferModel>>> {
        return offerRepository.searchActivatedOffersForUpc(upc)
    }

    override fun getRetailer(retailerId: String): Observable<ResourceState<RetailerModel>> {
        return retailerRepository.getRetailerDetails(retailerId)
    }

    override fun map(userState: Route): Completable {
        return retailerRepository.invalidateCache(userState)
    }
}
