/*
 * Registers the rebates feature's dependencies in a Koin module. The interactor, network source,
 * repository, storage and activation store are bound as singletons behind their interfaces, while
 * each presenter binding is a factory. Two presenters take a String argument that the caller
 * supplies when resolving them. The two Realm query repositories use the same file name and the
 * same numeric argument, and differ only in entity class and qualifier.
 */
package com.obletix.ciapp.rebates.dependency

import realm.query.QueryRepository
import app.rebates.transform.RebatesQueryService
import app.offers.activation.OfferActivationRepository
import app.offers.activation.OfferActivationStore
import app.offers.entity.CategoryEntity
import app.offers.entity.OfferDao
import app.offers.entity.OfferUpcEntity
import app.offers.remote.OfferRemoteSource
import app.rebates.presenter.CouponsContainer
import app.rebates.presenter.DetailsContainer
import app.rebates.presenter.OfferDetailsContainer
import app.rebates.presenter.ScreenContract
import app.rebates.data.RebatesService
import com.obletix.ciapp.common.database.RealmRxDatabaseStorage
import com.obletix.ciapp.rebates.interactor.RebatesInteractor
import com.obletix.ciapp.rebates.presenter.CategoryGalleryPresenter
import com.obletix.ciapp.rebates.presenter.OfferDetailsPresenter
import com.obletix.ciapp.rebates.presenter.OffersPresenter
import com.obletix.ciapp.rebates.presenter.OffersSearchPresenter
import com.obletix.ciapp.rebates.repository.RebatesRepository
import com.obletix.ciapp.rebates.repository.network.retrofit.RebatesNetwork
import com.obletix.ciapp.rebates.repository.storage.RebatesStorage
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val rebatesInjectionModule = module {

    // A single is built lazily on first request, and then one instance is shared by every
    // consumer.
    single<RebatesService> {
        RebatesInteractor()
    }

    single<OfferRemoteSource> {
        RebatesNetwork()
    }

    single<RebatesQueryService> {
        RebatesRepository()
    }

    single<OfferDao> {
        RebatesStorage()
    }

    single<OfferActivationRepository> {
        OfferActivationStore()
    }

    // A factory returns a new presenter on each resolution, so screens never share presenter
    // state.
    factory<ScreenContract> {
        OffersPresenter()
    }

    // The categoryId is taken from the parameters passed at resolution, so callers must supply one
    // String.
    factory<OfferDetailsContainer> { (categoryId: String) ->
        CategoryGalleryPresenter(categoryId)
    }

    factory<DetailsContainer> {
        OffersSearchPresenter()
    }

    factory<CouponsContainer> { (offerId: String) ->
        OfferDetailsPresenter(offerId)
    }

    // Generic type arguments are erased, so both QueryRepository bindings would collide without
    // the TypeQualifier; injection points must pass the same qualifier.
    single<QueryRepository<CategoryEntity>>(qualifier = TypeQualifier(CategoryEntity::class)) {
        RealmRxDatabaseStorage("rebates.realm", 2L, CategoryEntity::class.java)
    }

    single<QueryRepository<OfferUpcEntity>>(qualifier = TypeQualifier(OfferUpcEntity::class)) {
        RealmRxDatabaseStorage("rebates.realm", 2L, OfferUpcEntity::class.java)
    }

}
