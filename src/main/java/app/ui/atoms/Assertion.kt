package app.ui.atoms

data class Assertion(val id: Int, val text: String, val isValid: Boolean)
