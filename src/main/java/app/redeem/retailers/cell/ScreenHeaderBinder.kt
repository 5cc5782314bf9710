/*
 * Builds the SCREEN_HEADER cell of the retailers list: a ScreenHeaderView placed on its own full
 * row and rendered from the item's header model. Each bind subscribes the view's four tap streams,
 * sends them to presenter.retailersView, and collects the subscriptions in the holder's
 * disposables.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.ScreenHeaderCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.offers.ScreenHeaderView

class ScreenHeaderBinder : CellBinder<CellViewHolder<ScreenHeaderCellItem, RetailersContract>, RetailersCellType, ScreenHeaderCellItem, RetailersContract>(RetailersCellType.SCREEN_HEADER) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<ScreenHeaderCellItem, RetailersContract> {
    val screenHeaderView = ScreenHeaderView(parent.context)
    // A flex basis of 1.0 takes the whole line, so the header never shares a row with other cells.
    screenHeaderView.layoutParams =
        FlexboxLayoutManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
          .apply { flexBasisPercent = 1.0f }
    return ScreenHeaderViewHolder(screenHeaderView)
  }

  inner class ScreenHeaderViewHolder(
    private val view: ScreenHeaderView
  ) : CellViewHolder<ScreenHeaderCellItem, RetailersContract>(view) {

    override fun bind(cellItem: ScreenHeaderCellItem, presenter: RetailersContract, position: Int) {
      view.render(cellItem.header)
      disposables.add(view.joinTapped.subscribe { presenter.retailersView.accountTapped() })
      // Profile and savings taps both lead to settingsTapped, while join goes to accountTapped and
      // help to toggleTutorialTapped.
      disposables.add(view.profileTapped.subscribe { presenter.retailersView.settingsTapped() })
      disposables.add(view.savingsTapped.subscribe { presenter.retailersView.settingsTapped() })
      disposables.add(view.helpTapped.subscribe { presenter.retailersView.toggleTutorialTapped() })
    }
  }
}
