/*
 * Adapts a lambda that returns a Completable to an Rx Function, returning its Completable cast to
 * R.
 */
package app.result

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

class FunctionMapper<T : Any, R : Any>(private val transform: (T) -> Completable) : Function<T, R> {
    override fun apply(it: T): R {
        @Suppress("UNCHECKED_CAST")
        return transform(it) as R
    }
}
