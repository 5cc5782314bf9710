/*
 * Receives Firebase Cloud Messaging callbacks and republishes each one, unchanged, as a PushEvent
 * on the ActivateOfferEvents bus.
 */
package com.obletix.ciapp.common.firebase

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.PushEvent
import com.obletix.ciapp.common.logger.QLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.context.KoinContextHandler

class RebatesFirebaseMessagingService() : FirebaseMessagingService() {
    /**
     * Resolved from Koin on the first callback, then reused for every later message and token.
     */
    private val eventBus by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ActivateOfferEvents>() }

    override fun onMessageReceived(message: RemoteMessage) {
        QLog.logVerbose("Firebase", false)
        eventBus.post(PushEvent.RemoteMessage(message))
    }

    override fun onNewToken(token: String) {
        QLog.logVerbose("Firebase", false)
        eventBus.post(PushEvent.Token(token))
    }
}
