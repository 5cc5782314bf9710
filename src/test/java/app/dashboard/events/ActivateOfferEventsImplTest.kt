/*
 * Checks the bus's delivery order. Listeners given to setup come first, in their order, then
 * registered ones, and post and track both reach all of them.
 */
package app.dashboard.events

import org.junit.Assert.assertEquals
import org.junit.Test

class ActivateOfferEventsImplTest {

    /**
     * Appends "name:event" to a shared list, so one list records the order across all listeners.
     */
    private class Recorder(private val name: String, private val log: MutableList<String>) : EventListener {
        override fun onEvent(event: Event) {
            log += "$name:$event"
        }
    }

    @Test
    fun everyEventReachesEachListenerOnceInSetupOrder() {
        val log = mutableListOf<String>()
        val bus = ActivateOfferEventsImpl()
        val permissions = Recorder("permissions", log)
        bus.setup(Recorder("analytics", log), Recorder("braze", log))
        bus.register(permissions)
        // Registering the same listener twice must still give it only one copy of each event.
        bus.register(permissions)

        bus.post(PushEvent.Refresh)
        val screen = RetailerLinkEvent.Navigate(AppNavigator.Offers)
        bus.track(screen)

        assertEquals(
            listOf(
                "analytics:${PushEvent.Refresh}", "braze:${PushEvent.Refresh}", "permissions:${PushEvent.Refresh}",
                "analytics:$screen", "braze:$screen", "permissions:$screen"
            ),
            log
        )
    }
}
