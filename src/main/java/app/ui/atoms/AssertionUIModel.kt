/*
 * A text with an id and a flag for whether it is valid.
 */
package app.ui.atoms

data class AssertionUIModel(val id: Int, val text: String, val isValid: Boolean)
