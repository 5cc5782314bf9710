/*
 * Holds what an in-app browser screen needs as a Parcelable so it can travel in a Bundle.
 * writeToParcel and CREATOR must write and read the fields in the same order, or values land in
 * the wrong properties.
 */
package com.obletix.ciapp.common.browser

import android.os.Parcel
import android.os.Parcelable
import com.obletix.ciapp.common.reporting.BrowserScreen

data class InAppBrowserModel(
    val title: String,
    val url: String,
    val cookieRequired: Boolean,
    val tracking: BrowserScreen
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        // The Boolean is stored as 1 or 0, and createFromParcel treats only 1 as true.
        parcel.writeInt(if (cookieRequired) 1 else 0)
        parcel.writeParcelable(tracking, flags)
    }

    companion object CREATOR : Parcelable.Creator<InAppBrowserModel> {
        override fun createFromParcel(parcel: Parcel) = InAppBrowserModel(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() == 1,
            parcel.readParcelable(BrowserScreen::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<InAppBrowserModel?> = arrayOfNulls(size)
    }
}
