/*
 * Collects assertions for one EditText, checks the current text against all of them in build, and
 * publishes each result.
 */
package app.ui.validation

import android.widget.EditText
import io.reactivex.rxjava3.subjects.ReplaySubject

class TextInputBuilder(private val editText: EditText) {

    /**
     * A ReplaySubject hands every past result to late subscribers as well.
     */
    val stateSubject: ReplaySubject<ValidationResult> = ReplaySubject.create()
    private val assertions: MutableList<TextInputAssertion> = mutableListOf()

    fun emailAssertion() = addAssertion(EmailAssertion())
    fun lengthAssertion() = addAssertion(MinLengthAssertion())
    fun numberAssertion() = addAssertion(MinDigitsAssertion())

    /**
     * Failures are kept in the order the assertions were added. With no assertions added, the
     * result is valid.
     */
    fun build(): ValidationResult {
        val validationResult = ValidationResult()
        assertions.forEach { assertion ->
            val isValid = assertion.validate(editText.text.toString())
            if (!isValid) {
                validationResult.errors.add(assertion)
            }
        }
        stateSubject.onNext(validationResult)
        return validationResult
    }

    /**
     * Sets the context before returning, so callers can chain withMessage or a setter such as
     * setMinLength right away.
     */
    fun <T> addAssertion(assertion: T): T where T : TextInputAssertion {
        assertions.add(assertion)
        assertion.context = editText.context
        return assertion
    }
}
