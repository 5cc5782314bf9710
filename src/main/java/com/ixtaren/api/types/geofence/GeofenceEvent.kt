/*
 * Holds one geofence transition together with the position, accuracy and time of the location fix
 * that caused it, and passes it between Android components as a Parcel. Gson maps the
 * SerializedName fields, but it skips boundary, venue and properties because they are marked
 * Transient. writeToParcel still writes those three fields, so they survive parcelling. Creator
 * reads the values back in the same order writeToParcel writes them, so any change to one must be
 * made in the other. fromGeofenceAndLocation builds an event from a Geofence's identity fields and
 * a location's coordinates.
 */
package com.ixtaren.api.types.geofence

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.UserStateList
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.area.Boundary
import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.jvm.Transient

@SuppressLint("ParcelCreator")
data class GeofenceEvent(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String? = null,
        @Transient var boundary: Boundary? = null,
        @SerializedName("type") val geofenceType: GeofenceType? = null,
        @SerializedName("venueId") val venueId: String? = null,
        @Transient var venue: Venue? = null,
        @SerializedName("eventType") val geofenceEventType: GeofenceEventType,
        @SerializedName("partnerVenueId") val partnerVenueId: String? = null,
        val userStates: UserStateList? = null,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        @SerializedName("hacc") val hacc: Double,
        @SerializedName("timestamp") val timestamp: Long,
        @Transient val properties: Map<String, String>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(boundary, flags)
        // Each nullable non-string value is preceded by a 1/0 flag so the reader knows whether a
        // payload follows. Enums are stored by name and restored with valueOf, so renaming a
        // constant makes older parcels unreadable.
        if (geofenceType != null) {
            parcel.writeInt(1)
            parcel.writeString(geofenceType.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(venueId)
        // Venue writes itself inline rather than through writeParcelable, so no class name is
        // written and the reader must call Venue.CREATOR directly.
        if (venue != null) {
            parcel.writeInt(1)
            venue?.writeToParcel(parcel, 0)
        } else{
            parcel.writeInt(0)
        }
        parcel.writeString(geofenceEventType.name)
        parcel.writeString(partnerVenueId)
        if (userStates != null) {
            parcel.writeInt(1)
            userStates.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeDouble(hacc)
        parcel.writeLong(timestamp)
        // Properties are written as the entry count followed by key/value pairs, in the map's own
        // iteration order.
        parcel.writeInt(properties.size)
        for (p in properties) {
            parcel.writeString(p.key)
            parcel.writeString(p.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GeofenceEvent> {
        override fun createFromParcel(source: Parcel): GeofenceEvent {
            return GeofenceEvent(
                    source.readString()!!,
                    source.readString(),
                    source.readParcelable<Boundary>(GeofenceEvent::class.java.classLoader),
                    if(source.readInt() == 0) null else GeofenceType.valueOf(source.readString()!!),
                    source.readString(),
                    if(source.readInt() == 0) null else Venue.CREATOR.createFromParcel(source),
                    GeofenceEventType.valueOf(source.readString()!!),
                    source.readString(),
                    if(source.readInt() == 0) null else UserStateList.CREATOR.createFromParcel(source),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readLong(),
                    run {
                        // entry count followed by key/value pairs
                        var count = source.readInt()
                        // The count is used as the initial capacity. LinkedHashMap keeps the pairs
                        // in the order they were written. A count of 0 skips the loop and yields
                        // an empty map.
                        val map = LinkedHashMap<String, String>(count)
                        while (count != 0) {
                            map.put(source.readString()!!, source.readString()!!)
                            count--
                        }
                        map
                    }
            )
        }

        override fun newArray(size: Int): Array<GeofenceEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GeofenceEvent> = Creator()

        @JvmStatic
        fun fromGeofenceAndLocation(geofenceEventType: GeofenceEventType, geofence: Geofence, foursquareLocation: FoursquareLocation, userStates: UserStateList?): GeofenceEvent {
            return GeofenceEvent(
                    geofence.id,
                    geofence.name,
                    geofence.boundary,
                    geofence.type,
                    geofence.venueId,
                    geofence.venue,
                    geofenceEventType,
                    geofence.partnerVenueId,
                    userStates,
                    foursquareLocation.lat,
                    foursquareLocation.lng,
                    foursquareLocation.accuracy,
                    foursquareLocation.time,
                    geofence.properties
            )
        }
    }
}
