/*
 * Names the stop detection algorithms, each with a wire string used by Gson, toString and
 * fromString. Parceling uses the enum constant name instead of the wire string.
 */
package com.ixtaren.internal.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
internal enum class StopDetectionAlgorithm(private val toStringName: String) : Parcelable {
  @SerializedName("clientEma") EMA("clientEma"),
  @SerializedName("clientEmaMallMode") MALL_MODE_EMA("clientEmaMallMode"),
  @SerializedName("hmm") HMM("hmm"),
  @SerializedName("stateMachine") STATE_MACHINE("stateMachine");

  /**
   * Returns the wire string rather than the constant name, so fromString(HMM.toString()) gives HMM
   * but valueOf("hmm") would throw.
   */
  override fun toString(): String {
    return toStringName
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(name)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    // Unknown or missing names fall back to EMA.
    @JvmStatic
    fun fromString(algo: String?): StopDetectionAlgorithm {
      // The match is exact and case-sensitive; for example "clientEmaMallMode" gives
      // MALL_MODE_EMA, while "clientEma", null and "HMM" all give EMA.
      return when (algo) {
        MALL_MODE_EMA.toString() -> MALL_MODE_EMA
        HMM.toString() -> HMM
        STATE_MACHINE.toString() -> STATE_MACHINE
        else -> EMA
      }
    }

    /**
     * Exposed as a static CREATOR field so the Parcelable machinery can find it by reflection.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<StopDetectionAlgorithm> = Creator()
  }

  class Creator : Parcelable.Creator<StopDetectionAlgorithm> {
    override fun createFromParcel(parcel: Parcel): StopDetectionAlgorithm {
      return with(parcel) {
        // Reads the constant name that writeToParcel wrote, not the wire string, and throws on a
        // null or unknown name.
        StopDetectionAlgorithm.valueOf(readString()!!)
      }
    }

    override fun newArray(size: Int): Array<StopDetectionAlgorithm?> {
      return arrayOfNulls(size)
    }
  }
}
