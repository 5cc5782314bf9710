package com.obletix.ciapp.common.apple

import android.os.Parcel
import android.os.Parcelable

/**
 * An Apple sign-in request: the authorization page to open and the redirect address whose page
 * carries the result.
 */
data class AppleAuthenticationModel(val url: String, val redirectUrl: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(redirectUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppleAuthenticationModel> {
            override fun createFromParcel(source: Parcel) =
                AppleAuthenticationModel(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<AppleAuthenticationModel?> = arrayOfNulls(size)
        }
    }
}
