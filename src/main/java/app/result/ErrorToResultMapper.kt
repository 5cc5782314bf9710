/*
 * Wraps any throwable as one Resource.Error emission, the same behavior as
 * ErrorToObservableMapper.
 */
package app.result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ErrorToResultMapper : Function<Throwable, Observable<Resource>> {
    override fun apply(throwable: Throwable): Observable<Resource> {
        return Observable.just(Resource.Error(throwable))
    }
}
