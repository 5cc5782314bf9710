/*
 * Holds the optional image URL, text and button label of an interstitial screen. Gson maps these
 * fields from JSON, and the class carries them between Android components as a Parcelable.
 */
package com.velnemex.sdk.core.model.sharedentities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShmInterstitial(
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("button_label")
    var buttonLabel: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order imageUrl, content, buttonLabel must match the read order in
     * createFromParcel; null fields are written as null strings and come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(content)
        parcel.writeString(buttonLabel)
    }

    companion object CREATOR : Parcelable.Creator<ShmInterstitial> {

        /**
         * Reads the three strings by position, so reordering either side would swap fields.
         */
        override fun createFromParcel(parcel: Parcel) = ShmInterstitial(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ShmInterstitial?> = arrayOfNulls(size)
    }

    /**
     * Prints content and imageUrl with their labels, followed by the bare buttonLabel.
     */
    override fun toString(): String = buildString {
        append("ShmInterstitial {")
            .append("content: ")
            .append(content)
            .append(", imageUrl: ")
            .append(imageUrl)
            .append(", ")
            .append(buttonLabel)
            .append("}")
    }
}
