/*
 * Supplies divider rows for DebugCell.SeparatorCell. The holder only inflates the separator
 * layout. bind does nothing because the cell has no data, so every separator row looks the same.
 */
package app.debug.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.binding.ItemDebugSeparatorBinding
import com.obletix.ciapp.common.views.debug.DebugCellType

class SeparatorCellFactory : CellBinder<CellViewHolder<DebugCell.SeparatorCell, Void?>, DebugCellType, DebugCell.SeparatorCell, Void?>(DebugCellType.SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup) =
        SeparatorViewHolder(ItemDebugSeparatorBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class SeparatorViewHolder(binding: ItemDebugSeparatorBinding) : CellViewHolder<DebugCell.SeparatorCell, Void?>(binding.root) {

        override fun bind(cellItem: DebugCell.SeparatorCell, presenter: Void?, position: Int) { /* nothing to bind */ }

    }

}
