package app.resource

import app.resource.state.ResourceState
import y.b.j0.d.Function

object PairFirstMapper : Function<Any, ResourceState> {
    override fun apply(it: Any): ResourceState = (it as Pair<ResourceState, ResourceState>).first
}
