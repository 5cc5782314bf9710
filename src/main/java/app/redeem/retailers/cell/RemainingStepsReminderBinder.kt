/*
 * Builds the REMAINING_STEPS_REMINDER cell of the retailers list around a
 * RemainingStepsReminderController, which is given the Conductor router and the list's adapter.
 * The adapter arrives through attachAdapter and is kept in a lateinit field, so attachAdapter has
 * to run before the first createViewHolder call; reading the field earlier throws
 * UninitializedPropertyAccessException. Each bind only updates the controller's position.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import android.widget.FrameLayout
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.RemainingStepsReminderCellItem
import app.ui.base.AdapterAware
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.RemainingStepsReminderController
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager

class RemainingStepsReminderBinder(
  private val router: com.bluelinelabs.conductor.Router
) : CellBinder<CellViewHolder<RemainingStepsReminderCellItem, RetailersContract>, RetailersCellType, RemainingStepsReminderCellItem, RetailersContract>(RetailersCellType.REMAINING_STEPS_REMINDER), AdapterAware {

  /**
   * Set by attachAdapter and handed to every controller this binder creates.
   */
  private lateinit var adapter: RecyclerView.Adapter<*>

  override fun attachAdapter(adapter: RecyclerView.Adapter<*>) {
    this.adapter = adapter
  }

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<RemainingStepsReminderCellItem, RetailersContract> {
    val context = parent.context
    val view = RemainingStepsReminderController(context, router, adapter)
    // the card hides itself (GONE) when there is no reminder, and FlexboxLayoutManager cannot
    // recycle an item view that is GONE, so the list holds the card in a frame
    val frame = FrameLayout(context)
    frame.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    // The frame, not the card, is the list item: full width plus a flex basis of 1.0 puts it alone
    // on its own row.
    frame.layoutParams =
        FlexboxLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
          .apply { flexBasisPercent = 1.0f }
    return RemainingStepsReminderViewHolder(frame, view)
  }

  inner class RemainingStepsReminderViewHolder(
    frame: FrameLayout,
    private val view: RemainingStepsReminderController
  ) : CellViewHolder<RemainingStepsReminderCellItem, RetailersContract>(frame) {

    override fun bind(cellItem: RemainingStepsReminderCellItem, presenter: RetailersContract, position: Int) {
      // Only the adapter position is passed on; the cell item and presenter are not read.
      view.position = position
    }
  }
}
