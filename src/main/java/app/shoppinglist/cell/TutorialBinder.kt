/*
 * Builds and binds the TUTORIAL row: a full-width TutorialView with a 16 dp bottom margin. bind
 * passes the cell's tutorial model to the view. It routes the got-it tap to hideTutorialTapped and
 * the learn-more tap to learnMoreTapped, and adds both subscriptions to the holder's disposables.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import app.ui.components.TutorialView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.presenter.ShoppingListPresenterContract

class TutorialBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.TUTORIAL) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(tutorialView = TutorialView(parent.context).apply {
            // Built in a local first because setMargins comes from MarginLayoutParams, which
            // RecyclerView.LayoutParams extends; the local shadows the view's property, so the
            // assignment below needs this.
            val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, 0, 0, dpToPx(16))
            this.layoutParams = layoutParams
        })
    }

    inner class ViewHolder(
        private val tutorialView: TutorialView
    ) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(tutorialView) {

        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // Throws ClassCastException for any other cell type; after it, item is smart-cast so
            // its tutorial can be read.
            item as ShoppingListCell.TutorialCell
            tutorialView.bindModel(item.tutorial)
            disposables.add(tutorialView.gotItTapped.subscribe { presenter.inputs.hideTutorialTapped() })
            disposables.add(tutorialView.learnMoreTapped.subscribe { presenter.inputs.learnMoreTapped() })
        }
    }

}
