/*
 * Describes how one proof picture is captured: overlay, purpose, grouping, camera side, an
 * optional interstitial, and whether skipping or several pictures are allowed. Every field is
 * parcelled in a fixed order that createFromParcel reads back one for one. Enums are encoded by
 * name and booleans as 1 or 0. isReceiptCapture derives receipt status from the group key.
 */
package com.velnemex.sdk.core.model.sharedentities.offer

import android.os.Parcel
import android.os.Parcelable
import com.velnemex.sdk.core.model.sharedentities.ShmInterstitial

data class ShmProofCaptureConfiguration(
    val id: Int?,
    val overlay: ShmSubmissionOverlay = ShmSubmissionOverlay.NONE,
    val purpose: String,
    val groupKey: String?,
    val skippable: Boolean,
    val cameraFacing: ShmCameraFacing = ShmCameraFacing.UNKNOWN,
    val interstitial: ShmInterstitial?,
    val allowMultiplePictures: Boolean
): Parcelable {

    /**
     * True only when groupKey equals RECEIPT_GROUP_KEY; a null or any other key gives false.
     */
    val isReceiptCapture: Boolean
        get() = groupKey == RECEIPT_GROUP_KEY

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value with its type, so a null id survives and readValue returns it
        // as null.
        parcel.writeValue(id)
        // Enums travel as their name; reading calls valueOf, which throws IllegalArgumentException
        // for a name the enum lacks.
        parcel.writeString(overlay.name)
        parcel.writeString(purpose)
        parcel.writeString(groupKey)
        // Stored as an int, true as 1 and false as 0; reading treats any nonzero value as true.
        parcel.writeInt(if (skippable) 1 else 0)
        parcel.writeString(cameraFacing.name)
        // A null interstitial is written as a null parcelable and read back as null.
        parcel.writeParcelable(interstitial, flags)
        parcel.writeInt(if (allowMultiplePictures) 1 else 0)
    }

    companion object {

        const val RECEIPT_GROUP_KEY = "initial"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ShmProofCaptureConfiguration> {

            // Arguments follow the write order exactly; the overlay, purpose and cameraFacing
            // strings must be non-null or the assertions throw.
            override fun createFromParcel(parcel: Parcel) = ShmProofCaptureConfiguration(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                ShmSubmissionOverlay.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                ShmCameraFacing.valueOf(parcel.readString()!!),
                parcel.readParcelable(ShmInterstitial::class.java.classLoader),
                parcel.readInt() != 0)

            override fun newArray(size: Int): Array<ShmProofCaptureConfiguration?> = arrayOfNulls(size)
        }
    }

    /**
     * Lists every constructor field as name=value, showing interstitial through its own toString.
     */
    override fun toString(): String = buildString {
        append("ShmProofCaptureConfiguration(")
        append("id=")
        append(id)
        append(", ")
        append("overlay=")
        append(overlay)
        append(", ")
        append("purpose=")
        append(purpose)
        append(", ")
        append("groupKey=")
        append(groupKey)
        append(", ")
        append("skippable=")
        append(skippable)
        append(", ")
        append("cameraFacing=")
        append(cameraFacing)
        append(", ")
        append("interstitial=")
        append(interstitial)
        append(", ")
        append("allowMultiplePictures=")
        append(allowMultiplePictures)
    }
}
