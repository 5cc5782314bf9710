/*
 * Describes a list header: its title, the complementary item shown with it, an optional icon with
 * a name and tint, an optional subtitle, a style and an id.
 */
package com.obletix.ciapp.ui.molecules

import app.ui.text.Value
import app.imageloader.ImageSource
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class ListHeaderUIModel(
    val title: StringSource,
    val complementaryItem: ComplementaryItem,
    val icon: ImageSource? = null,
    val iconName: String = "",
    val iconTint: Value? = null,
    val subtitle: StringSource? = null,
    val style: Style = Style.NORMAL,
    val id: String = ""
) {

    /**
     * Either nothing, a text label or a button, each of the last two carrying its own text.
     */
    sealed class ComplementaryItem {
        object Empty: ComplementaryItem()
        data class Label(val text: StringSource): ComplementaryItem()
        data class Button(val text: StringSource): ComplementaryItem()
    }

    enum class Style {
        NORMAL, LIGHT;

        /**
         * Both styles return the same colour resource; they differ only in text appearance, bold
         * large for NORMAL and small for LIGHT.
         */
        fun getTitleColor(): Value = when(this) {
            NORMAL -> Value.ResValue(R.color.color494746)
            LIGHT -> Value.ResValue(R.color.color494746)
        }

        fun getTitleAppearance() = when(this) {
            NORMAL -> R.style.TextAppearance_Large_Bold
            LIGHT -> R.style.TextAppearance_Small
        }
    }
}
