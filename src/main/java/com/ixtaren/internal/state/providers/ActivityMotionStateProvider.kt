/*
 * Turns Google activity-transition results into debounced MOVING or STOPPED updates for a
 * MotionDetectionStateMachine. Each result records ENTER transitions as trail points on a separate
 * thread and stores the current activity as the shared motion reading. It then maps the last ENTER
 * event to a MovingState and writes that state's ordinal to preferences. A MotionStateUpdateThread
 * sleeps for the debounce window and delivers the state only if the preference value and
 * latestUpdateThread still point at it. setStateMachine must be called first; until then
 * handleTransition does nothing.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import android.os.SystemClock
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.state.MotionDetectionStateMachine
import com.ixtaren.internal.state.StateMachineFeature
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import f.k.a.model.TransitionActivityTrailPoint
import app.motion.provider.ActivityTransitionCallback
import app.motion.provider.ActivityUpdateTask
import app.motion.provider.MotionStateProvider
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.PreferenceStore
import java.util.concurrent.TimeUnit

internal class ActivityMotionStateProvider(
    @JvmField val services: ComponentProvider,
    private val sdkPreferences: PreferenceStore
) : MotionStateProvider,
    ActivityTransitionCallback {

    /**
     * This stays null until setStateMachine is called, and while it is null every transition is
     * ignored.
     */
    private var stateMachine: MotionDetectionStateMachine? = null
    /**
     * A 60-second debounce is set here and passed to each update thread.
     */
    private var debounceMillis = TimeUnit.SECONDS.toMillis(60L)

    /**
     * This is volatile so that a sleeping update thread sees a newer thread reference that the
     * receiving thread wrote.
     */
    @Volatile
    private var latestUpdateThread: Thread? = null

    override fun setStateMachine(stateMachine: MotionDetectionStateMachine) {
        this.stateMachine = stateMachine
    }

    override fun getName(): String = "ActivityMotionState"

    override fun handleTransition(
        context: Context,
        activityTransitionResult: ActivityTransitionResult,
        activityRecognitionResult: ActivityRecognitionResult?,
        needsEngineRestart: EngineController.RestartListener,
        logItem: PilgrimLogEntry
    ) {
        if (stateMachine == null) {
            return
        }

        val transitionEvents = activityTransitionResult.transitionEvents

        // Only ENTER events become trail points. EXIT events are skipped.
        val transitionActivityPoints = transitionEvents.filter { it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER }
            .map {
                val activityName = GoogleMotionReading.MotionType.fromActivityType(it.activityType).name
                // This converts boot-relative event time to wall-clock time. For example, with
                // elapsedRealtime at 100,000 ms and an event at 40,000,000,000 ns (40,000 ms), the
                // delta is 60,000 ms, so the point is stamped one minute before now.
                val madeAtDelta = SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(it.elapsedRealTimeNanos)
                val transitionTime = System.currentTimeMillis() - madeAtDelta
                TransitionActivityTrailPoint(transitionTime, activityName)
            }

        if (transitionActivityPoints.isNotEmpty()) {
            // trail points are handed off on their own thread
            val thread = Thread(ActivityUpdateTask(this, transitionActivityPoints))
            thread.start()
        }

        // When a recognition result exists, its first probable activity takes priority over the
        // transition events.
        val currentTransition = activityRecognitionResult?.let { it.probableActivities[0] }

        val currentState = if (currentTransition == null) {
            // Without a recognition result, the ENTER event with the latest elapsed time gives the
            // current activity.
            transitionEvents.sortedBy { it.elapsedRealTimeNanos }.lastOrNull { it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER }?.activityType
        } else {
            currentTransition.type
        }

        if (currentState == null) {
            services.configStore.log(LogLevel.DEBUG, "couldn't detect the current state, unknown activity fire")
            return
        }

        val googleMotionReading = GoogleMotionReading.create(System.currentTimeMillis(), currentState)
        // The reading is kept on the sync queue, where history rows read their motion reading when
        // they are stored.
        services.syncQueue.let { it.motionReading = googleMotionReading }
        FsLog.logError("ReceiverPilgrimActivityRecognitionFire", "Detected current activity ${currentTransition}")

        // This takes the last ENTER in the list's order, not in time order, and it alone decides
        // the moving or stopped state.
        val lastEnter = transitionEvents.lastOrNull { it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER }

        val motionState = when (lastEnter?.activityType) {
            null -> null
            // TILTING and UNKNOWN schedule nothing, STILL means Stopped, and any other activity,
            // such as walking, means Moving.
            DetectedActivity.TILTING, DetectedActivity.UNKNOWN -> null
            DetectedActivity.STILL -> MovingState.Stopped
            else -> MovingState.Moving
        }

        if (motionState == null) {
            services.configStore.log(LogLevel.DEBUG, "couldn't detect the current state, unknown activity fire")
            return
        } else {
            val preferences = sdkPreferences.preferences
            // The stored ordinal and latestUpdateThread mark the latest request. A thread that wakes
            // to a different value, or that a later request replaced, drops its update, so only the
            // last state in the debounce window reaches the state machine.
            preferences.edit().putInt("MOTION_STATE_PROVIDER_PREVIOUS_STATE", motionState.ordinal).apply()
            // The thread is registered as latest before it starts, so an older sleeping thread
            // sees that it was replaced.
            val updateThread = MotionStateUpdateThread(this, motionState, logItem, needsEngineRestart, debounceMillis)
            latestUpdateThread = updateThread
            updateThread.start()
        }
    }

    override fun clear() {
    }

    /**
     * Delivers one debounced state change after a delay and is dropped if a newer request replaced
     * it.
     */
    class MotionStateUpdateThread(
        private val provider: ActivityMotionStateProvider,
        private val newState: MovingState,
        private val logItem: PilgrimLogEntry,
        private val needsEngineRestart: EngineController.RestartListener,
        private val delayMillis: Long
    ) : Thread() {
        override fun run() {
            val motionState: MotionDetectionStateMachine.MotionState
            val stateMachine: MotionDetectionStateMachine
            try {
                sleep(delayMillis)
                // A value of -1 means nothing is stored. The stored ordinal indexes
                // MovingState.values(), so reordering that enum would change how earlier stored
                // values are read.
                val updatedState = provider.sdkPreferences.preferences.getInt("MOTION_STATE_PROVIDER_PREVIOUS_STATE", -1).takeIf { it != -1 }?.let { MovingState.values()[it] }
                if (updatedState != newState || provider.latestUpdateThread !== this) {
                    // the state changed while waiting
                    return
                }

                motionState = if (newState == MovingState.Moving) {
                    MotionDetectionStateMachine.MotionState.MOVING
                } else {
                    MotionDetectionStateMachine.MotionState.STOPPED
                }

                // If no state machine is set when the delay ends, the update is dropped.
                stateMachine = provider.stateMachine ?: return
            } catch (t: Exception) {
                return
            }

            val feature = stateMachine as StateMachineFeature
            try {
                // The update passes no location, and the returned transition is discarded, as are
                // any exceptions it throws.
                feature.updateState(provider, null, logItem, needsEngineRestart, motionState)
            } catch (t: Exception) {
                // ignored
            }
        }
    }

    enum class MovingState {
        Moving,
        Stopped
    }
}
