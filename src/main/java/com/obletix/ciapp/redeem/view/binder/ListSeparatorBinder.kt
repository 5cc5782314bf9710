/*
 * Builds and binds the separator rows of the retailers list. Each is a ListSeparatorView given a
 * whole flexbox line, and bind hands it the cell item's model.
 */
package com.obletix.ciapp.redeem.view.binder

import android.view.ViewGroup
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.SeparatorCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.atoms.ListSeparatorView
import com.google.android.flexbox.FlexboxLayoutManager

class ListSeparatorBinder : CellBinder<CellViewHolder<SeparatorCellItem, RetailersContract>, RetailersCellType, SeparatorCellItem, RetailersContract>(RetailersCellType.LIST_SEPARATOR) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<SeparatorCellItem, RetailersContract> {
    val view = ListSeparatorView(parent.context)
    // The flex basis of 1.0 makes the separator span the full line even with a WRAP_CONTENT width.
    view.layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { flexBasisPercent = 1.0f }
    return ViewHolder(view)
  }

  inner class ViewHolder(private val view: ListSeparatorView) : CellViewHolder<SeparatorCellItem, RetailersContract>(view) {
    override fun bind(cellItem: SeparatorCellItem, presenter: RetailersContract, position: Int) {
      // Only the model is used; presenter and position are ignored.
      view.bind(cellItem.model)
    }
  }
}
