/*
 * Inflates and binds the row for DebugCell.ButtonCell items, registered under
 * DebugCellType.BUTTON. createViewHolder inflates the button layout without attaching it to the
 * parent. bind then sets the title, shows or hides the icon, and sends taps on the whole row to
 * the cell's onClick lambda.
 */
package app.debug.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.binding.ItemDebugButtonBinding
import com.obletix.ciapp.common.views.debug.DebugCellType

internal class ButtonCellFactory : CellBinder<CellViewHolder<DebugCell.ButtonCell, Void?>, DebugCellType, DebugCell.ButtonCell, Void?>(DebugCellType.BUTTON) {

    override fun createViewHolder(parent: ViewGroup) =
        ButtonViewHolder(ItemDebugButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class ButtonViewHolder(private val binding: ItemDebugButtonBinding) : CellViewHolder<DebugCell.ButtonCell, Void?>(binding.root) {

        override fun bind(cellItem: DebugCell.ButtonCell, presenter: Void?, position: Int) {

            binding.title.text = cellItem.title
            val icon = cellItem.iconDrawable
            // With no drawable the icon goes GONE, so it takes no space and a reused holder does
            // not show a drawable from an earlier cell.
            if (icon != null) {
                binding.icon.setImageDrawable(icon)
                binding.icon.visibility = View.VISIBLE
            } else {
                binding.icon.visibility = View.GONE
            }

            binding.root.setOnClickListener { cellItem.onClick.invoke(it) }

        }

    }

}
