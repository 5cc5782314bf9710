/*
 * Creates the LIST_BUTTON cell of the payout history list as a full-width ListButtonView inside
 * FlexboxLayoutManager params, and binds it from the ListButton item's model. The item and
 * presenter are cast to PayoutHistoryCellModel.ListButton and VerifyCodeBundle, so any other type
 * throws ClassCastException.
 */
package app.account.cells

import android.view.ViewGroup
import app.account.presenter.contracts.VerifyCodeBundle
import app.ui.atoms.ListButtonView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.account.view.binder.PayoutHistoryCellType
import com.google.android.flexbox.FlexboxLayoutManager

class ListButtonBinder: CellBinder<CellViewHolder<Any, Any>, PayoutHistoryCellType, Any, Any>(PayoutHistoryCellType.LIST_BUTTON) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = ListButtonView(parent.context)
        view.layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    // One value is reused for all four sides, which gives an equal dpToPx(16)
                    // margin around the button.
                    val margins = dpToPx(16)
                    setMargins(margins, margins, margins, margins)
                }
        return ListButtonViewHolder(view)
    }

    inner class ListButtonViewHolder(val view: ListButtonView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {

            item as PayoutHistoryCellModel.ListButton
            presenter as VerifyCodeBundle

            view.bind(item.model)
        }
    }
}
