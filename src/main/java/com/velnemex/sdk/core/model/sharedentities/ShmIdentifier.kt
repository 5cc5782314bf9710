package com.velnemex.sdk.core.model.sharedentities

import android.os.Parcelable
import f.n.e.y.c
import kotlinx.android.parcel.Parcelize

sealed class ShmIdentifier : Parcelable {
    @Parcelize
    data class Id(@c("id") val id: Int) : ShmIdentifier() {
        override fun toString(): String = buildString {
            append(id)
        }
    }

    @Parcelize
    data class Reference(@c("ref") val ref: String) : ShmIdentifier() {
        override fun toString(): String = buildString {
            append("Reference(ref=")
            append(ref)
        }
    }
}
