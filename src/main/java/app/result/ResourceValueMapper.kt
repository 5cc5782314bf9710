/*
 * Extracts the failure cause. Error emits its throwable as an ordinary item, while Success and
 * Loading both give an empty stream.
 */
package app.result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ResourceValueMapper : Function<Resource, Observable<*>> {
    override fun apply(value: Resource): Observable<*> {
        return when (value) {
            is Resource.Error -> Observable.just(value.throwable)
            else -> Observable.empty<Any>()
        }
    }
}
