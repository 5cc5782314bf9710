/*
 * Binds LIST_HEADER rows of the profile list, which is keyed by ProfileCellType rather than the
 * shopping history cell types, to a full-width ProfileListHeaderView.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ProfileListHeaderView
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

class ProfileHeaderBinder : CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.LIST_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = ProfileListHeaderView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return ProfileHeaderViewHolder(view)
    }

    inner class ProfileHeaderViewHolder(private val view: ProfileListHeaderView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            // Here the cell item is the ProfileCellModel itself, not a wrapper. The cast therefore
            // targets ListHeaderModel, the header is read from its header field, and the presenter
            // must implement ProfilePresenterContract.
            val model = cellItem as ProfileCellModel.ListHeaderModel
            val p = presenter as ProfilePresenterContract
            view.bind(model.header)
        }
    }
}
