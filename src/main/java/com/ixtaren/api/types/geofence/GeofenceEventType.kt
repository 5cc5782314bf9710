/*
 * Lists the kinds of geofence transitions. Gson uses the SerializedName strings.
 */
package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

enum class GeofenceEventType {
    @SerializedName("entrance") ENTRANCE,
    @SerializedName("dwell") DWELL,
    @SerializedName("venueConfirmed") VENUE_CONFIRMED,
    @SerializedName("exit") EXIT,
    @SerializedName("presence") PRESENCE;

    companion object {
        @JvmStatic
        fun fromString(name: String): GeofenceEventType? {
            // Matches Kotlin constant names, not JSON strings: "EXIT" works, but "exit" returns
            // null.
            try {
                return valueOf(name)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
