/*
 * Creates RemainingStepsReminderController cells, which receive the Conductor router and the
 * list's adapter. The adapter arrives through attachAdapter from AdapterAware, so that call must
 * come before createViewHolder; otherwise reading the lateinit field throws
 * UninitializedPropertyAccessException. Binding passes only the adapter position to the view.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Router
import app.ui.base.AdapterAware
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.RemainingStepsReminderController
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class RemainingStepsReminderBinder(private val router: Router) : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.REMAINING_STEPS_REMINDER),
    AdapterAware {
    /**
     * Holds the most recently attached adapter, and every view holder created afterwards receives
     * that one.
     */
    private lateinit var adapter: RecyclerView.Adapter<*>

    override fun attachAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            RemainingStepsReminderController(
                context = parent.context,
                router = router,
                adapter = adapter,
            ).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }

        return RemainingStepsReminderViewHolder(view)
    }

    private inner class RemainingStepsReminderViewHolder(
        private val view: RemainingStepsReminderController,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            // The cell item and presenter are ignored. The view only gets the current position,
            // which is updated on each bind.
            view.position = position
        }
    }
}
