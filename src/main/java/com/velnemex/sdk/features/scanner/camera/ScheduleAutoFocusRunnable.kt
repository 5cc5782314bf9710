/*
 * Starts one auto focus whose callback schedules the next; a RuntimeException schedules a retry,
 * and a null camera ends the cycle.
 */
package com.velnemex.sdk.features.scanner.camera

class ScheduleAutoFocusRunnable(val source: CameraSource) : Runnable{

    override fun run() {
        try {
            source.camera?.autoFocus(AutoFocusRetryCallback(this))
        } catch (e: RuntimeException) {
            // Try again on failure
            source.scheduleAutoFocus()
        }

    }
}
