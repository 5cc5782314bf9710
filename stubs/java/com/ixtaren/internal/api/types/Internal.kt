// Stand-ins for the location SDK's internal types that the tree uses but does not hold:
// wakeup sources, location authorization, motion readings, the forced-fail exception,
// provider config, the encryption engine and the visit notifier.
package com.ixtaren.internal.api.types

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.DetectedActivity

enum class BackgroundWakeupSource { FUSED_CONTINUOUS, PERIODIC_JOB_ONE_OFF, ACTIVITY_TRANSITION, WIFI }

enum class LocationAuthorization { AUTHORIZED, FOREGROUND_ONLY, NOT_AUTHORIZED }

/** The last detected activity, with when it was seen. */
data class GoogleMotionReading(val timestamp: Long, val motionType: MotionType) {
    enum class MotionType {
        STILL, WALKING, RUNNING, CYCLING, DRIVING, UNKNOWN;

        companion object {
            @JvmStatic
            fun fromActivityType(activityType: Int): MotionType = when (activityType) {
                DetectedActivity.STILL -> STILL
                DetectedActivity.WALKING, DetectedActivity.ON_FOOT -> WALKING
                DetectedActivity.RUNNING -> RUNNING
                DetectedActivity.ON_BICYCLE -> CYCLING
                DetectedActivity.IN_VEHICLE -> DRIVING
                else -> UNKNOWN
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(timestamp: Long, activityType: Int) = GoogleMotionReading(timestamp, MotionType.fromActivityType(activityType))
    }
}

enum class MotionStateProviderType { LOCATION, WIFI, ACTIVITY_RECOGNITION }

data class MotionStateProviderConfig(@JvmField val delayMillis: Long, @JvmField val staleAfterMillis: Long) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(delayMillis)
        parcel.writeLong(staleAfterMillis)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MotionStateProviderConfig> {
            override fun createFromParcel(source: Parcel) = MotionStateProviderConfig(source.readLong(), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<MotionStateProviderConfig>(size)
        }
    }
}
