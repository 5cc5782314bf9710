/*
 * Binds DebugCell.ValueCell rows. It sets the title and value text, applies an optional text
 * appearance to the value, and makes a tap copy the displayed value.
 */
package app.debug.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.binding.ItemDebugValueBinding
import com.obletix.ciapp.common.views.debug.DebugCellType

class ValueCellFactory : CellBinder<CellViewHolder<DebugCell.ValueCell, Void?>, DebugCellType, DebugCell.ValueCell, Void?>(DebugCellType.VALUE) {

    override fun createViewHolder(parent: ViewGroup) =
        ValueViewHolder(ItemDebugValueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class ValueViewHolder(val binding: ItemDebugValueBinding) : CellViewHolder<DebugCell.ValueCell, Void?>(binding.root) {

        override fun bind(cellItem: DebugCell.ValueCell, presenter: Void?, position: Int) {
            binding.title.text = cellItem.title
            binding.value.text = cellItem.value
            // run calls setTextAppearance with the style id only when textAppearance is non-null.
            cellItem.textAppearance?.run(binding.value::setTextAppearance)
            // The listener gets this holder, so it reads the value view's text at click time.
            binding.root.setOnClickListener(CopyValueClickListener(this, cellItem))
        }

    }

}
