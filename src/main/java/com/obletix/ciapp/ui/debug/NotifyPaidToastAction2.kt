/*
 * When invoked, passes the held RemainingStepsReminderView, the fixed "Notify Me When I Get Paid
 * tapped" text and 0 to Utils.showToast.
 */
package com.obletix.ciapp.ui.debug

import app.util.Utils
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView

class NotifyPaidToastAction2(private val thisApply: RemainingStepsReminderView) : Function0<Unit> {
    override fun invoke() {
        Utils.showToast(thisApply, "Notify Me When I Get Paid tapped", 0)
    }
}
