/*
 * Creates the profile list's BUTTON cell as a ProfileButtonView that fills the row width and wraps
 * its height, then binds each ProfileCellModel.ButtonModel by passing its button model to the
 * view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.ProfileButtonView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

class ButtonBinder: CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.BUTTON) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = ProfileButtonView(ctx)
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return ButtonViewHolder(view)
    }

    inner class ButtonViewHolder(val view: ProfileButtonView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {

            item as ProfileCellModel.ButtonModel
            // The presenter must be a ProfilePresenterContract, because any other object makes
            // this cast throw ClassCastException.
            presenter as ProfilePresenterContract

            view.bind(item.button)
        }
    }
}
