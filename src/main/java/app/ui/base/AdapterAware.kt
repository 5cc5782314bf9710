package app.ui.base

import androidx.recyclerview.widget.RecyclerView

/**
 * Implement this interface when a cell binder needs access to the RecyclerView adapter.
 * The attachAdapter function is called with the parent adapter each time the binder
 * creates a view holder.
 */
interface AdapterAware {
  /**
   * May be called many times with the same adapter, once per created view holder.
   */
  fun attachAdapter(adapter: RecyclerView.Adapter<*>)
}
