/*
 * Extracts a value from an optional via ViewUtils.toValue and wraps it in a ValueHolder for
 * downstream use.
 */
package app.resource

import app.ValueHolder
import app.ui.text.ViewUtils
import app.resource.state.Optional
import io.reactivex.rxjava3.functions.Function

object StateWrapper : Function<Optional<*>, ValueHolder<*>> {
    override fun apply(it: Optional<*>): ValueHolder<*> =
        ValueHolder(ViewUtils.toValue(it))
}
