package app.migration

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

/**
 * Перетворює [Unit] у вже завершений [Completable].
 */
object EmptyResultMapper : Function<Unit, Completable>
{
    /**
     * Drops the value, so each Success from TaskStateMapper becomes an immediate completion.
     */
    override fun apply(value: Unit) =
            Completable.complete()
}
