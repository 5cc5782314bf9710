/*
 * Shows the USER_JOURNEY row of the profile list and connects its tap to the presenter. bind first
 * fills the view, then subscribes a ProfileActionConsumer to the view's tap stream.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.UserJourneyView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

class UserJourneyBinder : CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.USER_JOURNEY) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = UserJourneyView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return UserJourneyViewHolder(view)
    }

    inner class UserJourneyViewHolder(private val view: UserJourneyView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            val model = cellItem as ProfileCellModel.UserJourneyModel
            val p = presenter as ProfilePresenterContract
            
            view.bind(model.userJourney)
            // Each tap emission reaches ProfileActionConsumer, which calls showEditDialog on the
            // presenter's profile data. Every call to bind adds one more subscription, and its
            // Disposable goes into disposables.
            disposables.add(view.userJourneyTapped.subscribe(ProfileActionConsumer(p)))
        }
    }
}
