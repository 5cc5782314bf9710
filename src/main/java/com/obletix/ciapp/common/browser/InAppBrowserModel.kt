package com.obletix.ciapp.common.browser

import android.os.Parcelable
import com.obletix.ciapp.common.reporting.BrowserScreen
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can be stored in a controller Bundle under "InAppBrowserController_parcel".
 */
@Parcelize
data class InAppBrowserModel(
    val title: String,
    val url: String,
    val cookieRequired: Boolean,
    val tracking: BrowserScreen
) : Parcelable
