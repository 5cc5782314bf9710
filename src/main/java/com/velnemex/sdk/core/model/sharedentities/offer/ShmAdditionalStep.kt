/*
 * Models the extra steps an offer may require: an unknown step, a survey or a proof capture. Each
 * variant supplies a title and parcels its own fields through its own CREATOR. Each creator
 * rebuilds its variant by reading the fields in the order that variant's writeToParcel wrote them.
 */
package com.velnemex.sdk.core.model.sharedentities.offer

import android.os.Parcel
import android.os.Parcelable

sealed class ShmAdditionalStep: Parcelable {

    abstract fun getTitle(): String

    class Unknown() : ShmAdditionalStep() {
        /**
         * An unknown step has an empty title.
         */
        override fun getTitle(): String = ""

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Marker value; the creator returns an instance only when the int it reads is nonzero.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Unknown> {

            /**
             * Reads the marker int and yields Unknown for the 1 written above, or null for 0.
             */
            override fun createFromParcel(parcel: Parcel) = Unknown().takeIf { parcel.readInt() != 0 }

            override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
        }
    }

    class Survey(
        private val title: String,
        val askedOn: String
    ) : ShmAdditionalStep() {
        override fun getTitle(): String = title

        /**
         * Writes title and then askedOn; the creator reads them back in that order and asserts
         * both are non-null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(askedOn)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Survey> {

            override fun createFromParcel(parcel: Parcel) = Survey(
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Survey?> = arrayOfNulls(size)
        }
    }

    class ProofCapture(
        private val title: String,
        val configuration: ShmProofCaptureConfiguration
    ) : ShmAdditionalStep() {
        override fun getTitle(): String = title

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            // Nests the configuration through its own Parcelable writer and passes the flags on.
            parcel.writeParcelable(configuration, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<ProofCapture> {

            /**
             * Uses the configuration class's loader to resolve the nested parcelable; the
             * assertion throws if it comes back null.
             */
            override fun createFromParcel(parcel: Parcel) = ProofCapture(
                parcel.readString()!!,
                parcel.readParcelable(ShmProofCaptureConfiguration::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<ProofCapture?> = arrayOfNulls(size)
        }
    }
}
