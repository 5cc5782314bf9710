package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.R
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.RetailerItemCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.RetailerGridView

class RetailerItemBinder : CellBinder<CellViewHolder<RetailerItemCellItem, RetailersContract>, RetailersCellType, RetailerItemCellItem, RetailersContract>(RetailersCellType.RETAILER_ITEM) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<RetailerItemCellItem, RetailersContract> {
    val retailerGridView = RetailerGridView(parent.context)
    retailerGridView.layoutParams =
        FlexboxLayoutManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
          h = r.a.b.b.b.a(
              retailerGridView.context.resources,
              R.dimen.redeem_retailers_retailer_item_width
          )
        }
    return RetailerItemViewHolder(retailerGridView)
  }

  inner class RetailerItemViewHolder(
    private val view: RetailerGridView
  ) : CellViewHolder<RetailerItemCellItem, RetailersContract>(view) {

    override fun bind(
      cellItem: RetailerItemCellItem,
      presenter: RetailersContract,
      position: Int
    ) {
      view.bind(cellItem.retailer)
      view.deleteRetailerTapped.a(presenter.retailersView::onDeleteRetailerTapped)
      view.linkCardTapped.a(presenter.retailersView::onLinkCardTapped)
      view.submitReceiptTapped.a(presenter.retailersView::onSubmitReceiptTapped)
    }
  }
}
