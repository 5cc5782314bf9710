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

import org.koin.core.inject

class RebatesInteractor: RebatesService {

    /**
     * Dependencies
     */
    val offerService: RebatesQueryService by inject()

    private val accountService: AccountRepository2 by inject()

    private val moduleRepository: LocationProviderContract by inject()

    private val remoteConfig: ConfigReader by inject()

    override fun getUserAccountStream(): Observable<Optional<UserAccountModel>> {
        return accountService.getUserAccountStream()
    }

    override fun searchOffers(searchTerm: String): Observable<List<OfferModel>> {
        return offerService.searchOffers(searchTerm)
    }

    override fun getOffer(id: String): Observable<Resource> {
        return offerService.getOffer(id)
    }

    override fun getOfferState(id: String): Observable<ResourceState<OfferModel>> {
        return offerService.getOfferState(id)
    }


    override fun refreshOffers(): Observable<Resource> {
        return offerService.refreshOffers()
    }

    override fun getOffersEnabled(): Observable<Boolean> {
        return offerService.getOffersEnabled()
    }

    override fun getCategories(): Observable<ResourceState<List<CategoryModel>>> {
        val distanceConfig = remoteConfig.read(ConfigKey.RebatesKey.OfferRefreshDistanceKey) as Number
        return observeLocationModules(
                moduleRepository,
                distanceConfig.toDouble(),
                offerService::getOfferModules)
    }

    override fun getOfferAt(index: Int): Observable<Optional<OfferModel>> {
        return offerService.getOfferAt(index)
    }

    override fun getOffers(): Observable<List<OfferModel>> {
        return offerService.getOffers()
    }

    override fun getOffersByCategory(categoryId: String): Observable<ResourceState<List<OfferModel>>> {
        return offerService.getOffersByCategory(categoryId)
    }

    override fun getCategory(id: String): Observable<ResourceState<CategoryModel>> {
        return offerService.getCategory(id)
    }

    override fun navigate(userState: Route): Completable {
        return offerService.navigate(userState)
    }
}
