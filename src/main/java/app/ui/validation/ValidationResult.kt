/*
 * Holds the assertions that failed. The result is valid when none failed.
 */
package app.ui.validation

class ValidationResult {

    val errors: MutableList<TextInputAssertion> = mutableListOf()

    val isValid: Boolean
        get() = errors.isEmpty()

    val errorsCopy: List<TextInputAssertion> = errors
}
