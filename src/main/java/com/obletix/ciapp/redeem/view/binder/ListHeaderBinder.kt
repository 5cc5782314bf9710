/*
 * Builds and binds the list-header rows of the retailers list. Each header is a ListHeaderView on
 * a full flexbox line, and taps on its complementary item go to the presenter's retailersView.
 */
package com.obletix.ciapp.redeem.view.binder

import android.view.ViewGroup
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.FunctionConsumer
import app.redeem.retailers.cell.RetailersCellItem.ListHeaderCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListHeaderView
import com.google.android.flexbox.FlexboxLayoutManager

class ListHeaderBinder : CellBinder<CellViewHolder<ListHeaderCellItem, RetailersContract>, RetailersCellType, ListHeaderCellItem, RetailersContract>(RetailersCellType.LIST_HEADER) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<ListHeaderCellItem, RetailersContract> {
    val view = ListHeaderView(parent.context)
    // The width is WRAP_CONTENT, yet the flex basis of 1.0 still makes the header take a whole
    // line.
    view.layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { flexBasisPercent = 1.0f }
    return ViewHolder(view)
  }

  inner class ViewHolder(private val view: ListHeaderView) : CellViewHolder<ListHeaderCellItem, RetailersContract>(view) {
    /**
     * Each bind adds one more subscription to disposables, wrapping retailersView in
     * RetailersListHeaderEditRetailerTapped.
     */
    override fun bind(cellItem: ListHeaderCellItem, presenter: RetailersContract, position: Int) {
      view.bind(cellItem.header)
      // The header's Edit/Done button toggles editing of its section
      disposables.add(view.complementaryItemTapped.subscribe(FunctionConsumer(RetailersListHeaderEditRetailerTapped(presenter.retailersView))))
    }
  }
}
