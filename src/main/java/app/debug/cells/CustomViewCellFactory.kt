/*
 * Hosts caller-built views for DebugCell.CustomViewCell rows. On every bind it asks the cell for a
 * new view and titles the row with that view's class name. It then clears the container and adds
 * the view, sized from the cell's pair when one is given. Last, it makes the container wrap its
 * content or match its parent.
 */
package app.debug.cells

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.binding.ItemDebugCustomViewBinding
import com.obletix.ciapp.common.views.debug.DebugCellType

class CustomViewCellFactory : CellBinder<CellViewHolder<DebugCell.CustomViewCell, Void?>, DebugCellType, DebugCell.CustomViewCell, Void?>(DebugCellType.CUSTOM_VIEW) {

    override fun createViewHolder(parent: ViewGroup) =
        CustomViewHolder(ItemDebugCustomViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class CustomViewHolder(private val binding: ItemDebugCustomViewBinding) : CellViewHolder<DebugCell.CustomViewCell, Void?>(binding.root) {

        override fun bind(cellItem: DebugCell.CustomViewCell, presenter: Void?, position: Int) {
            // provideView runs on every bind, so each bind builds a fresh view.
            cellItem.provideView.invoke(binding.contentView).also { view ->
                val classPath = view::class.java.name
                // Drops the app package prefix, so a class in a subpackage "debug" of the app
                // package shows as "debug.FooView"; names outside the package stay whole.
                binding.title.text = classPath.removePrefix("${binding.root.context.packageName}.")
            }.apply {
                // Clearing first leaves only the newly built view when the holder is reused.
                binding.contentView.removeAllViews()
                val size = cellItem.size
                if (size != null) {
                    fun toPx(px: Int): Int = (px.toFloat() * Resources.getSystem().displayMetrics.density).toInt()
                    // Positive values are treated as dp and scaled by the system density, so 100
                    // at density 2.0 gives 200 px. Zero or negative values pass through as raw
                    // layout params, for example MATCH_PARENT (-1) or WRAP_CONTENT (-2).
                    binding.contentView.addView(this,
                        if (size.first > 0)  toPx(size.first) else size.first,
                        if (size.second > 0) toPx(size.second) else size.second
                    )
                } else {
                    binding.contentView.addView(this)
                }
                binding.contentView.layoutParams.width = if (cellItem.wrapContent) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

    }

}
