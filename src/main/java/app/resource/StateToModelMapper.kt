package app.resource

import app.ui.text.ViewUtils
import app.state.Optional
import y.b.j0.d.Function

object StateToModelMapper : Function<Optional<*>, Any?> {
    override fun apply(it: Optional<*>): Any? = ViewUtils.toModel<Any>(it)
}
