// Stand-ins for the location SDK's public API (its own classes, not in the tree): log levels,
// confidence, location types, the notification handler and its notifications, the visit, the
// log entry, the error reporter interface and the two services it starts.
package com.ixtaren.pilgrim

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.legacy.content.WakefulBroadcastReceiver
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import sdk.pilgrim.internal.network.config.VisitUpdateResponse

enum class LogLevel { DEBUG, INFO, ERROR }

enum class Confidence { NONE, LOW, MEDIUM, HIGH }

enum class LocationType {
    HOME, WORK, VENUE, NONE, UNKNOWN;

    fun isHomeOrWork() = this == HOME || this == WORK
}

abstract class PilgrimNotificationHandler {
    open fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {}
    open fun handleBackfillVisit(context: Context, notification: PilgrimSdkBackfillNotification) {}
    open fun handleGeofenceEventNotification(context: Context, notification: PilgrimSdkGeofenceEventNotification) {}
}

class PilgrimSdkVisitNotification(val visit: Visit)
class PilgrimSdkBackfillNotification(val visit: Visit)
class PilgrimSdkGeofenceEventNotification(val geofenceEvents: List<GeofenceEvent>)

/** A stay at one place: arrival, optional departure, what was there and how sure that is. */
class Visit(
    private val venue: Venue?,
    private val type: LocationType,
    val arrival: Long,
    val confidence: Confidence,
    val location: FoursquareLocation?,
    var departure: Long = -1L,
    var pilgrimVisitId: String? = null
) {
    var stateProvider: String? = null
    @get:JvmName("getStopDetectionAlgorithm\$pilgrimsdk_library_release")
    @set:JvmName("setStopDetectionAlgorithm\$pilgrimsdk_library_release")
    internal var stopDetectionAlgorithm: StopDetectionAlgorithm? = null
    var wifi: String? = null
    var sentArrivalTrigger = false

    fun getVenue(): Venue? = venue
    fun getType(): LocationType = type
    fun hasDeparted(): Boolean = departure > 0

    /** The departure answer carries the id the API gave the visit, if it gave one. */
    fun updateVisitWithResponse(response: VisitUpdateResponse) {
        response.pilgrimVisitId?.let { pilgrimVisitId = it }
    }

    companion object {
        private var current: Visit? = null

        @JvmStatic
        fun getCurrentVisit(context: Context): Visit? = current

        @JvmStatic
        fun saveCurrentVisit(context: Context, visit: Visit?) {
            current = visit
        }
    }
}

/** Notes collected while one location or transition is processed. */
open class PilgrimLogEntry(val level: LogLevel = LogLevel.INFO) {
    val notes = ArrayList<String>()
    fun addNote(note: String) {
        notes.add(note)
    }
}

interface PilgrimErrorReporter {
    fun reportException(ex: Exception)
}

/** Takes location intents when the session is off; hands them to the receiver's job path. */
class PilgrimLocationClientFireService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { WakefulBroadcastReceiver.completeWakefulIntent(it) }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}

@Suppress("DEPRECATION")
fun Intent.startWakefulService(context: Context) {
    WakefulBroadcastReceiver.startWakefulService(context, this)
}

fun Boolean?.orFalse(): Boolean = this ?: false
