package com.ixtaren.pilgrim

import android.annotation.SuppressLint
import android.os.Parcelable
import com.ixtaren.api.types.FoursquareType
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Represents the current user state including name and properties.
 *
 * name: The current state of the user
 * properties: Optional properties of the user, may be null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UserState (@SerializedName("name") val name: String, @SerializedName("properties") val properties: Map<String, String>?): FoursquareType, Parcelable
