/*
 * Builds and binds the info-box rows of the retailers list. createViewHolder makes an InfoBoxView
 * laid out for a flexbox list, and bind passes the cell item's info to it.
 */
package com.obletix.ciapp.redeem.view.binder

import android.view.ViewGroup
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.InfoBoxCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.atoms.InfoBoxView
import com.google.android.flexbox.FlexboxLayoutManager

class BannerBinder : CellBinder<CellViewHolder<InfoBoxCellItem, RetailersContract>, RetailersCellType, InfoBoxCellItem, RetailersContract>(RetailersCellType.INFO_BOX) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<InfoBoxCellItem, RetailersContract> {
    val view = InfoBoxView(parent.context)
    // A flex basis of 1.0 asks for the full line width, so the box sits on a row of its own.
    view.layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { flexBasisPercent = 1.0f }
    return ViewHolder(view)
  }

  inner class ViewHolder(private val view: InfoBoxView) : CellViewHolder<InfoBoxCellItem, RetailersContract>(view) {
    override fun bind(cellItem: InfoBoxCellItem, presenter: RetailersContract, position: Int) {
      view.bind(cellItem.info)
    }
  }
}
