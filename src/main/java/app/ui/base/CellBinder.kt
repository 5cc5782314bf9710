/*
 * Creates view holders for one cellType, the key CellAdapter uses.
 */
package app.ui.base

import android.view.ViewGroup

abstract class CellBinder<T : CellViewHolder<ItemData, Presenter>, CellType : Any, ItemData, Presenter>(
  val cellType: CellType
) {
  abstract fun createViewHolder(parent: ViewGroup): T
}
