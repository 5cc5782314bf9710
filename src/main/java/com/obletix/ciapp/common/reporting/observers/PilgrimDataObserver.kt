/*
 * Sets up the Pilgrim SDK when this observer is constructed, then keeps the SDK's user info in
 * line with the signed-in account. The init block builds the SDK with client credentials from
 * ConfigReader and turns on SDK debug logging when QLog allows it. When the debug config flag is
 * set, it also installs NotificationHandler and live console events. After PilgrimSdk.with
 * succeeds, init applies the first emitted account once and starts the SDK if the
 * LocationProviderContract gate reads true; an exception at any of those steps is logged, not
 * thrown. After that, onEvent sets, clears or starts in response to login, registration,
 * verify-retry and push-enabled events.
 */
package com.obletix.ciapp.common.reporting.observers

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import app.ui.text.Value
import app.main.core.common.asBoolean
import app.config.keys.ConfigReader
import app.config.keys.ConfigKey.DebugKey as DebugKeys
import app.config.keys.ConfigKey.PilgrimKey as PilgrimKeys
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import location.LocationProviderContract
import app.account.repository.AccountRepository2

import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkBackfillNotification
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import com.ixtaren.pilgrim.Visit

import org.koin.core.context.KoinContextHandler

import androidx.core.app.NotificationCompat
import io.reactivex.rxjava3.schedulers.Schedulers

import app.ui.text.resolveColor

