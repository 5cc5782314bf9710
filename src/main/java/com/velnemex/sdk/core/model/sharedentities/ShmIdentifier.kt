/*
 * Identifies an entity either by numeric id or by string reference. It does this through a sealed
 * Parcelable with two variants, each mapping its single field to a Gson name. Each variant also
 * parcels that field through its own CREATOR.
 */
package com.velnemex.sdk.core.model.sharedentities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

sealed class ShmIdentifier : Parcelable {
    /**
     * Gson maps the JSON key id to this variant's Int.
     */
    data class Id(@SerializedName("id") val id: Int) : ShmIdentifier() {
        /**
         * Prints only the number, so Id(42) becomes "42".
         */
        override fun toString(): String = buildString {
            append(id)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(id)

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
         * Parcelable machinery reads.
         */
        companion object CREATOR : Parcelable.Creator<Id> {

            override fun createFromParcel(parcel: Parcel) = Id(parcel.readInt())

            override fun newArray(size: Int): Array<Id?> = arrayOfNulls(size)
        }
    }

    data class Reference(@SerializedName("ref") val ref: String) : ShmIdentifier() {
        /**
         * Prefixes the raw ref with the text Reference(ref=.
         */
        override fun toString(): String = buildString {
            append("Reference(ref=")
            append(ref)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(ref)

        companion object CREATOR : Parcelable.Creator<Reference> {

            // The non-null assertion throws if the parcel holds a null string; writeToParcel
            // writes the constructor's non-null ref.
            override fun createFromParcel(parcel: Parcel) = Reference(parcel.readString()!!)

            override fun newArray(size: Int): Array<Reference?> = arrayOfNulls(size)
        }
    }
}
