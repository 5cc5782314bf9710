package app.result

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

/**
 * Ignores its input and always completes.
 */
object CompleteMapper : Function<Any, Completable> {
    override fun apply(any: Any): Completable {
        return Completable.complete()
    }
}
