package realm.query

import io.realm.RealmModel

/**
 * A stored row that maps back to the app model [T].
 */
interface RealmEntity<T> : RealmModel {
    fun getItem(): T
}
