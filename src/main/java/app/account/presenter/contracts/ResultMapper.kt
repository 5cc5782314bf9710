/*
 * Maps any item to an Observable that emits Unit once, for flattening operators.
 */
package app.account.presenter.contracts

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ResultMapper : Function<Any, Observable<Unit>> {
    @Throws(Exception::class)
    override fun apply(t: Any): Observable<Unit> {
        return Observable.just(Unit)
    }
}
