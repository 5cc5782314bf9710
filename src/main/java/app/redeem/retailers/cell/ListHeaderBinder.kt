package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.redeem.presenter.RetailersSearchContract
import app.redeem.retailers.cell.SearchCellItem.ListHeader
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListHeaderView

class ListHeaderBinder : CellBinder<CellViewHolder<ListHeader, RetailersSearchContract>, RetailersSearchCellType, ListHeader, RetailersSearchContract>(RetailersSearchCellType.LIST_HEADER) {
  override fun createViewHolder(parent: ViewGroup): CellViewHolder<ListHeader, RetailersSearchContract> {
    val listHeaderView = ListHeaderView(parent.context)
    listHeaderView.layoutParams =
      FlexboxLayoutManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        .apply { h = 1.0f }
    return ListHeaderViewHolder(listHeaderView)
  }

  inner class ListHeaderViewHolder(
    private val view: ListHeaderView
  ) : CellViewHolder<ListHeader, RetailersSearchContract>(view) {
    override fun bind(
      cellItem: ListHeader,
      presenter: RetailersSearchContract,
      position: Int
    ) {
      view.bind(cellItem.header)
    }
  }
}
