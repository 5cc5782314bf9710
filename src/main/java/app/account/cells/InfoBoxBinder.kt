/*
 * Supplies the INFO_BOX cell of the payout history list: the view holder wraps an InfoBoxView, and
 * bind forwards the InfoBox item's info model to it. Unlike the profile binders, this view gets
 * FlexboxLayoutManager layout params with margins around it.
 */
package app.account.cells

import android.view.ViewGroup
import app.account.presenter.contracts.VerifyCodeBundle
import app.ui.atoms.InfoBoxView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.account.view.binder.PayoutHistoryCellType
import com.google.android.flexbox.FlexboxLayoutManager

class InfoBoxBinder: CellBinder<CellViewHolder<Any, Any>, PayoutHistoryCellType, Any, Any>(PayoutHistoryCellType.INFO_BOX) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = InfoBoxView(parent.context)
        view.layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    // setMargins takes left, top, right and bottom in that order, so the box gets
                    // dpToPx(24) on both sides and dpToPx(16) above and below.
                    setMargins(
                            dpToPx(24),
                            dpToPx(16),
                            dpToPx(24),
                            dpToPx(16))
                }
        return InfoBoxViewHolder(view)
    }

    inner class InfoBoxViewHolder(val view: InfoBoxView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {

            item as PayoutHistoryCellModel.InfoBox
            presenter as VerifyCodeBundle

            view.bind(item.info)
        }
    }
}
