/*
 * A dialog fragment that shows the shm_alert_loader layout inside an alert built with
 * ShmAlertBuilder. The window background is transparent, so only the layout's own content shows.
 * The dialog cannot be cancelled by the user, so code must dismiss it. Callers create it with
 * newInstance and show it through a FragmentManager under a fixed tag.
 */
package com.velnemex.sdk.features.commons.views

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velnemex.sdk.R

internal class LoaderAlert : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is only created while the fragment is attached to an activity; otherwise this
        // throws.
        val activity: Activity = activity ?: throw IllegalArgumentException("Activity cannot be null")
        // Back presses and outside touches do not dismiss the loader.
        isCancelable = false
        val content: View = activity.layoutInflater
            .inflate(R.layout.shm_alert_loader, null)
        val alertBuilder: ShmAlertBuilder = ShmAlertBuilder(activity).setView(content)
        val alertDialog: AlertDialog = alertBuilder.create()
        // Color 0 is fully transparent in ARGB.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(0))
        return alertDialog
    }

    fun show(manager: FragmentManager) {
        // Every instance uses the same tag, so showing more than one adds fragments under a shared
        // tag.
        show(manager, "LoaderAlert")
    }

    companion object {
        fun newInstance(): LoaderAlert = LoaderAlert()
    }
}
