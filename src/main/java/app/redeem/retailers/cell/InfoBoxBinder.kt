/*
 * Builds the list cell for the INFO_BOX search cell type. createViewHolder makes an InfoBoxView
 * with flexbox layout params and wraps it in a holder, and each bind hands the item's info model
 * to that view.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.SystemLocationDisabledView
import app.redeem.retailers.cell.SearchCellItem.InfoBox
import app.ui.atoms.InfoBoxView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx

class InfoBoxBinder : CellBinder<CellViewHolder<InfoBox, SystemLocationDisabledView>, RetailersSearchCellType, InfoBox, SystemLocationDisabledView>(RetailersSearchCellType.INFO_BOX) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<InfoBox, SystemLocationDisabledView> {
    val infoBoxView = InfoBoxView(parent.context)
    val layoutParams =
        FlexboxLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
          // The arguments run left, top, right, bottom, so the box gets dpToPx(24) on both sides
          // and dpToPx(16) above and below.
          setMargins(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(16))
        }
    infoBoxView.layoutParams = layoutParams
    return InfoBoxViewHolder(infoBoxView)
  }

  inner class InfoBoxViewHolder(
    private val view: InfoBoxView
  ) : CellViewHolder<InfoBox, SystemLocationDisabledView>(view) {
    override fun bind(
      cellItem: InfoBox,
      presenter: SystemLocationDisabledView,
      position: Int
    ) {
      // Presenter and position go unused, so no taps are wired for this cell.
      view.bind(cellItem.info)
    }
  }
}
