/*
 * Forwards a click to the Failed status's customerCareTapped callback; the cast throws if the
 * status is not Failed.
 */
package app.ui.atoms

import android.view.View

class PayoutFailedClickListener(private val model: PayoutHistoryItemUIModel) :
    View.OnClickListener {
    override fun onClick(view: View) {
        (model.status as PayoutHistoryItemUIModel.PayoutStatus.Failed).customerCareTapped()
    }
}
