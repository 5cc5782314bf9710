/*
 * Carries submission settings read from JSON through Gson field names and passes them between
 * Android components as a Parcelable. writeToParcel and Creator.createFromParcel must keep the
 * same field order: the multi-submit flag as an int, the product selection parcelable, then a
 * presence flag, a count and each additional step.
 */
package com.velnemex.sdk.core.model.sharedentities.offer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ShmSubmissionSettings(
    @SerializedName("eligible_to_multi_submit") val isEligibleToMultiSubmit: Boolean = false,
    @SerializedName("product_selection") val productSelectionConfiguration: ShmProductSelectionConfiguration,
    @SerializedName("additional_steps") val additionalSteps: List<ShmAdditionalStep>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShmSubmissionSettings> = Creator()
    }

    class Creator : Parcelable.Creator<ShmSubmissionSettings> {
        override fun createFromParcel(parcel: Parcel): ShmSubmissionSettings {
            // The flag was written as 1 or 0, so any non-zero value reads back as true.
            val isEligibleToMultiSubmit = parcel.readInt() != 0
            // The non-null assertion throws NullPointerException if the parcel held a null
            // configuration.
            val productSelectionConfiguration: ShmProductSelectionConfiguration = parcel.readParcelable(ShmSubmissionSettings::class.java.classLoader)!!
            var additionalSteps: MutableList<ShmAdditionalStep>? = null
            // A zero flag means the list was null when written, so additionalSteps stays null
            // rather than becoming an empty list.
            if (parcel.readInt() != 0) {
                var nbAdditionalSteps = parcel.readInt()
                additionalSteps = ArrayList(nbAdditionalSteps)
                // Counts down from the written size, so a size of 2 reads exactly two step
                // parcelables.
                while (nbAdditionalSteps != 0) {
                    additionalSteps.add(parcel.readParcelable(ShmSubmissionSettings::class.java.classLoader)!!)
                    nbAdditionalSteps--
                }
            }
            return ShmSubmissionSettings(isEligibleToMultiSubmit, productSelectionConfiguration, additionalSteps)
        }

        override fun newArray(size: Int): Array<ShmSubmissionSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isEligibleToMultiSubmit) 1 else 0)
        parcel.writeParcelable(productSelectionConfiguration, flags)
        // A null list writes only the 0 flag, while an empty list writes 1 then a size of 0, so
        // reading tells null apart from empty.
        additionalSteps?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { additionalStep ->
                parcel.writeParcelable(additionalStep, flags)
            }
        } ?: parcel.writeInt(0)
    }
}
