/*
 * Carries a phone number and a verification mode to the verify code screen as a Parcelable,
 * writing both as strings.
 */
package com.obletix.ciapp.account.view

import android.os.Parcel
import android.os.Parcelable
import com.obletix.ciapp.account.model.PhoneVerificationMode

data class VerifyCodeModel(
   val phoneNumber: String,
   val verificationMode: PhoneVerificationMode,
): Parcelable {
   /**
    * The mode is stored by enum name, in the same order createFromParcel reads it.
    */
   override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(phoneNumber)
      dest.writeString(verificationMode.name)
   }

   override fun describeContents() = 0

   companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VerifyCodeModel> {
         // Throws if either string is null, or if the name matches no PhoneVerificationMode.
         override fun createFromParcel(source: Parcel) =
            VerifyCodeModel(source.readString()!!, PhoneVerificationMode.valueOf(source.readString()!!))

         override fun newArray(size: Int): Array<VerifyCodeModel?> = arrayOfNulls(size)
      }
   }
}
