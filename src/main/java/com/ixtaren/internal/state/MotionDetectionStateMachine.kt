/*
 * Defines the contract a state machine follows to turn a motion state into an arrival, a departure
 * or no action.
 */
package com.ixtaren.internal.state

import app.geofence.EngineController
import app.motion.provider.MotionStateProvider
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.PilgrimLogEntry

interface MotionDetectionStateMachine {

    /**
     * location may be null, as when an update comes only from activity recognition.
     */
    fun updateState(provider: MotionStateProvider, location: FoursquareLocation?, logItem: PilgrimLogEntry,
                    needsEngineRestart: EngineController.RestartListener, motionState: MotionState): VisitTransition

    enum class MotionState {
        UNKNOWN,
        MOVING,
        STOPPED
    }

    enum class VisitTransition {
        ARRIVAL,
        DEPARTURE,
        NO_ACTION
    }
}
