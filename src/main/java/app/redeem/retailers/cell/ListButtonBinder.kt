/*
 * Builds the list cell for the LIST_BUTTON search cell type. createViewHolder creates a
 * ListButtonView sized for a FlexboxLayoutManager list and wraps it in a holder, and bind passes
 * the item's model to the view each time the holder is bound.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.SystemLocationDisabledView
import app.redeem.retailers.cell.SearchCellItem.ListButton
import app.ui.atoms.ListButtonView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx

class ListButtonBinder : CellBinder<CellViewHolder<ListButton, SystemLocationDisabledView>, RetailersSearchCellType, ListButton, SystemLocationDisabledView>(RetailersSearchCellType.LIST_BUTTON) {
  override fun createViewHolder(parent: ViewGroup): CellViewHolder<ListButton, SystemLocationDisabledView> {
    val listButtonView = ListButtonView(parent.context)
    val layoutParams =
      FlexboxLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
        // With no side margins the button spans the full row width, and dpToPx(16) above and below
        // separates it from neighbouring cells.
        setMargins(0, dpToPx(16), 0, dpToPx(16))
      }
    listButtonView.layoutParams = layoutParams
    return ListButtonViewHolder(listButtonView)
  }

  inner class ListButtonViewHolder(
    private val view: ListButtonView
  ) : CellViewHolder<ListButton, SystemLocationDisabledView>(view) {
    override fun bind(
      cellItem: ListButton,
      presenter: SystemLocationDisabledView,
      position: Int
    ) {
      // Only the model is read; presenter and position are ignored.
      view.bind(cellItem.model)
    }
  }
}
