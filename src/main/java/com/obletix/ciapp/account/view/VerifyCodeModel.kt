package com.obletix.ciapp.account.view

import android.os.Parcelable
import com.obletix.ciapp.account.model.PhoneVerificationMode
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can travel in the controller's extras Bundle.
 */
@Parcelize
data class VerifyCodeModel(
   val phoneNumber: String,
   val verificationMode: PhoneVerificationMode,
): Parcelable
