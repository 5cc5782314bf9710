/*
 * Delegates unwrapping an optional state to ViewUtils.toModel; the result may be null.
 */
package app.resource

import app.ui.text.ViewUtils
import app.resource.state.Optional
import io.reactivex.rxjava3.functions.Function

object StateToModelMapper : Function<Optional<*>, Any?> {
    override fun apply(it: Optional<*>): Any? = ViewUtils.toModel<Any>(it)
}
