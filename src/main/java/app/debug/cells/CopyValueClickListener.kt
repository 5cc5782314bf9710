/*
 * Copies the text shown in a value row to the system clipboard when the row is tapped, then shows
 * a short toast naming the cell's title. It copies the bound view's current text, not cell.value.
 */
package app.debug.cells

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat

class CopyValueClickListener(private val holder: ValueCellFactory.ValueViewHolder, private val cell: DebugCell.ValueCell) : View.OnClickListener {

    override fun onClick(view: View) = copyValue()

    fun copyValue() {
        holder.binding.root.apply {
            val clipboard = ContextCompat.getSystemService(context, ClipboardManager::class.java)
            val clip = ClipData.newPlainText("label", holder.binding.value.text)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(context, "${cell.title} copied", Toast.LENGTH_SHORT).show()
        }
    }

}
