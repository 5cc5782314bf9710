/*
 * Describes one provider entry: its type, enabled flag, weight and optional config. It is
 * flattened into a Parcel field by field, and createFromParcel must read in exactly the order
 * writeToParcel writes: type name, enabled as an int, weight, then a presence marker before the
 * config.
 */
package com.ixtaren.internal.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
internal data class StateMachineProvider(
        @SerializedName("type") val type: MotionStateProviderType,
        @SerializedName("enabled") val enabled: Boolean,
        @SerializedName("weight") val weight: Float,
        @SerializedName("config") val config: MotionStateProviderConfig?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      // The type is stored by its enum name, so valueOf on read throws if that name is not a
      // MotionStateProviderType constant.
      writeString(type.name)
      writeInt(if (enabled) 1 else 0)
      writeFloat(weight)
      // A 1 or 0 marker tells the reader whether a config follows, so a null config writes only 0
      // and nothing after it.
      if (config != null) {
        writeInt(1)
        config.writeToParcel(parcel, 0)
      } else {
        writeInt(0)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<StateMachineProvider> {
    override fun createFromParcel(parcel: Parcel): StateMachineProvider {
      return with(parcel) {
        StateMachineProvider(
                type = MotionStateProviderType.valueOf(readString()!!),
                enabled = readInt() != 0,
                weight = readFloat(),
                config = if (readInt() != 0) MotionStateProviderConfig.CREATOR.createFromParcel(parcel) else null
        )
      }
    }

    override fun newArray(size: Int): Array<StateMachineProvider?> {
      return arrayOfNulls(size)
    }
  }
}
