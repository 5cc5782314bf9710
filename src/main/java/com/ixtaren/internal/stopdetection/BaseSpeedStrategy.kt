/*
 * Defines what a stop-detection strategy does: check a fix with validateLocation, feed it with
 * update along with a motion reading and wifi access points, then call prepare, after which a
 * three-way motion state is read.
 */
package com.ixtaren.internal.stopdetection

import android.content.Context
import android.net.wifi.ScanResult
import app.geofence.ComponentProvider
import app.geofence.SdkLifecycle
import f.k.a.log.ConfigStore
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.GoogleMotionReading

abstract class BaseSpeedStrategy {

    @Throws(Exception::class)
    abstract fun update(
        location: FoursquareLocation,
        motionReading: GoogleMotionReading?,
        wifiAccessPoints: List<ScanResult>,
        services: ComponentProvider
    )

    @Throws(Exception::class)
    abstract fun prepare(context: Context, logger: ConfigStore)
    abstract val name: String
    abstract fun validateLocation(location: FoursquareLocation, services: SdkLifecycle): LocationValidity

    /**
     * isMoving is true only for MOVING; UNKNOWN counts as not moving.
     */
    enum class MotionState {
        STOPPED, MOVING, UNKNOWN;

        val isMoving: Boolean
            get() = this == MOVING
    }
}
