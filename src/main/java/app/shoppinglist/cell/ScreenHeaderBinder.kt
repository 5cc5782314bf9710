package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.client.core.common.base.ItemData
import app.ui.offers.ScreenHeaderView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import f.a.a.m.presenter.ShoppingListPresenter2

class ScreenHeaderBinder : CellBinder<CellViewHolder<ItemData, ShoppingListPresenter2>, ShoppingListCellType, ItemData, ShoppingListPresenter2>(ShoppingListCellType.SCREEN_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ItemData, ShoppingListPresenter2> {
        return ViewHolder(screenHeaderView = ScreenHeaderView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val screenHeaderView: ScreenHeaderView) : CellViewHolder<ItemData, ShoppingListPresenter2>(screenHeaderView) {

        override fun bind(item: ItemData, presenter: ShoppingListPresenter2, position: Int) {
            item as ShoppingListCell.ScreenHeaderCell
            screenHeaderView.render(item.screenHeader)
            screenHeaderView.joinTapped.a { presenter.view().onJoinTapped() }
            screenHeaderView.profileTapped.a { presenter.view().onProfileTapped() }
            screenHeaderView.savingsTapped.a { presenter.view().onSavingsTapped() }
            screenHeaderView.helpTapped.a { presenter.view().onHelpTapped() }
        }
    }
}
