/*
 * Reactive key-value store contract. save and remove return Completables, and observe streams a
 * key's value wrapped in Optional.
 */
package app.storage

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import app.resource.state.Optional

interface RxStorage {
    fun <T> save(key: String, value: T): Completable
    fun remove(key: String): Completable
    fun <T> observe(key: String, typeClass: Class<T>): Observable<Optional<T>>
}
