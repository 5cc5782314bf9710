/*
 * Assertion that passes only when the whole input matches Android's email address pattern.
 */
package app.ui.validation

import android.util.Patterns
import com.obletix.ciapp.R

class EmailAssertion : TextInputAssertion() {

    override fun validate(value: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(value).matches()
    }

    override fun describe(): String {
        // Yields the shared prefix, then a space, then the email rule text.
        return StringBuilder(context.getString(R.string.textInput_assertionPrefix_text) + " ").apply {
            append(context.getString(R.string.textInput_emailAssertion_text))
        }.toString()
    }
}
