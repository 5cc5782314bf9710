/*
 * Discards the Unit input and returns an already completed Completable, with no side effect.
 */
package app.result

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

object UnitCompleteMapper : Function<Unit, Completable> {
    override fun apply(unit: Unit): Completable {
        return Completable.complete()
    }
}
