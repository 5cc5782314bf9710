package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName as c

/**
 * Parcels store constant names, which differ from the serialized values, e.g. LATLNG versus
 * "LatLng".
 */
enum class GeofenceType {
    @c("Venue") VENUE,
    @c("LatLng") LATLNG,
    @c("Polygon") POLYGON
}
