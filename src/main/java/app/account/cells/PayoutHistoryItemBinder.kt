/*
 * Builds and binds the PAYOUT_HISTORY_ITEM row of the payout history list. createViewHolder makes
 * a PayoutHistoryItemView, and bind writes the amount to the subtitle. It then picks the title
 * text, title color, icon and action button from the item's payout status. Pending, Failed and
 * Success each set the same four properties, so a recycled row never keeps state from its previous
 * status.
 */
package app.account.cells

import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.account.presenter.contracts.VerifyCodeBundle
import app.ui.atoms.PayoutFailedClickListener
import app.ui.atoms.PayoutHistoryItemUIModel
import app.ui.atoms.PayoutHistoryItemView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.binder.PayoutHistoryCellType
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.spannable.AttributedString

class PayoutHistoryItemBinder : CellBinder<CellViewHolder<Any, Any>, PayoutHistoryCellType, Any, Any>(PayoutHistoryCellType.PAYOUT_HISTORY_ITEM) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = PayoutHistoryItemView(parent.context)
        view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return PayoutHistoryItemViewHolder(view)
    }

    inner class PayoutHistoryItemViewHolder(val view: PayoutHistoryItemView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {

            item as PayoutHistoryCellModel.PayoutHistoryItem
            presenter as VerifyCodeBundle

            val model = item.model

            // The amount is written before the status branch because every status shows it in the
            // same place.
            view.binding.subtitleText.setText(model.amount)

            // Copying status into a local val lets the when branches smart-cast it and read
            // failedDate, creditedDate and isToday.
            val status = model.status
            when (status) {
                is PayoutHistoryItemUIModel.PayoutStatus.Pending -> {
                    view.binding.titleText.setText(R.string.payoutHistoryScreen_notYetPaid_text)
                    view.binding.titleText.setTextColor(view.context.getColor(R.color.color9C660D))
                    view.binding.icon.visibility = View.VISIBLE
                    view.binding.actionButton.visibility = View.GONE
                }
                is PayoutHistoryItemUIModel.PayoutStatus.Failed -> {
                    // The failed title reads as the failed date, then the separator, then the
                    // payout-failed text. Only that last part carries a ForegroundColorSpan in
                    // colorDB0000, which overrides the base color494746 set below.
                    val attrString = AttributedString()
                    attrString.append(status.failedDate)
                    attrString.append(StringSource.Res(R.string.payoutHistoryScreen_titleSeparator_text))
                    attrString.append(
                            StringSource.Res(R.string.payoutHistoryScreen_payoutFailedSpan_text),
                            ForegroundColorSpan(view.context.getColor(R.color.colorDB0000)))

                    view.binding.titleText.setTextColor(view.context.getColor(R.color.color494746))
                    view.binding.titleText.setText(StringSource.AttributedString(attrString))
                    view.binding.icon.visibility = View.GONE
                    view.binding.actionButton.visibility = View.VISIBLE
                    // The listener receives the whole UI model, so a tap can act on this specific
                    // failed payout, and this is the only branch where the button is visible.
                    view.binding.actionButton.setOnClickListener(PayoutFailedClickListener(model))
                }
                is PayoutHistoryItemUIModel.PayoutStatus.Success -> {
                    val attrString = AttributedString()
                    attrString.append(status.creditedDate)
                    // For a payout credited today, the title gains the separator and a today
                    // marker in its own span color; otherwise it shows the credited date alone.
                    if (status.isToday) {
                        attrString.append(StringSource.Res(R.string.payoutHistoryScreen_titleSeparator_text))
                        attrString.append(
                                StringSource.Res(R.string.payoutHistoryScreen_todaySpan_text),
                                ForegroundColorSpan(view.context.getColor(R.color.color787573)))
                    }
                    view.binding.titleText.setTextColor(view.context.getColor(R.color.color494746))
                    view.binding.titleText.setText(StringSource.AttributedString(attrString))
                    view.binding.icon.visibility = View.GONE
                    view.binding.actionButton.visibility = View.GONE
                }
            }
        }
    }
}
