// Stand-in for the location SDK's Geofence type (its own class, not in the tree).
package com.ixtaren.api.types.geofence

import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.area.Boundary

data class Geofence(
    val id: String,
    val name: String? = null,
    val venueId: String? = null,
    val categoryIds: List<String>? = null,
    val chainIds: List<String>? = null,
    val partnerVenueId: String? = null,
    val boundary: Boundary? = null,
    val dwellTime: Long = 0,
    val venue: Venue? = null,
    val type: GeofenceType = GeofenceType.LATLNG,
    val properties: Map<String, String> = mapOf()
)
