/*
 * Immutable bundle of a button's image, text color, title and enabled flag.
 */
package app.offers.search.ui

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.common.StringSource

data class ButtonUIModel(
    val image: ImageSource,
    val textColor: Value,
    val title: StringSource,
    val isEnabled: Boolean
)
