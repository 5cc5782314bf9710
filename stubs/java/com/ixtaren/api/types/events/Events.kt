// Stand-ins for the location SDK's event types (its own classes, not in the tree): an event
// with its level and the exceptions it carries.
package com.ixtaren.api.types.events

import com.ixtaren.pilgrim.PilgrimEventManager

enum class EventLevel { DEBUG, INFO, ERROR }

class PilgrimException(val type: String, val message: String?, val stack: List<Any>)

data class PilgrimEvent(
    val timestamp: Long,
    val level: EventLevel,
    val message: String?,
    val exceptions: List<PilgrimException>
) {
    class Builder {
        private var timestamp = 0L
        private var level = EventLevel.INFO
        private var message: String? = null
        private var exceptions: List<PilgrimException> = emptyList()

        fun timestamp(timestamp: Long) = apply { this.timestamp = timestamp }
        fun level(level: EventLevel) = apply { this.level = level }
        fun message(message: String?) = apply { this.message = message }
        fun pilgrimExceptions(exceptions: List<PilgrimException>) = apply { this.exceptions = exceptions }
        fun build() = PilgrimEvent(timestamp, level, message, exceptions)

        fun reportException(t: Exception, manager: PilgrimEventManager) =
            manager.report(pilgrimExceptions(PilgrimEventManager.extractExceptions(t)).build())
    }
}
