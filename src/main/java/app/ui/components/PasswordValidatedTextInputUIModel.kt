/*
 * Describes a titled text input: its title, current text and optional hint.
 */
package app.ui.components

import com.obletix.ciapp.common.StringSource

data class PasswordValidatedTextInputUIModel(
    val title: StringSource,
    val value: String = "",
    val hint: StringSource? = null
)
