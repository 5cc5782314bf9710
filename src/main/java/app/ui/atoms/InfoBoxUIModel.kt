/*
 * Describes an info box: optional title, description, bold trailing description text and action
 * buttons, plus a style defaulting to DefaultStyle.
 */
package app.ui.atoms

import app.ui.text.Value
import com.obletix.ciapp.common.StringSource

/**
 * UI Model for InfoBoxes
 */
data class InfoBoxUIModel(
    val title: StringSource? = null,
    val description: StringSource? = null,
    val descriptionSpan: StringSource? = null,
    val actionButtons: List<ActionButton>? = null,
    val style: InfoBoxStyle = InfoBoxStyle.DefaultStyle
) {

    /**
     * buttonTapped runs each time the matching button is clicked.
     */
    data class ActionButton(val title: StringSource, val buttonTapped: () -> Unit)

    sealed class InfoBoxStyle {
        object DefaultStyle : InfoBoxStyle()
        object HighlightedStyle : InfoBoxStyle()
        /**
         * Only this style carries a color, used for the title.
         */
        class AccentStyle(val accentColor: Value) : InfoBoxStyle()
    }
}
