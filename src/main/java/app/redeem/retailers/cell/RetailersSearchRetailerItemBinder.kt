/*
 * Builds and binds the retailer tile for the RETAILER_ITEM type of the retailer search list.
 * createViewHolder sizes a RetailerGridView for a flexbox layout. The inner holder casts the item
 * and presenter, fills the view with the retailer, and subscribes to the view's link-card and
 * submit-receipt tap streams. Each stream is routed to a handler built from the presenter's
 * actions.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.permission.disabled.SystemLocationDisabledView
import app.ui.components.RetailerGridView
import com.obletix.ciapp.R
import com.obletix.ciapp.redeem.view.binder.RetailersSearchRetailerItemLinkCardTapped
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.obletix.ciapp.redeem.view.binder.RetailersSearchRetailerItemSubmitReceiptTapped
import com.google.android.flexbox.FlexboxLayoutManager

class RetailersSearchRetailerItemBinder : CellBinder<CellViewHolder<Any, Any>, RetailersSearchCellType, Any, Any>(RetailersSearchCellType.RETAILER_ITEM) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = RetailerGridView(parent.context)
        val layoutParams = FlexboxLayoutManager.LayoutParams(FlexboxLayoutManager.LayoutParams.WRAP_CONTENT, FlexboxLayoutManager.LayoutParams.WRAP_CONTENT)
        // The flex basis percent is read from a float resource, so the share of the row width each
        // tile takes can vary by resource configuration.
        layoutParams.flexBasisPercent = ResourcesCompat.getFloat(view.context.resources, R.dimen.redeem_retailers_retailer_item_width)
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    inner class ViewHolder(private val view: RetailerGridView) : CellViewHolder<Any, Any>(view) {
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            (cellItem as SearchCellItem.RetailerItem).let {
                (presenter as SystemLocationDisabledView).let {
                    view.bind(cellItem.retailer)
                    // Both subscriptions are collected in disposables. Either cast above throws
                    // ClassCastException if the item is not a RetailerItem or the presenter is not
                    // a SystemLocationDisabledView.
                    disposables.add(view.linkCardTapped.subscribe(FunctionConsumer(RetailersSearchRetailerItemLinkCardTapped(presenter.actions))))
                    disposables.add(view.submitReceiptTapped.subscribe(FunctionConsumer(RetailersSearchRetailerItemSubmitReceiptTapped(presenter.actions))))
                }
            }
        }
    }

}
