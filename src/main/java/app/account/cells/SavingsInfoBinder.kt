/*
 * Shows the SAVINGS_INFO row of the profile list: a full-width SavingsInfoView filled from the
 * savingsInfo field of a ProfileCellModel.SavingsInfoModel.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.SavingsInfoView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

/**
 * The cell type passed to CellBinder is the one this binder answers for, and the casts in bind
 * assume that the item and presenter match it.
 */
class SavingsInfoBinder : CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.SAVINGS_INFO) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = SavingsInfoView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return SavingsInfoViewHolder(view)
    }

    inner class SavingsInfoViewHolder(private val view: SavingsInfoView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            val model = cellItem as ProfileCellModel.SavingsInfoModel
            val p = presenter as ProfilePresenterContract
            
            // Only savingsInfo reaches the view. The presenter cast requires
            // ProfilePresenterContract, or it throws.
            view.bind(model.savingsInfo)
        }
    }
}
