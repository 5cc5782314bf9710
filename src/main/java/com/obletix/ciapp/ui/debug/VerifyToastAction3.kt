/*
 * When invoked, passes the held RemainingStepsReminderView, the text "Verify tapped" and 0 to
 * Utils.showToast.
 */
package com.obletix.ciapp.ui.debug

import app.util.Utils
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView

class VerifyToastAction3(private val thisApply: RemainingStepsReminderView) : Function0<Unit> {
    override fun invoke() {
        Utils.showToast(thisApply, "Verify tapped", 0)
    }
}
