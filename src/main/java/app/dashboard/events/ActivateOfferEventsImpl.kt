package app.dashboard.events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted event to the listeners in the order they were set up.
 */
class ActivateOfferEventsImpl : ActivateOfferEvents {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    override fun setup(vararg listeners: EventListener) {
        this.listeners.addAll(listeners)
    }

    override fun register(listener: EventListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun post(event: Event) {
        listeners.forEach { it.onEvent(event) }
    }
}
