/*
 * Builds and binds the full-width SCREEN_HEADER row. bind renders the cell's screenHeader, then
 * subscribes each of the view's four tap streams to a presenter input and keeps every subscription
 * in the holder's disposables. The join tap goes to signInTapped, and the help tap goes to
 * toggleTutorialTapped.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.offers.ScreenHeaderView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.presenter.ShoppingListPresenterContract

class ScreenHeaderBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.SCREEN_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(screenHeaderView = ScreenHeaderView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val screenHeaderView: ScreenHeaderView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(screenHeaderView) {

        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // Throws ClassCastException for any other cell type; after it, item is smart-cast for
            // the render call.
            item as ShoppingListCell.ScreenHeaderCell
            screenHeaderView.render(item.screenHeader)
            // Each bind subscribes again, so if a reused holder's earlier subscriptions were still
            // live, one tap would reach the presenter more than once.
            disposables.add(screenHeaderView.joinTapped.subscribe { presenter.inputs.signInTapped() })
            disposables.add(screenHeaderView.profileTapped.subscribe { presenter.inputs.savingsTapped() })
            disposables.add(screenHeaderView.savingsTapped.subscribe { presenter.inputs.savingsTapped() })
            disposables.add(screenHeaderView.helpTapped.subscribe { presenter.inputs.toggleTutorialTapped() })
        }
    }
}
