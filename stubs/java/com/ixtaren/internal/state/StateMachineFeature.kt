// Stand-in for the location SDK's motion state machine: the providers' states are weighed into
// one, and a change from moving to stopped is an arrival, from stopped to moving a departure.
// Arrivals and departures go to the tree's VisitTracker, which asks the API for the place and tells
// the host; the visits it makes are stored.
package com.ixtaren.internal.state

import android.content.Context
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import app.geofence.VisitTracker
import app.geofence.db.VisitSettings
import app.motion.provider.MotionStateProvider
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.MotionStateProviderType
import com.ixtaren.internal.api.types.StateMachineConfig
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.state.MotionDetectionStateMachine.MotionState
import com.ixtaren.internal.state.MotionDetectionStateMachine.VisitTransition
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

class StateMachineFeature(private val context: Context, private val services: ComponentProvider) : MotionDetectionStateMachine {

    /** Provider weights; a provider the config does not name weighs 1. */
    internal var config = StateMachineConfig()

    private val states = HashMap<String, MotionState>()
    private var lastLocation: FoursquareLocation? = null

    var state = MotionState.UNKNOWN
        private set

    private fun typeOf(providerName: String) = when (providerName) {
        "WiFi" -> MotionStateProviderType.WIFI
        "ActivityMotionState" -> MotionStateProviderType.ACTIVITY_RECOGNITION
        else -> MotionStateProviderType.LOCATION
    }

    @Synchronized
    override fun updateState(provider: MotionStateProvider, location: FoursquareLocation?, logItem: PilgrimLogEntry,
                             needsEngineRestart: EngineController.RestartListener, motionState: MotionState): VisitTransition {
        val setting = config.providers.firstOrNull { it.type == typeOf(provider.name) }
        if (setting != null && !setting.enabled) return VisitTransition.NO_ACTION
        states[provider.name] = motionState
        if (location != null) lastLocation = location

        var moving = 0f
        var stopped = 0f
        for ((name, s) in states) {
            val weight = weightOf(name)
            if (s == MotionState.MOVING) moving += weight else if (s == MotionState.STOPPED) stopped += weight
        }
        val combined = when {
            moving > stopped -> MotionState.MOVING
            stopped > moving -> MotionState.STOPPED
            else -> state
        }
        val transition = when {
            state == MotionState.MOVING && combined == MotionState.STOPPED -> VisitTransition.ARRIVAL
            state == MotionState.STOPPED && combined == MotionState.MOVING -> VisitTransition.DEPARTURE
            else -> VisitTransition.NO_ACTION
        }
        state = combined
        when (transition) {
            VisitTransition.ARRIVAL -> arrive(logItem, needsEngineRestart)
            VisitTransition.DEPARTURE -> depart(logItem, provider.name)
            VisitTransition.NO_ACTION -> {}
        }
        return transition
    }

    private fun weightOf(providerName: String) = config.providers.firstOrNull { it.type == typeOf(providerName) }?.weight ?: 1f

    private fun table() = services.databaseProvider.getTable(VisitSettings::class.java)

    private val tracker by lazy { VisitTracker(context, services, (services as PilgrimComponents).visitsNotificationService) }

    private fun arrive(logItem: PilgrimLogEntry, needsEngineRestart: EngineController.RestartListener) {
        val location = lastLocation ?: return
        val visit = tracker.handleArrival(location, logItem, needsEngineRestart, StopDetectionAlgorithm.STATE_MACHINE) ?: return
        table().writableDatabase.execSQL("INSERT INTO visits (timestamp, departure, lat, lng, venue, type) VALUES (?, -1, ?, ?, ?, ?)",
            arrayOf<Any?>(visit.arrival, location.lat, location.lng, visit.getVenue()?.id, visit.getType().name))
        logItem.addNote("Arrival")
    }

    private fun depart(logItem: PilgrimLogEntry, providerName: String) {
        val visit = Visit.getCurrentVisit(context) ?: return
        if (!tracker.handleDeparture(visit, lastLocation ?: return, providerName, logItem)) return
        table().writableDatabase.execSQL("UPDATE visits SET departure = ? WHERE timestamp = ?", arrayOf<Any?>(visit.departure, visit.arrival))
        logItem.addNote("Departure")
    }
}
