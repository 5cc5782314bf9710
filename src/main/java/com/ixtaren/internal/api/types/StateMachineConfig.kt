/*
 * Holds the list of state machine providers and moves it across a Parcel as a count followed by
 * each provider in order.
 */
package com.ixtaren.internal.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
internal data class StateMachineConfig(
        @SerializedName("providers") val providers: List<StateMachineProvider>
) : Parcelable {

  /**
   * The no-argument form gives an empty provider list.
   */
  constructor() : this(listOf())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      // The count must come first because createFromParcel reads it to know how many providers to
      // rebuild; an empty list writes only 0.
      parcel.writeInt(providers.size)
      providers.forEach { it.writeToParcel(parcel, 0) }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<StateMachineConfig> {
    override fun createFromParcel(parcel: Parcel): StateMachineConfig {
      return with(parcel) {
        // Each map step consumes the next provider from the parcel, so the order of the list is
        // kept.
        StateMachineConfig(providers = (0 until readInt()).map {
          StateMachineProvider.CREATOR.createFromParcel(parcel)
        })
      }
    }

    override fun newArray(size: Int): Array<StateMachineConfig?> {
      return arrayOfNulls(size)
    }
  }
}
