/*
 * Builds and binds the profile list cell of type AUTHENTICATION: createViewHolder makes a
 * ProfileAuthenticationView that spans the row width and wraps its height, and the holder's bind
 * passes the item's model to that view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.ProfileAuthenticationView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

class AuthenticationBinder: CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.AUTHENTICATION) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val context = parent.context
        val view = ProfileAuthenticationView(context)
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return AuthenticationViewHolder(view)
    }

    inner class AuthenticationViewHolder(val view: ProfileAuthenticationView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {
            // This cast also smart-casts item for the rest of the method, and any item that is not
            // an AuthenticationModel throws ClassCastException here.
            item as ProfileCellModel.AuthenticationModel
            presenter as ProfilePresenterContract

            view.bind(item.model)
        }
    }
}
