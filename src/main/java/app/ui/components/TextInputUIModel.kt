/*
 * Describes a text input's labels, starting value and input settings, with an optional validator
 * given as a TextInputBuilder receiver block; the defaults give an empty field.
 */
package app.ui.components

import app.ui.validation.TextInputBuilder
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.molecules.InputType

data class TextInputUIModel(
    val title: StringSource,
    val subtitleType: SubtitleType = SubtitleType.EmptySubtitle,
    val value: String = "",
    val hint: StringSource? = null,
    val inputType: InputType = InputType.TEXT,
    val inputLength: Int = -1,
    val validator: (TextInputBuilder.() -> Unit)? = null
)
