/*
 * Base for input rules. The context must be assigned before describe or withMessage is called,
 * because reading an unset lateinit property throws.
 */
package app.ui.validation

import android.content.Context
import androidx.annotation.StringRes

abstract class TextInputAssertion {

    lateinit var context: Context
    /**
     * Only withMessage can set this.
     */
    var message: String? = null
        private set

    abstract fun validate(value: String): Boolean
    abstract fun describe(): String

    fun withMessage(@StringRes res: Int): TextInputAssertion {
        message = context.getString(res)
        return this
    }
}
