/*
 * Builds the RETAILER_ITEM cell of the retailers list: a RetailerGridView whose share of each flex
 * row comes from a resource, so several retailers can sit side by side. Each bind renders the
 * retailer model and subscribes the view's three tap streams (delete, link card, submit receipt),
 * each forwarded through a FunctionConsumer to a handler built from presenter.retailersView.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.content.res.ResourcesCompat
import com.obletix.ciapp.R
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.RetailerItemCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.RetailerGridView
import com.obletix.ciapp.redeem.view.binder.RetailersRetailerItemDeleteRetailerTapped
import com.obletix.ciapp.redeem.view.binder.RetailersRetailerItemLinkCardTapped
import com.obletix.ciapp.redeem.view.binder.RetailersRetailerItemSubmitReceiptTapped

class RetailerItemBinder : CellBinder<CellViewHolder<RetailerItemCellItem, RetailersContract>, RetailersCellType, RetailerItemCellItem, RetailersContract>(RetailersCellType.RETAILER_ITEM) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<RetailerItemCellItem, RetailersContract> {
    val retailerGridView = RetailerGridView(parent.context)
    retailerGridView.layoutParams =
        FlexboxLayoutManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
          // The float resource is a fraction of the row: if it resolved to 0.5, two retailer tiles
          // would fill each line and the next one would wrap.
          flexBasisPercent = ResourcesCompat.getFloat(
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
      // A fresh set of three subscriptions is created on every bind and collected in the holder's
      // disposables.
      disposables.add(view.deleteRetailerTapped.subscribe(FunctionConsumer(RetailersRetailerItemDeleteRetailerTapped(presenter.retailersView))))
      disposables.add(view.linkCardTapped.subscribe(FunctionConsumer(RetailersRetailerItemLinkCardTapped(presenter.retailersView))))
      disposables.add(view.submitReceiptTapped.subscribe(FunctionConsumer(RetailersRetailerItemSubmitReceiptTapped(presenter.retailersView))))
    }
  }
}
