/*
 * Binds DebugCell.SwitchCell rows. It sets the title and toggle state, then connects the toggle to
 * the cell's onChanged callback through a SwitchChangeListener.
 */
package app.debug.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.binding.ItemDebugSwitchBinding
import com.obletix.ciapp.common.views.debug.DebugCellType

class SwitchCellFactory : CellBinder<CellViewHolder<DebugCell.SwitchCell, Void?>, DebugCellType, DebugCell.SwitchCell, Void?>(DebugCellType.SWITCH) {

    override fun createViewHolder(parent: ViewGroup) =
        SwitchViewHolder(ItemDebugSwitchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class SwitchViewHolder(val binding: ItemDebugSwitchBinding) : CellViewHolder<DebugCell.SwitchCell, Void?>(binding.root) {

        override fun bind(cellItem: DebugCell.SwitchCell, presenter: Void?, position: Int) {
            binding.title.text = cellItem.title
            // The listener is removed before isChecked is set, so setting the state during bind
            // does not fire a change callback. This also stops a reused holder's old listener from
            // firing. A new listener is attached only after the state is set.
            binding.toggle.setOnCheckedChangeListener(null)
            binding.toggle.isChecked = cellItem.checked
            binding.toggle.setOnCheckedChangeListener(SwitchChangeListener(cellItem.onChanged))
        }

    }

}
