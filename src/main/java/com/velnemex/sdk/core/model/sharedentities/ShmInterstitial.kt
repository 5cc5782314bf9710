package com.velnemex.sdk.core.model.sharedentities

import android.os.Parcelable
import f.n.e.y.c
import kotlinx.android.parcel.Parcelize

@Parcelize
class ShmInterstitial(
    @c("image_url")
    var imageUrl: String? = null,
    @c("content")
    var content: String? = null,
    @c("button_label")
    var buttonLabel: String? = null
) : Parcelable {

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
