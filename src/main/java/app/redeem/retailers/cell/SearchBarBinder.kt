/*
 * Builds the SEARCH_BAR cell of the retailers list. createViewHolder makes a SearchBarView laid
 * out as a full row with side margins, and bind hands the item's model to the view.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.obletix.ciapp.ui.atoms.SearchBarView
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.SearchBarCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx

class SearchBarBinder : CellBinder<CellViewHolder<SearchBarCellItem, RetailersContract>, RetailersCellType, SearchBarCellItem, RetailersContract>(RetailersCellType.SEARCH_BAR) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<SearchBarCellItem, RetailersContract> {
    val searchBarView = SearchBarView(parent.context)
    searchBarView.layoutParams = FlexboxLayoutManager
      .LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
      .apply {
        // A flex basis of 1.0 gives the bar the whole flex line. marginStart and marginEnd follow
        // layout direction, so the dpToPx(16) inset flips sides in right-to-left layouts.
        flexBasisPercent = 1.0f
        val horizontalMargin = dpToPx(16)
        marginStart = horizontalMargin
        marginEnd = horizontalMargin
      }
    return SearchBarViewHolder(searchBarView)
  }

  inner class SearchBarViewHolder(
    private val view: SearchBarView
  ) : CellViewHolder<SearchBarCellItem, RetailersContract>(view) {

    override fun bind(cellItem: SearchBarCellItem, presenter: RetailersContract, position: Int) {
      // No taps are wired here, and presenter and position are unused.
      view.bind(cellItem.model)
    }
  }
}
