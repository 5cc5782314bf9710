/*
 * Shows a short "PayPal tapped" toast when invoked, using the context of the given reminder view.
 */
package com.obletix.ciapp.ui.debug

import android.widget.Toast
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView

class PayPalTappedCallback(private val view: RemainingStepsReminderView) : () -> Unit {
    override fun invoke() {
        Toast.makeText(view.context, "PayPal tapped", Toast.LENGTH_SHORT).show()
    }
}
