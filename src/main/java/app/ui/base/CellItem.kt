/*
 * List item whose cellType picks the binder and whose stableId drives diffing.
 */
package app.ui.base

open class CellItem<CellType>(val cellType: CellType, val stableId: String? = null)
