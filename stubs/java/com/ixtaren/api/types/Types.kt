// Stand-ins for the location SDK's API types that the tree uses but does not hold:
// FoursquareType, LatLng, Venue, UserStateList, LocationPriority, StopRegion.
package com.ixtaren.api.types

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.LocationRequest

interface FoursquareType

data class LatLng(val latitude: Double, val longitude: Double)

data class Venue(
    val id: String?,
    val name: String?,
    val categories: List<Category> = emptyList(),
    val venueChains: List<Chain> = emptyList(),
    val hierarchy: List<Venue> = emptyList()
) : Parcelable {
    data class Category(val id: String)
    data class Chain(val id: String)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeStringList(categories.map { it.id })
        parcel.writeStringList(venueChains.map { it.id })
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Venue> {
            override fun createFromParcel(source: Parcel) = Venue(source.readString(), source.readString(),
                source.createStringArrayList()!!.map { Category(it) }, source.createStringArrayList()!!.map { Chain(it) })
            override fun newArray(size: Int) = arrayOfNulls<Venue>(size)
        }
    }
}

/** The names of the user states that held when an event was made. */
data class UserStateList(val names: List<String>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeStringList(names)
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserStateList> {
            override fun createFromParcel(source: Parcel) =
                UserStateList(ArrayList<String>().also { source.readStringList(it) })
            override fun newArray(size: Int) = arrayOfNulls<UserStateList>(size)
        }
    }
}

/** Location request priorities, with the values of Play Services' LocationRequest. */
enum class LocationPriority(val systemValue: Int) {
    HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY), BALANCED(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW_POWER(LocationRequest.PRIORITY_LOW_POWER), NO_POWER(LocationRequest.PRIORITY_NO_POWER)
}

/** The circle around the last stop. */
data class StopRegion(val lat: Double, val lng: Double, val radius: Double)
