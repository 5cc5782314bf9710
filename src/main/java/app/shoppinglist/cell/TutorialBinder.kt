package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.client.core.common.base.ItemData
import app.ui.text.ViewUtils
import app.ui.components.TutorialView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import f.a.a.m.presenter.ShoppingListPresenter2

class TutorialBinder : CellBinder<CellViewHolder<ItemData, ShoppingListPresenter2>, ShoppingListCellType, ItemData, ShoppingListPresenter2>(ShoppingListCellType.TUTORIAL) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ItemData, ShoppingListPresenter2> {
        return ViewHolder(tutorialView = TutorialView(parent.context).apply {
            val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, 0, 0, ViewUtils.dpToPx(16))
            this.layoutParams = layoutParams
        })
    }

    inner class ViewHolder(
        private val tutorialView: TutorialView
    ) : CellViewHolder<ItemData, ShoppingListPresenter2>(tutorialView) {

        override fun bind(item: ItemData, presenter: ShoppingListPresenter2, position: Int) {
            item as ShoppingListCell.TutorialCell
            tutorialView.bindModel(item.tutorial)
            tutorialView.gotItTapped.a { presenter.view().onTutorialGotItTapped() }
            tutorialView.learnMoreTapped.a { presenter.view().onTutorialLearnMoreTapped() }
        }
    }

}
