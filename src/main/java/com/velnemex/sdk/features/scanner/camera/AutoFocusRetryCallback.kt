package com.velnemex.sdk.features.scanner.camera

import android.hardware.Camera

/**
 * Schedules the next auto focus once the current one has finished.
 */
class AutoFocusRetryCallback(private val runnable: ScheduleAutoFocusRunnable) : Camera.AutoFocusCallback {

    /**
     * Reschedules whether or not focusing succeeded, so focusing repeats for as long as a camera
     * is present.
     */
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        runnable.source.scheduleAutoFocus()
    }
}
