package com.ixtaren.pilgrim

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.FoursquareType
import com.google.gson.annotations.SerializedName

/**
 * Represents the current user state including name and properties.
 *
 * name: The current state of the user
 * properties: Optional properties of the user, may be null.
 */
@SuppressLint("ParcelCreator")
data class UserState (@SerializedName("name") val name: String, @SerializedName("properties") val properties: Map<String, String>?): FoursquareType, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeMap(properties)
    }

    companion object CREATOR : Parcelable.Creator<UserState> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) =
            UserState(parcel.readString()!!, parcel.readHashMap(UserState::class.java.classLoader) as Map<String, String>?)

        override fun newArray(size: Int): Array<UserState?> = arrayOfNulls(size)
    }
}
