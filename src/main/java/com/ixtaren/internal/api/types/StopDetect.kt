/*
 * Holds the tuning values for stop detection: lags, accelerometer and speed weights, intervals,
 * thresholds, timers, filter sigmas, batching times and location priority. Some JSON keys differ
 * from the property names, such as fastestInterval, sampleRate and backgroundTimer. Every numeric
 * field defaults to zero and the priority defaults to BALANCED. The Parcel form is a fixed
 * sequence of primitives that writeToParcel and createFromParcel must keep in step.
 */
package com.ixtaren.internal.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.LocationPriority

import com.google.gson.annotations.SerializedName

/**
 * Some properties are var and can be changed after construction while the others are fixed; equals
 * and hashCode cover all of them because they are all constructor properties.
 */
@SuppressLint("ParcelCreator")
internal data class StopDetect(
        @SerializedName("locLag") var locLag: Int = 0,
        @SerializedName("speedLag") var speedLag: Int = 0,
        @SerializedName("accelLag") val accelLag: Int = 0,
        @SerializedName("accelCeil") val accelCeil: Int = 0,
        @SerializedName("accelW") val accelW: Int = 0,
        @SerializedName("speedW") val speedW: Int = 0,
        @SerializedName("fastestInterval") var fastestIntervalInSeconds: Int = 0,
        @SerializedName("lowThres") var lowThres: Double = 0.0,
        @SerializedName("highThres") var highThres: Double = 0.0,
        @SerializedName("sampleRate") var sampleRateInSeconds: Long = 0L,
        @SerializedName("backgroundTimer") var backgroundTimerInSeconds: Int = 0,
        @SerializedName("posSigma") var posSigma: Double = 0.0,
        @SerializedName("velSigma") var velSigma: Double = 0.0,
        @SerializedName("accelSigma") var accelSigma: Double = 0.0,
        @SerializedName("maxWaitTime") val maxWaitTime: Long = 0L,
        @SerializedName("batchLocationInterval") val batchLocationInterval: Long = 0L,
        @SerializedName("locationPriority") val locationPriority: LocationPriority = LocationPriority.BALANCED
) : FoursquareType, Parcelable {
  /**
   * Fields are written in declaration order with no tags or version, so the reader must use the
   * same order and types; swapping two writes or changing an Int to a Long shifts every later
   * read.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeInt(locLag)
      writeInt(speedLag)
      writeInt(accelLag)
      writeInt(accelCeil)
      writeInt(accelW)
      writeInt(speedW)
      writeInt(fastestIntervalInSeconds)
      writeDouble(lowThres)
      writeDouble(highThres)
      // The sample rate is a Long, unlike the Int intervals around it, and must be read back with
      // readLong.
      writeLong(sampleRateInSeconds)
      writeInt(backgroundTimerInSeconds)
      writeDouble(posSigma)
      writeDouble(velSigma)
      writeDouble(accelSigma)
      writeLong(maxWaitTime)
      writeLong(batchLocationInterval)
      // Priority goes last as its enum name; on read, the !! throws on a null string and valueOf
      // throws on a name that is not a LocationPriority constant.
      writeString(locationPriority.name)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<StopDetect> {
    override fun createFromParcel(parcel: Parcel): StopDetect {
      return with(parcel) {
        // Kotlin evaluates these named arguments left to right, so values are taken from the
        // parcel in the order they are listed here, which matches the write order.
        StopDetect(
                locLag = readInt(),
                speedLag = readInt(),
                accelLag = readInt(),
                accelCeil = readInt(),
                accelW = readInt(),
                speedW = readInt(),
                fastestIntervalInSeconds = readInt(),
                lowThres = readDouble(),
                highThres = readDouble(),
                sampleRateInSeconds = readLong(),
                backgroundTimerInSeconds = readInt(),
                posSigma = readDouble(),
                velSigma = readDouble(),
                accelSigma = readDouble(),
                maxWaitTime = readLong(),
                batchLocationInterval = readLong(),
                locationPriority = LocationPriority.valueOf(readString()!!)
        )
      }
    }

    override fun newArray(size: Int): Array<StopDetect?> {
      return arrayOfNulls(size)
    }
  }
}
