package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName as c
import kotlin.jvm.JvmStatic

enum class GeofenceEventType {
    @c("entrance") ENTRANCE,
    @c("dwell") DWELL,
    @c("venueConfirmed") VENUE_CONFIRMED,
    @c("exit") EXIT,
    @c("presence") PRESENCE;

    companion object {
        @JvmStatic
        fun fromString(level: String): GeofenceEventType? {
            try {
                return valueOf(level)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
