/*
 * Registers the retailer feature's Koin bindings, tying retailer interfaces to their
 * implementations, plus a Realm storage and two presenters. Every binding except the Realm storage
 * is a factory, so each injection builds a new object. The storage is a single, so all its
 * consumers share one instance.
 */
package com.obletix.ciapp.retailers.dependency

import app.permission.disabled.LinkRetailerContract
import app.permission.disabled.SystemLocationDisabledView
import app.retailers.data.RetailerRepository
import app.retailers.local.RetailerLocalStore
import app.retailers.local.RetailerRecord
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.database.RealmRxDatabaseStorage
import com.obletix.ciapp.redeem.presenter.LinkRetailerPresenter
import com.obletix.ciapp.redeem.presenter.RetailersSearchPresenter
import com.obletix.ciapp.retailers.repository.RetailersRepository
import com.obletix.ciapp.retailers.repository.network.retrofit.RetailersNetwork
import com.obletix.ciapp.retailers.repository.storage.RetailersStorage
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import realm.query.QueryRepository

val retailersInjectionModule = module {

    factory<RetailerApi> {
        RetailersNetwork()
    }

    factory<RetailerRepository> {
        RetailersRepository()
    }

    factory<RetailerLocalStore> {
        RetailersStorage()
    }

    // Realm-backed storage of retailer records, qualified by the record type
    single<QueryRepository<RetailerRecord>> (TypeQualifier(RetailerRecord::class)) {
        // The qualifier must be given at every lookup, because a get without it will not match
        // this binding.
        RealmRxDatabaseStorage("retailers.realm", 1L, RetailerRecord::class.java)
    }

    factory<SystemLocationDisabledView> {
        RetailersSearchPresenter()
    }

    // Callers must supply linkType as an injection parameter, for example with parametersOf. It is
    // passed straight to the presenter's constructor.
    factory<LinkRetailerContract> { (linkType: String) ->
        LinkRetailerPresenter(linkType)
    }

}
