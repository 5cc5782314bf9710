/*
 * Lets DiffUtil compare two CellItem lists by stableId and equals.
 */
package app.ui.base

import androidx.recyclerview.widget.DiffUtil

class CellItemsDiffCallback<T : CellItem<V>, V>(
    var oldItems: List<T>,
    var newItems: List<T>,
) :
    DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    /**
     * Items with a null stableId never match, so they show up as removal plus insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition].stableId != null && newItems[newItemPosition].stableId != null && oldItems[oldItemPosition].stableId == newItems[newItemPosition].stableId

    /**
     * Compares with equals, which without a subclass override is reference identity.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    /**
     * The new item itself is handed over as the change payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldItems[oldItemPosition]
        return newItems[newItemPosition]
    }

}
