/*
 * Draws separator rows in the profile list with a ListSeparatorView.
 */
package app.account.cells

import android.view.ViewGroup
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

class ProfileSeparatorBinder : CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        // Unlike the other binders, this one sets no layout params, so the view is sized by the
        // params the RecyclerView gives it when adding it.
        val view = ListSeparatorView(parent.context)
        return ProfileSeparatorViewHolder(view)
    }

    inner class ProfileSeparatorViewHolder(private val view: ListSeparatorView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            val model = cellItem as ProfileCellModel.ListSeparatorModel
            val p = presenter as ProfilePresenterContract
            // The model's contents are never read: every separator gets the GROUPED style and
            // MEDIUM size, and the cast above only checks that the item is a ListSeparatorModel.
            view.bind(ListSeparatorUIModel(ListSeparatorUIModel.Style.GROUPED, ListSeparatorUIModel.Size.MEDIUM))
        }
    }
}
