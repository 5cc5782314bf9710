package realm.query

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Live, queryable storage of one entity type [T] (and the entities it links to).
 */
interface QueryRepository<T : RealmEntity<*>> {
    fun observe(): Observable<Optional<List<T>>>
    fun observe(query: QueryFactory<T>): Observable<Optional<List<T>>>
    fun replaceAll(items: List<T>): Completable
    fun insertOrUpdate(items: List<T>): Completable
    fun remove(query: QueryFactory<T>): Completable
    fun <L : RealmEntity<*>> observeLinkedItems(query: QueryFactory<L>): Observable<Optional<List<L>>>
    fun <L : RealmEntity<*>> updateLinkedItems(items: List<L>): Completable
    fun removeAll(): Completable
}
