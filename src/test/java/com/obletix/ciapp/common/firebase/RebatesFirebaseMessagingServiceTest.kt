/*
 * Starts RebatesFirebaseMessagingService through Robolectric and checks that a received message
 * and a new token become PushEvents. These events are posted on the ActivateOfferEvents bus from
 * the application's Koin graph. A listener registered before the service starts records them in
 * arrival order.
 */
package com.obletix.ciapp.common.firebase

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.PushEvent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RebatesFirebaseMessagingServiceTest {

    @Test
    fun aDeliveredMessageAndANewTokenReachTheAppsEventListeners() {
        val received = ArrayList<PushEvent>()
        KoinContextHandler.get().get<ActivateOfferEvents>().register(object : EventListener {
            override fun onEvent(event: Event) {
                // Other events on the shared bus are ignored, so indexes 0 and 1 below are the
                // message and the token.
                if (event is PushEvent.RemoteMessage || event is PushEvent.Token) received.add(event as PushEvent)
            }
        })
        val service = Robolectric.setupService(RebatesFirebaseMessagingService::class.java)

        service.onMessageReceived(RemoteMessage.Builder("sender-1").setMessageId("m-1").addData("offer", "o-7").build())
        service.onNewToken("token-1")

        val message = (received[0] as PushEvent.RemoteMessage).message
        assertEquals(listOf("m-1", "o-7"), listOf(message.messageId, message.data["offer"]))
        assertEquals(PushEvent.Token("token-1"), received[1])
    }
}
