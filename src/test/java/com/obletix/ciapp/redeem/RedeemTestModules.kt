package com.obletix.ciapp.redeem

import app.offers.activation.OfferActivationRepository
import app.offers.activation.OfferActivationStore
import app.offers.entity.CategoryEntity
import app.offers.entity.OfferDao
import app.offers.entity.OfferUpcEntity
import app.permission.LocationGateway
import app.permission.PermissionChecker
import app.rebates.data.RebatesService
import app.rebates.transform.RebatesQueryService
import com.obletix.ciapp.common.database.RealmRxDatabaseStorage
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.permission.Permissions
import com.obletix.ciapp.rebates.interactor.RebatesInteractor
import com.obletix.ciapp.rebates.repository.RebatesRepository
import com.obletix.ciapp.rebates.repository.storage.RebatesStorage
import location.LocationProviderContract
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.binds
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import realm.query.QueryRepository

/**
 * What the redeem and shopping-list screens' tests need besides their own modules: the offers'
 * data layer as the rebates module binds it (its screens' presenters are the offers part's), the
 * fused location provider and the permission API, as the common module binds them.
 */
fun redeemTestHostModule() = module {
    single<RebatesService> { RebatesInteractor() }
    single<RebatesQueryService> { RebatesRepository() }
    single<OfferDao> { RebatesStorage() }
    single<OfferActivationRepository> { OfferActivationStore() }
    single<QueryRepository<CategoryEntity>>(qualifier = TypeQualifier(CategoryEntity::class)) {
        RealmRxDatabaseStorage("rebates.realm", 2L, CategoryEntity::class.java)
    }
    single<QueryRepository<OfferUpcEntity>>(qualifier = TypeQualifier(OfferUpcEntity::class)) {
        RealmRxDatabaseStorage("rebates.realm", 2L, OfferUpcEntity::class.java)
    }
    single<LocationProviderContract> { FusedLocationProvider(RuntimeEnvironment.getApplication()) }
    single { Permissions(RuntimeEnvironment.getApplication()) } binds arrayOf(LocationGateway::class, PermissionChecker::class)
}
