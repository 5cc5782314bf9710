/*
 * Lifecycle and system callbacks are posted through ActivateOfferEvents and reach each listener in
 * turn, and listeners tell them apart by type. Callbacks without data are single objects.
 * Callbacks with data are data classes, which compare equal when every field does.
 */
package app.dashboard.events

import android.app.Activity

/**
 * Application lifecycle and system callbacks, posted on the bus.
 */
sealed class PushEvent : Event() {
    object OnApplicationCreated : PushEvent()
    object OnApplicationStarted : PushEvent()
    object OnApplicationResumed : PushEvent()
    object OnApplicationPaused : PushEvent()
    object OnApplicationStopped : PushEvent()
    object AppStartupStarted : PushEvent()
    object AppStartupEnded : PushEvent()
    object AppActivated : PushEvent()
    object Enabled : PushEvent()
    object Refresh : PushEvent()
    object FacebookLogin : PushEvent()
    object TrackingStopped : PushEvent()
    object Ignored : PushEvent()
    /**
     * Holds the token string only; two Token events with the same string are equal.
     */
    data class Token(val token: String) : PushEvent()
    data class RemoteMessage(val message: com.google.firebase.messaging.RemoteMessage) : PushEvent()
    /**
     * Has the fields of Activity.onRequestPermissionsResult plus the activity, with lists in place
     * of arrays.
     */
    data class PermissionResult(
        val activity: Activity,
        val requestCode: Int,
        val permissions: List<String>,
        val grantResults: List<Int>
    ) : PushEvent()
}
