package realm.query

import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery

/**
 * Builds a new query on [T] against an opened [Realm]; the builders in DatabaseQuery return these.
 */
typealias QueryFactory<T> = (Realm) -> RealmQuery<T>

fun <T> QueryFactory<T>.createQuery(realm: Realm): RealmQuery<T> = this(realm)

fun <T> RealmQuery<T>.addEqualTo(field: String, value: Any): RealmQuery<T> = equalTo(field, value)

fun <T> RealmQuery<T>.addEqualTo(field: String, value: String, case: Case): RealmQuery<T> = equalTo(field, value, case)

fun <T> RealmQuery<T>.addNotEqualTo(field: String, value: Any): RealmQuery<T> = notEqualTo(field, value)

fun <T> RealmQuery<T>.addNotEqualTo(field: String, value: Any, case: Case): RealmQuery<T> =
    if (value is String) notEqualTo(field, value, case) else notEqualTo(field, value)
