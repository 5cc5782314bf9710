/*
 * A button title paired with a style, which is either plain or shows an icon whose image may be
 * null.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

data class ExpansionButtonUIModel(
        val title: StringSource,
        val style: ExpansionButtonStyle
) {

    sealed class ExpansionButtonStyle {
        object PlainStyle : ExpansionButtonStyle()
        data class IconButtonStyle(val icon: ImageSource? = null) : ExpansionButtonStyle()
    }

}
