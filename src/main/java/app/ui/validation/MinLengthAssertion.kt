/*
 * Assertion requiring the input to hold at least a minimum number of characters, set fluently
 * through setMinLength.
 */
package app.ui.validation

import com.obletix.ciapp.R

class MinLengthAssertion : TextInputAssertion() {

    private var minLength : Int? = null

    override fun validate(value: String): Boolean {
        return minLength?.let {
            // Counts UTF-16 chars. A minimum of 5 rejects "abcd", which has 4, and accepts
            // "abcde". An unset minimum accepts everything.
            value.length >= it
        } ?: true
    }

    fun setMinLength(minLength: Int): MinLengthAssertion {
        this.minLength = minLength
        return this
    }

    override fun describe(): String {
        val prefix = context.getString(R.string.textInput_assertionPrefix_text) + " "
        // Without a minimum there is nothing to describe
        return minLength?.let {
            StringBuilder(prefix).apply {
                // The same count fills both the plural choice and the placeholder.
                append(context.resources.getQuantityString(R.plurals.textInput_lengthAssertionAtLeast_text, it, it))
            }.toString()
        } ?: ""
    }
}
