package com.velnemex.sdk.core.model.sharedentities.offer

import android.os.Parcelable
import com.velnemex.sdk.core.model.sharedentities.ShmInterstitial
import kotlinx.android.parcel.Parcelize

@Parcelize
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

    val isReceiptCapture: Boolean
        get() = groupKey == RECEIPT_GROUP_KEY

    companion object {

        const val RECEIPT_GROUP_KEY = "initial"
    }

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
