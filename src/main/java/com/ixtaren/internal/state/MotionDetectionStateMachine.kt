package com.ixtaren.internal.state

internal interface MotionDetectionStateMachine {
    /**
     * ActivityMotionStateProvider only ever delivers MOVING or STOPPED, never UNKNOWN.
     */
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
