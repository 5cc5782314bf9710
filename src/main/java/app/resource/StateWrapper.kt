package app.resource

import app.ValueHolder
import app.ui.text.ViewUtils
import app.state.Optional
import y.b.j0.d.Function

object StateWrapper : Function<Optional<*>, ValueHolder<*>> {
    override fun apply(it: Optional<*>): ValueHolder<*> =
        ValueHolder(ViewUtils.toValue(it))
}
