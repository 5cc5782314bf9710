package app.dashboard.events

/**
 * The app's event bus: analytics, error reports and system callbacks are posted here and handed
 * to every listener given to [setup].
 */
interface ActivateOfferEvents {
    fun setup(vararg listeners: EventListener)
    fun register(listener: EventListener)
    fun post(event: Event)
    fun track(event: Event) = post(event)
    fun report(event: Event) = post(event)
}
