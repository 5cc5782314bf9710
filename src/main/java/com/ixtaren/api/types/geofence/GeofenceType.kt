/*
 * Geofence shapes, which Gson reads and writes as "Venue", "LatLng" or "Polygon".
 */
package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName

enum class GeofenceType {
    @SerializedName("Venue") VENUE,
    @SerializedName("LatLng") LATLNG,
    @SerializedName("Polygon") POLYGON
}
