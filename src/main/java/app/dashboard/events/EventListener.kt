package app.dashboard.events

/**
 * Receives every event posted on the bus it is set up with.
 */
interface EventListener {
    fun onEvent(event: Event)
}
