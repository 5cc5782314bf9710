// Stand-ins for the location SDK's geofence areas (its own classes, not in the tree):
// Boundary with its circular and polygon forms, and GeofenceRegion, the area geofences were fetched for.
package com.ixtaren.api.types.geofence.area

import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(BoundaryJson::class)
sealed class Boundary : Parcelable {
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Boundary> {
            override fun createFromParcel(source: Parcel): Boundary = if (source.readInt() == 0) {
                CircularBoundary(LatLng(source.readDouble(), source.readDouble()), source.readDouble())
            } else {
                PolygonBoundary((0 until source.readInt()).map { LatLng(source.readDouble(), source.readDouble()) })
            }
            override fun newArray(size: Int) = arrayOfNulls<Boundary>(size)
        }
    }
}

data class CircularBoundary(val center: LatLng, val radius: Double) : Boundary() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(0)
        parcel.writeDouble(center.latitude)
        parcel.writeDouble(center.longitude)
        parcel.writeDouble(radius)
    }
}

data class PolygonBoundary(val points: List<LatLng>) : Boundary() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeInt(points.size)
        points.forEach { parcel.writeDouble(it.latitude); parcel.writeDouble(it.longitude) }
    }
}

/** Stores a boundary as {"center", "radius"} or {"points"}. */
class BoundaryJson : JsonSerializer<Boundary>, JsonDeserializer<Boundary> {
    private fun point(p: LatLng) = JsonObject().apply { addProperty("lat", p.latitude); addProperty("lng", p.longitude) }
    private fun latLng(e: JsonElement) = e.asJsonObject.let { LatLng(it["lat"].asDouble, it["lng"].asDouble) }

    override fun serialize(src: Boundary, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            when (src) {
                is CircularBoundary -> { add("center", point(src.center)); addProperty("radius", src.radius) }
                is PolygonBoundary -> add("points", JsonArray().apply { src.points.forEach { add(point(it)) } })
            }
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Boundary {
        val o = json.asJsonObject
        return if (o.has("points")) PolygonBoundary(o["points"].asJsonArray.map { latLng(it) })
        else CircularBoundary(latLng(o["center"]), o["radius"].asDouble)
    }
}

data class GeofenceRegion(val lat: Double, val lng: Double, val radius: Double)
