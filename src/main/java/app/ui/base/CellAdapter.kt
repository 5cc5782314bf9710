/*
 * Maps each CellItem to a view holder through the binder registered for its cellType enum value.
 * The view type is the enum ordinal, and onCreateViewHolder turns it back into the constant
 * through cellTypes. Holders that implement SavedStateful have their state stored in savedStates
 * by id when recycled or before the list is replaced, and restored after each bind. setCellItems
 * applies a computed diff, while updateItems rebinds the whole list.
 */
package app.ui.base

import android.os.Parcelable
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

open class CellAdapter<CellType : Enum<CellType>, Presenter>(
    private val presenter: Presenter,
    binders: List<CellBinder<*, CellType, *, *>>,
    cellItems: List<CellItem<CellType>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val cellItems: MutableList<CellItem<CellType>> = cellItems.toMutableList()
    /**
     * If two binders share a cellType, toMap keeps the later one.
     */
    private val cellBinders: Map<CellType, CellBinder<*, CellType, *, *>> =
        binders.map { it.cellType to it }.toMap()
    private val cellTypes: Array<CellType>

    init {
        // The enum constants come from the first binder; an empty binders list makes first()
        // throw.
        cellTypes = binders.first().cellType.declaringJavaClass.enumConstants!!
        // RecyclerView delays restoring its saved scroll state until the adapter has items.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    /**
     * Keyed by SavedStateful.id; a later save for the same id overwrites the earlier entry.
     */
    var savedStates = SparseArray<Parcelable>()
    /**
     * Only holders in this set are saved by saveAllStates.
     */
    private val attachedHolders = mutableSetOf<RecyclerView.ViewHolder>()

    fun setCellItems(cellItemList: List<CellItem<CellType>>) {
        if (this.cellItems == cellItemList) {
            return
        }

        // States of attached holders are captured before they can be rebound to other items.
        saveAllStates()

        // The diff is computed against the old list before cellItems is replaced with the new one.
        val result = DiffUtil.calculateDiff(CellItemsDiffCallback(this.cellItems, cellItemList))
        result.dispatchUpdatesTo(this)
        this.cellItems.clear()
        this.cellItems.addAll(cellItemList)
    }

    override fun getItemCount(): Int {
        return cellItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a cellType with ordinal 2 yields view type 2, which onCreateViewHolder maps
        // back through cellTypes[2].
        return cellItems[position].cellType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CellViewHolder<CellItem<CellType>, Presenter>).also {
            val item: CellItem<CellType> = cellItems[position]
            // Drops subscriptions left from this holder's previous binding before binding the new
            // item.
            it.disposables.clear()
            it.bind(item, presenter, position)
            if (it is SavedStateful) {
                // Restored after bind; an id with no stored entry passes null.
                it.restoreState(savedStates[it.id])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellType: CellType = cellTypes[viewType]
        if (!cellBinders.containsKey(cellType))
            throw IllegalStateException("No binder defined for the type ${cellType.name}")
        val binder = cellBinders[cellType]
        // The binder gets the adapter every time a holder is created, not once.
        if (binder is AdapterAware) {
            binder.attachAdapter(this)
        }
        return binder!!.createViewHolder(parent = parent)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        attachedHolders.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        attachedHolders -= holder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is SavedStateful) {
            // Saved at recycle time so the state can be restored when the same id is bound again.
            savedStates.put(holder.id, holder.saveState())
        }
    }

    /**
     * Replaces the list without a diff, so every visible row is rebound.
     */
    fun updateItems(cellItemList: List<CellItem<CellType>>) {
        if (cellItems == cellItemList) {
            return
        }

        saveAllStates()

        cellItems.clear()
        cellItems.addAll(cellItemList)

        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    fun saveAllStates() {
        attachedHolders
            .filterIsInstance<SavedStateful>()
            .forEach {
                savedStates.put(it.id, it.saveState())
            }
    }
}
