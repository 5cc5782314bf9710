package app.resource.state

import io.reactivex.rxjava3.core.Observable
import realm.query.RealmEntity

/**
 * Maps stored rows to their app models, keeping an absent result absent.
 */
fun <T> Observable<out Optional<List<RealmEntity<T>>>>.toOptional(): Observable<Optional<List<T>>> =
    map { rows ->
        when (rows) {
            is Optional.Present -> Optional.Present(rows.value.map { it.getItem() })
            is Optional.Absent -> Optional.Absent()
        }
    }
