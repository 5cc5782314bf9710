/*
 * Wraps a query repository of RetailerRecord rows as the app's local retailer store. Read methods
 * turn repository observations into Optional streams that are delivered on the io scheduler.
 * Single-item lookups narrow the observed list with toSingleOptional. Writes map RetailerModel
 * values to RetailerRecord, then call replaceAll or insertOrUpdate. Link-state changes read the
 * current rows once, copy them with a new state and write the copies back.
 */
package com.obletix.ciapp.retailers.repository.storage

import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.database.DatabaseQuery
import realm.query.QueryRepository
import com.obletix.ciapp.common.database.toRealmCase
import com.obletix.ciapp.common.logger.QLog
import app.resource.state.Optional
import app.resource.state.toOptional
import com.obletix.ciapp.common.toSingleOptional
import app.client.core.common.withDefault
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.retailers.model.RetailerModel.UserLinkState
import app.retailers.local.RetailerLocalStore
import app.retailers.local.RetailerRecord
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.TypeQualifier

class RetailersStorage : RetailerLocalStore {

    // Resolved from the global Koin context on first use, qualified by the record type
    val databaseStorage: QueryRepository<RetailerRecord> by lazy(LazyThreadSafetyMode.NONE) {
        // A Koin context must be started before any method here first touches databaseStorage,
        // because the repository is fetched from the global context at that moment.
        KoinContextHandler.get().get<QueryRepository<RetailerRecord>>(TypeQualifier(RetailerRecord::class))
    }

    override fun searchRetailers(searchTerm: String): Observable<Optional<List<RetailerModel>>> =
        databaseStorage.observe(
            DatabaseQuery.rawQuery<RetailerRecord> {
                // This is a prefix match on name, so "Gro" matches "Grocer" as well as "Grocery",
                // with casing set by toRealmCase from false. The unlisted store is always left out
                // of search results.
                it.beginsWith("name", searchTerm, false.toRealmCase())
                    .and()
                    .equalTo("isUnlistedStore", false)
            }
        )
            .toOptional()
            .observeOn(Schedulers.io())

    /**
     * The observation yields a list of records matching the id, and toSingleOptional narrows it to
     * one model.
     */
    override fun getRetailerById(retailerId: String): Observable<Optional<RetailerModel>> =
        databaseStorage.observe(
            DatabaseQuery.equalTo<RetailerRecord>("id", retailerId)
        )
            .toOptional()
            .observeOn(Schedulers.io())
            .toSingleOptional()

    override fun getAllRetailers(): Observable<Optional<List<RetailerModel>>> =
        databaseStorage
            .observe()
            .toOptional()
            .observeOn(Schedulers.io())

    /**
     * This is the only read that targets the record flagged isUnlistedStore, which searchRetailers
     * excludes.
     */
    override fun getUnlistedStore(): Observable<Optional<RetailerModel>> =
        databaseStorage
            .observe(
                DatabaseQuery.equalTo<RetailerRecord>("isUnlistedStore", true)
            )
            .toOptional()
            .observeOn(Schedulers.io())
            .toSingleOptional()

    /**
     * Matching ignores case, so the aliases "SHOP" and "shop" find the same record.
     */
    override fun getRetailerByAlias(alias: String): Observable<Optional<RetailerModel>> =
        databaseStorage.observe(
            DatabaseQuery.equalTo<RetailerRecord>("storeNameAlias", alias, caseSensitive = false)
        )
            .toOptional()
            .observeOn(Schedulers.io())
            .toSingleOptional()

    /**
     * Each model is wrapped through the RetailerRecord constructor, and the whole converted list
     * goes to replaceAll in one call.
     */
    override fun saveRetailers(retailers: List<RetailerModel>): Completable =
        retailers.map(::RetailerRecord)
            .let {
                databaseStorage
                    .replaceAll(it)
                    .observeOn(Schedulers.io())
            }

    override fun clearUserLinkStates(): Completable {
        // take(1) ends the observation after one snapshot, which lets flatMapCompletable complete.
        // withDefault turns an absent result into an empty list, which is then passed to
        // insertOrUpdate.
        return databaseStorage
            .observe(
                DatabaseQuery.rawQuery<RetailerRecord> {
                    it.equalTo("isUserLinked", true)
                }
            )
            .take(1)
            .toOptional()
            .observeOn(Schedulers.io())
            .withDefault(emptyList())
            .flatMapCompletable { offers ->
                offers.map {
                    // copy keeps every other field and only sets the state to Unlinked.
                    RetailerRecord(it.copy(userLinkState = UserLinkState.Unlinked))
                }.let {
                    databaseStorage
                        .insertOrUpdate(it)
                        .doOnComplete { QLog.logDebug("Storage") { "User link state data cleared" } }
                }
            }
    }

    override fun updateUserLinkState(retailerId: String, userLinkState: UserLinkState): Completable {
        // Logs the caller's thread; the log inside the update records the thread after observeOn.
        QLog.logVerbose("Repository", false, "thread" to Thread.currentThread().name)
        // take(1) lets the Completable finish after one read. If no record has this id, the Absent
        // branch throws inside the mapper, so subscribers receive ObjectNotFound as an error.
        return databaseStorage
            .observe(DatabaseQuery.equalTo<RetailerRecord>("id", retailerId))
            .take(1)
            .toOptional()
            .observeOn(Schedulers.io())
            .flatMapCompletable { retailer ->
                when (retailer) {
                    is Optional.Present -> {
                        // The query matches on id, so the first element is the record whose state
                        // gets replaced.
                        retailer.value.first()
                            .copy(userLinkState = userLinkState)
                            .let { updated ->
                                QLog.logVerbose("Repository", false, "thread" to Thread.currentThread().name)
                                databaseStorage
                                    .insertOrUpdate(listOf(RetailerRecord(updated)))
                                    .observeOn(Schedulers.io())
                            }
                    }

                    is Optional.Absent ->
                        throw AppException.ObjectNotFound(RetailerModel::class, retailerId)
                }
            }
    }
}
