/*
 * Converts a Resource into a stream. Success emits one Unit, Loading completes without emitting,
 * and Error ends the stream with the carried throwable.
 */
package app.result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ResourceToObservableMapper : Function<Resource, Observable<*>> {
    override fun apply(value: Resource): Observable<*> {
        return when (value) {
            is Resource.Success -> Observable.just(Unit)
            is Resource.Loading -> Observable.empty<Any>()
            is Resource.Error -> Observable.error<Any>(value.throwable)
        }
    }
}
