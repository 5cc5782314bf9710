/*
 * Builds the list cell for the LIST_HEADER search cell type. createViewHolder makes a
 * ListHeaderView and wraps it in a holder, and bind hands the item's header model to the view.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.SystemLocationDisabledView
import app.redeem.retailers.cell.SearchCellItem.ListHeader
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListHeaderView

class ListHeaderBinder : CellBinder<CellViewHolder<ListHeader, SystemLocationDisabledView>, RetailersSearchCellType, ListHeader, SystemLocationDisabledView>(RetailersSearchCellType.LIST_HEADER) {
  override fun createViewHolder(parent: ViewGroup): CellViewHolder<ListHeader, SystemLocationDisabledView> {
    val listHeaderView = ListHeaderView(parent.context)
    // A flex basis of 1.0 claims 100% of the flex line, so the header always starts its own row
    // and no other cell shares it, even though its width is WRAP_CONTENT.
    listHeaderView.layoutParams =
      FlexboxLayoutManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        .apply { flexBasisPercent = 1.0f }
    return ListHeaderViewHolder(listHeaderView)
  }

  inner class ListHeaderViewHolder(
    private val view: ListHeaderView
  ) : CellViewHolder<ListHeader, SystemLocationDisabledView>(view) {
    override fun bind(
      cellItem: ListHeader,
      presenter: SystemLocationDisabledView,
      position: Int
    ) {
      view.bind(cellItem.header)
    }
  }
}