class PilgrimDataObserver(
    private val application: Application
) : EventListener {

    /**
     * Looked up from the Koin container on first use, with no locking; the init block is its first
     * reader.
     */
    private val settings: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }
    /**
     * Read through asBoolean both at construction and on PushEvent.Enabled to decide whether
     * PilgrimSdk.start runs.
     */
    private val featureGate: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<LocationProviderContract>()
    }

    /**
     * Turns each visit and backfill visit the SDK reports into a local notification, and is
     * installed only when the debug flag is true. Posting uses the context given to the
     * constructor, not the one passed to the callbacks.
     */
    class NotificationHandler(private val context: Context) : PilgrimNotificationHandler() {

        override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {
            showVisitNotification(notification.visit)
        }

        override fun handleBackfillVisit(
            context: Context,
            notification: PilgrimSdkBackfillNotification
        ) {
            showVisitNotification(notification.visit)
        }

        /**
         * Per-instance counter, so successive visits post under ids 9000, 9001 and so on, and each
         * one stays as a separate notification instead of replacing the last.
         */
        private var notificationId: Int = 9000

        fun showVisitNotification(visit: Visit) {
            // Let's show some info about the visit
            var title = ""
            // Title and text are built by appending. For example, a departed visit at venue "Cafe"
            // with type X and confidence HIGH gives the title "Pilgrim visit: Cafe (X) " and the
            // text " Exit from Cafe Confidence: HIGH".
            var text = if (visit.hasDeparted()) {
                " Exit from "
            } else {
                " Arrive at "
            }
            // A null venue still produces a notification, with placeholder wording in both
            // strings.
            val venue = visit.getVenue()
            if (venue != null) {
                title += "Pilgrim visit: ${venue.name} "
                text += "${venue.name} "
            } else {
                title += "Pilgrim visit: Venue not found"
                text += "unknown "
            }

            title += "(${visit.getType()}) "

            val confidence = visit.confidence
            text += "Confidence: " + confidence.name

            QLog.logVerbose(CATEGORY) { "$title $text" }

            // Post-increment: this notification takes the current value and the next one gets that
            // value plus one.
            val conversationId = notificationId++
            val contentTitle = title
            val contentText = text
            val color = Value.ResValue(R.color.color0098FF)

            // display debug notifications

            NotificationManagerCompat.from(context).apply {

                // Notification channels exist only from API 26. Creating a channel whose id
                // already exists does not duplicate it, and on older versions the builder's
                // channel id is ignored.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val channel =
                        NotificationChannel("debug_pilgrim", "Pilgrim", NotificationManager.IMPORTANCE_DEFAULT)
                            .apply {
                                description = "Debug channel to test pilgrim"
                            }
                    createNotificationChannel(channel)
                }
                val notifyBuilderVisit = NotificationCompat.Builder(context, "debug_pilgrim")
                    .apply {
                        // Tapping opens MainActivity with this data URI. Every call uses the same
                        // request code with FLAG_CANCEL_CURRENT, so each new PendingIntent
                        // replaces the previous one.
                        val mainIntent = Intent(context, MainActivity::class.java).apply {
                            data = Uri.parse("exampleapp://offers")
                        }
                        setContentIntent(PendingIntent.getActivity(
                            context,
                            9000,
                            mainIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        ))
                    }
                    .apply {
                        setSmallIcon(R.drawable.ic_coupons_full_logo)
                        setColor(color.resolveColor(context))
                    }
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(contentText)
                            .setBigContentTitle(contentTitle)
                    )
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                notify(conversationId, notifyBuilderVisit.build())
            }
        }
    }

    init {

        // Both credentials are cast directly, so a missing or non-String value throws here, before
        // the try block below.
        val pilgrimBuilder = PilgrimSdk.Builder(application)
            .consumer(
                settings.read(PilgrimKeys.PilgrimClientIdKey) as String,
                settings.read(PilgrimKeys.PilgrimClientSecretKey) as String
            )

        // SDK debug logging follows the app logger's DEBUG level, independently of the debug flag
        // read next.
        if (QLog.isLoggable(Log.DEBUG)) {
            pilgrimBuilder.logLevel(LogLevel.DEBUG)
        }

        // Controls both the visit notifications and the live console events; when it is false, the
        // SDK runs with neither.
        val debug = settings.read(DebugKeys.PilgrimDebugKey) as Boolean

        if (debug) {
            pilgrimBuilder
                .notificationHandler(
                    NotificationHandler(
                        application
                    )
                )
                .enableLiveConsoleEvents()
        }

        // SDK setup, the first account push and the start all sit in one try, so a failure at any
        // step skips the steps after it.
        try {
            // Runs first so that getInstallId, the get() inside updateUserAccount and start all
            // act on the configured SDK.
            PilgrimSdk.with(pilgrimBuilder)

            if (debug) QLog.logVerbose(CATEGORY) { "Install Id: ${PilgrimSdk.getInstallId()}" }

            val dataSource by lazy(LazyThreadSafetyMode.NONE) {
                KoinContextHandler.get().get<AccountRepository2>()
            }

            // Applies only the first emitted account, subscribed on an IO thread; later account
            // changes reach the SDK through onEvent.
            dataSource.getUserAccountStream()
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe(
                    {
                        // Unwraps the emitted item; if its value is null, the SDK's user info is
                        // cleared.
                        updateUserAccount(it.value)
                    }
                )

            // Start is gated here and again on PushEvent.Enabled, so a gate that turns true later
            // takes effect at that event.
            if (featureGate.asBoolean()) {
                PilgrimSdk.start(application)
            }
        } catch (e: Exception) {
            QLog.logError(CATEGORY, e) { "Pilgrim initialization failed: That SHOULDN'T happen other than during unit testing" }
        }
    }

    /**
     * Login and registration set the user id from the event's account, and VerifyRetry clears it.
     * PushEvent.Enabled starts the SDK if the gate allows it; all other events are ignored.
     */
    override fun onEvent(event: Event) {
        when (event) {
            is FlowEvent.LoginCompleted -> updateUserAccount(event.userAccount)
            is FlowEvent.RegisterCompleted -> updateUserAccount(event.userAccount)
            is FlowEvent.VerifyRetry -> updateUserAccount(null)
            is PushEvent.Enabled -> {
                if (featureGate.asBoolean()) {
                    QLog.logVerbose(CATEGORY) { "Starting PilgrimSdk" }
                    PilgrimSdk.start(application)
                }
            }
        }
    }

    /**
     * Sends a PilgrimUserInfo that carries only the account id, or null when there is no account;
     * every call passes true as the second argument.
     */
    fun updateUserAccount(userAccount: UserAccountModel?) {
        PilgrimSdk.get().setUserInfo(
            userAccount?.let {
                PilgrimUserInfo().apply { userId = it.id }
            },
            true
        )
    }

    private companion object {
        private const val CATEGORY = "Pilgrim"
    }
}
