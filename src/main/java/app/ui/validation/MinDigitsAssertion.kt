/*
 * Assertion that counts decimal digits in the input against a minimum set through setMinDigits,
 * which returns the assertion for chaining.
 */
package app.ui.validation

import com.obletix.ciapp.R

class MinDigitsAssertion : TextInputAssertion() {

    private var minDigits : Int? = null

    override fun validate(value: String): Boolean {
        // With no minimum every value passes. With a minimum of 2, "a1b" has one digit and fails.
        return minDigits?.let {
            "[\\d]".toRegex().findAll(value).count() >= it
        } ?: true
    }

    fun setMinDigits(minDigits: Int): MinDigitsAssertion {
        this.minDigits = minDigits
        return this
    }

    override fun describe(): String {
        val prefix = context.getString(R.string.textInput_assertionPrefix_text) + " "
        // Without a minimum there is nothing to describe
        return minDigits?.let {
            StringBuilder(prefix).apply {
                // The count serves both as the plural selector and as the format argument.
                append(context.resources.getQuantityString(R.plurals.textInput_numberAssertionAtLeast_text, it, it))
            }.toString()
        } ?: ""
    }
}
