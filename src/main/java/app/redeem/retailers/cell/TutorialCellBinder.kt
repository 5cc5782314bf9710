/*
 * Creates and binds the tutorial cell for the TUTORIAL type of the retailers list. The view spans
 * a whole flexbox row with a gap below it and is filled from the item's model. Its got-it and
 * learn-more taps call the presenter's retailersView.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import app.ui.text.dpToPx
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.TutorialCellItem
import app.ui.components.TutorialView
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager

class TutorialCellBinder : CellBinder<CellViewHolder<Any, Any>, RetailersCellType, Any, Any>(RetailersCellType.TUTORIAL) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val tutorialView = TutorialView(parent.context)
        val layoutParams = FlexboxLayoutManager.LayoutParams(FlexboxLayoutManager.LayoutParams.WRAP_CONTENT, FlexboxLayoutManager.LayoutParams.WRAP_CONTENT)
        // A basis of 1.0 is 100% of the row width, so the tutorial claims a full line.
        layoutParams.flexBasisPercent = 1.0f
        // The bottom margin is 16 dp converted to pixels, which spaces the tutorial from the cells
        // after it.
        layoutParams.setMargins(0, 0, 0, dpToPx(16))
        tutorialView.layoutParams = layoutParams
        return TutorialViewHolder(tutorialView)
    }

    inner class TutorialViewHolder(private val view: TutorialView) : CellViewHolder<Any, Any>(view) {
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            (cellItem as TutorialCellItem).let {
                (presenter as RetailersContract).let {
                    view.bindModel(cellItem.model)
                    // These lambdas call retailersView directly instead of going through
                    // FunctionConsumer. Both subscriptions go into disposables, and the casts
                    // above throw ClassCastException on a mismatched item or presenter.
                    disposables.add(view.gotItTapped.subscribe { presenter.retailersView.hideTutorialTapped() })
                    disposables.add(view.learnMoreTapped.subscribe { presenter.retailersView.learnMoreTapped() })
                }
            }
        }
    }

}
