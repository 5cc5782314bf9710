/*
 * Assertion that counts Unicode letters, so accented and non-Latin letters count but digits and
 * symbols do not.
 */
package app.ui.validation

import com.obletix.ciapp.R

class MinLettersAssertion : TextInputAssertion() {

    /**
     * This is public and set directly. While it is null, validate passes and describe returns an
     * empty string.
     */
    var minLetters : Int? = null

    override fun validate(value: String): Boolean {
        return minLetters?.let {
            "[\\p{L}]".toRegex().findAll(value).count() >= it
        } ?: true
    }

    override fun describe(): String {
        val prefix = context.getString(R.string.textInput_assertionPrefix_text) + " "
        // Without a minimum there is nothing to describe
        return minLetters?.let {
            StringBuilder(prefix).apply {
                append(context.resources.getQuantityString(R.plurals.textInput_letterAssertionAtLeast_text, it, it))
            }.toString()
        } ?: ""
    }
}
