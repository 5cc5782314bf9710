/*
 * Defines the debug list's row models as a sealed hierarchy. Each subtype fixes the DebugCellType
 * that picks its factory. The caller supplies callbacks and views as lambdas, and the factories
 * only forward events to them.
 */
package app.debug.cells

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.StyleRes
import app.ui.base.CellItem
import com.obletix.ciapp.common.views.debug.DebugCellType

sealed class DebugCell(cellType: DebugCellType) : CellItem<DebugCellType>(cellType) {

    /**
     * When non-null, textAppearance is a style resource that ValueCellFactory applies to the value
     * text; null applies nothing.
     */
    class ValueCell(val title: String, val value: String, @StyleRes val textAppearance: Int? = null) : DebugCell(DebugCellType.VALUE)
    class ButtonCell(val title: String, val onClick: (View) -> Unit, val iconDrawable: Drawable? = null) : DebugCell(DebugCellType.BUTTON)
    class SwitchCell(val title: String,
                     val checked: Boolean,
                     val onChanged: (CompoundButton, Boolean) -> Unit
    ): DebugCell(DebugCellType.SWITCH)

    /**
     * A separator carries no data, so this one object serves every separator row.
     */
    object SeparatorCell : DebugCell(DebugCellType.SEPARATOR)

    /** Hosts the view built by [provideView]; positive [size] values are in dp, others are used as raw layout params. */
    class CustomViewCell(
        val provideView: (parent: ViewGroup) -> View,
        val wrapContent: Boolean = true,
        val size: Pair<Int, Int>? = null
    ) : DebugCell(DebugCellType.CUSTOM_VIEW)

}
