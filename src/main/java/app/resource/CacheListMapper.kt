/*
 * Converts an optional list of cached database entities into an optional list of their items,
 * keeping absence as absence.
 */
package app.resource

import realm.query.RealmEntity
import app.resource.state.Optional
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.functions.Function

object CacheListMapper : Function<Optional<List<RealmEntity<*>>>, Optional<List<*>>> {

    override fun apply(it: Optional<List<RealmEntity<*>>>): Optional<List<*>> =
        when (it) {
            is Optional.Absent -> Optional.Absent()
            is Optional.Present -> {
                // Any failure while unwrapping an entity is logged and turns the whole result
                // absent, so one bad entity discards the list rather than breaking the stream.
                try {
                    Optional.Present(it.value.map { entity -> entity.getItem() })
                } catch (t: Throwable) {
                    QLog.logError("Cache", t) { "Failed to map cached database models" }
                    Optional.Absent()
                }
            }
        }
}
