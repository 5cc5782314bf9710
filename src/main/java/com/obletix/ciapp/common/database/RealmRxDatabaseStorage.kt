/*
 * Stores and observes one Realm model class and its linked classes as RxJava streams. Every write
 * hands a lambda to createTransactionCompletable with the shared configuration, and reads come
 * from createFindAllObservable. Observers of the model class also get the empty list that
 * replaceAll pushes through emptyDataReplaceObservable when an empty replace deletes nothing. The
 * configuration, linked classes and subject are each built once, on first use.
 */
package com.obletix.ciapp.common.database

import realm.query.QueryFactory
import realm.query.QueryRepository
import realm.query.RealmEntity
import realm.query.createQuery
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.realm.DefaultCompactOnLaunchCallback
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmQuery

class RealmRxDatabaseStorage<T : RealmEntity<*>>(
    private val databaseName: String,
    private val schemaVersion: Long,
    private val modelClass: Class<T>
) : QueryRepository<T> {

    /**
     * A schema version change deletes the database instead of migrating it, so raising
     * schemaVersion discards all stored data.
     */
    private val configuration by lazy {
        RealmConfiguration.Builder()
            .name(databaseName)
            .schemaVersion(schemaVersion)
            .deleteRealmIfMigrationNeeded()
            .compactOnLaunch(compactOnLaunchCallback.value)
            .build()
    }

    private val linkedClasses = lazy { getLinkedModelClasses(modelClass) }
    private val emptyDataReplaceObservable = lazy { PublishSubject.create<Unit>() }

    override fun observe(): Observable<Optional<List<T>>> =
        observeWith { realm -> realm.where(modelClass) }

    /**
     * A non-empty list first clears the model class and every linked class, so only the given
     * items remain afterwards.
     */
    override fun replaceAll(items: List<T>): Completable = createTransactionCompletable(configuration) { realm ->
        if (items.isNotEmpty()) {
            realm.deleteAllData(this)
            items.forEach(realm::insertOrUpdate)
        } else {
            // deleteAllFromRealm returns false when the results were already empty.
            val deleted = realm.where(modelClass).findAll().deleteAllFromRealm()
            linkedClasses.value.forEach(realm::delete)

            // With nothing deleted, an empty list is pushed to the observers directly
            if (!deleted) {
                emptyDataReplaceObservable.value.onNext(Unit)
            }
        }
    }

    override fun insertOrUpdate(items: List<T>): Completable = createTransactionCompletable(configuration) { realm ->
        items.forEach(realm::insertOrUpdate)
    }

    override fun observe(query: QueryFactory<T>): Observable<Optional<List<T>>> =
        observeWith { realm -> query.createQuery(realm) }

    override fun remove(query: QueryFactory<T>): Completable = createTransactionCompletable(configuration) { realm ->
        query.createQuery(realm).findAll().deleteAllFromRealm()
    }

    override fun <L : RealmEntity<*>> observeLinkedItems(query: QueryFactory<L>): Observable<Optional<List<L>>> =
        createFindAllObservable(configuration) { realm -> query.createQuery(realm) }

    override fun <L : RealmEntity<*>> updateLinkedItems(items: List<L>): Completable =
        createTransactionCompletable(configuration) { realm -> items.forEach(realm::insertOrUpdate) }

    override fun removeAll(): Completable =
        createTransactionCompletable(configuration) { realm -> realm.deleteAllData(this) }

    /**
     * Both sources are merged, so an empty replace reaches subscribers of either observe variant,
     * whatever their query.
     */
    private fun observeWith(resultsFactory: (Realm) -> RealmQuery<T>): Observable<Optional<List<T>>> =
        Observable.merge(
            createFindAllObservable(configuration, resultsFactory),
            emptyDataReplaceObservable.value.map { Optional.Present(emptyList<T>()) }
        )

    companion object {
        // Declared in the companion so it can read the private modelClass and linkedClasses of the
        // given storage.
        private fun <T : RealmEntity<*>> Realm.deleteAllData(dbStorage: RealmRxDatabaseStorage<T>) {
            delete(dbStorage.modelClass)
            dbStorage.linkedClasses.value.forEach(this::delete)
        }

        // One instance is shared by every storage, whichever database it opens.
        private val compactOnLaunchCallback = lazy { DefaultCompactOnLaunchCallback() }
    }
}
