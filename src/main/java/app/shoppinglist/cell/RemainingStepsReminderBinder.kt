/*
 * Supplies the REMAINING_STEPS_REMINDER row, backed by a RemainingStepsReminderController view
 * that is constructed with the router and the list's adapter. The adapter arrives through
 * AdapterAware.attachAdapter and is stored for later view creation, so attachAdapter must run
 * before the first createViewHolder. Binding only hands the controller the row's current position.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Router
import app.ui.base.AdapterAware
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.RemainingStepsReminderController
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.presenter.ShoppingListPresenterContract

class RemainingStepsReminderBinder(
    private val router: Router
) : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.REMAINING_STEPS_REMINDER), AdapterAware {

    /**
     * lateinit, so reading it before attachAdapter has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RecyclerView.Adapter<*>

    override fun attachAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(remainingStepsReminderController = RemainingStepsReminderController(parent.context,
                                                                                              router,
                                                                                              adapter).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val remainingStepsReminderController: RemainingStepsReminderController) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(remainingStepsReminderController) {

        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // Fails with ClassCastException if a different cell type is routed here; the cast
            // result is not otherwise used.
            item as ShoppingListCell.RemainingStepsReminderCell
            // Set on every bind because RecyclerView reuses holders, and a row's index shifts as
            // rows above it are added or removed.
            remainingStepsReminderController.position = position
        }
    }

}
