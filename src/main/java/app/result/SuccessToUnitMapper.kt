/*
 * Narrows a Resource stream to success signals. Success becomes one Unit, and every other state
 * becomes an empty stream.
 */
package app.result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object SuccessToUnitMapper : Function<Resource, Observable<*>> {
    override fun apply(value: Resource): Observable<*> {
        return when (value) {
            is Resource.Success -> Observable.just(Unit)
            else -> Observable.empty<Any>()
        }
    }
}
