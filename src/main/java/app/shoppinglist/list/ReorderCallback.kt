package app.shoppinglist.list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.shoppinglist.presenter.ShoppingListView

/**
 * Drags a [Reorderable] row up or down over other reorderable rows at or after [firstPosition];
 * each move is shown at once and reported to [view]. The drag starts from the row's handle, not
 * from a long press.
 */
class ReorderCallback(
    private val adapter: RecyclerView.Adapter<*>,
    private val view: ShoppingListView,
    private val firstPosition: Int,
    swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeDirs) {

    override fun isLongPressDragEnabled() = false

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if ((viewHolder as? Reorderable)?.canReorder() == true) super.getDragDirs(recyclerView, viewHolder) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (to < firstPosition || (target as? Reorderable)?.canReorder() != true) return false
        adapter.notifyItemMoved(from, to)
        view.itemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
}
