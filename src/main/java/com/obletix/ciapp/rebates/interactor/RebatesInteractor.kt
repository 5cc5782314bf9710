/*
 * Exposes the rebates operations of RebatesService by forwarding almost every call unchanged to an
 * injected RebatesQueryService, with the user account stream taken from an account repository.
 * getCategories is the one method that combines dependencies: it reads a refresh distance from
 * remote configuration and passes it to observeLocationModules with the location provider and the
 * offer-module lookup. Every dependency comes from Koin through inject(), so each one is resolved
 * lazily on first access and no call order is required.
 */
package com.obletix.ciapp.rebates.interactor

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel

import app.account.repository.AccountRepository2
import app.resource.state.Optional
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import location.LocationProviderContract
import app.navigation.Route
import app.core.shared.common.observeLocationModules
import app.result.Resource
import app.resource.state.ResourceState
import app.rebates.data.RebatesService
import app.rebates.transform.RebatesQueryService

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

import org.koin.core.KoinComponent
import org.koin.core.inject

class RebatesInteractor: RebatesService, KoinComponent {

    /**
     * Dependencies
     */
    val offerService: RebatesQueryService by inject()

    private val accountService: AccountRepository2 by inject()

    private val moduleRepository: LocationProviderContract by inject()

    private val remoteConfig: ConfigReader by inject()

    /**
     * A getter rather than a stored value, so each read asks the account repository for its stream
     * again.
     */
    override val userAccount: Observable<Optional<UserAccountModel>>
        get() = accountService.getUserAccountStream()

    override fun searchOffers(searchTerm: String): Observable<List<OfferModel>> {
        return offerService.searchOffers(searchTerm)
    }

    override fun activateOffer(id: String): Observable<Resource> {
        return offerService.activateOffer(id)
    }

    override fun getOffer(id: String): Observable<ResourceState<OfferModel>> {
        return offerService.getOffer(id)
    }


    override fun updateActivatedOfferUpcs(): Observable<Resource> {
        return offerService.updateActivatedOfferUpcs()
    }

    override fun hasActivatedOffers(): Observable<Boolean> {
        return offerService.hasActivatedOffers()
    }

    override fun getCategories(): Observable<ResourceState<List<CategoryModel>>> {
        // The remote value must be a Number of any numeric type, later widened to Double; any
        // other value makes the cast throw ClassCastException before a stream is built.
        val distanceConfig = remoteConfig.read(ConfigKey.RebatesKey.OfferRefreshDistanceKey) as Number
        return observeLocationModules(
                moduleRepository,
                distanceConfig.toDouble(),
                offerService::getOfferModules)
    }

    override fun getOfferByOmsCid(omsCid: Int): Observable<Optional<OfferModel>> {
        return offerService.getOfferByOmsCid(omsCid)
    }

    override val activatedOffers: Observable<List<OfferModel>>
        get() = offerService.getActivatedOffers()

    override fun searchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>> {
        return offerService.searchActivatedOffersForUpc(upc)
    }

    override fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>> {
        return offerService.getOfferModule(id)
    }

    /**
     * Turns a navigation Route into the query service's user-state update and returns that
     * Completable as is.
     */
    override fun map(userState: Route): Completable {
        return offerService.updateForUserState(userState)
    }
}
