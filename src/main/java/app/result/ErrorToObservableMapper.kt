/*
 * Turns an upstream throwable into a single Resource.Error item, so the failure becomes a value in
 * the stream.
 */
package app.result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ErrorToObservableMapper : Function<Throwable, Observable<Resource>> {
    override fun apply(throwable: Throwable): Observable<Resource> {
        return Observable.just(Resource.Error(throwable))
    }
}
