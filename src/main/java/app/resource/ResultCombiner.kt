/*
 * Packs three optional lists and one resource state into a Quad in argument order, so a
 * four-source Rx combination can emit them as one value.
 */
package app.resource

import app.resource.state.Optional
import app.resource.state.ResourceState
import io.reactivex.rxjava3.functions.Function4

object ResultCombiner :
    Function4<Optional<List<Any?>?>, Optional<List<Any?>?>, ResourceState<*>, Optional<List<Any?>?>, Quad<Optional<List<Any?>?>, Optional<List<Any?>?>, ResourceState<*>, Optional<List<Any?>?>>> {
    /**
     * No values are inspected; the third slot always holds the resource state.
     */
    override fun apply(
        t1: Optional<List<Any?>?>,
        t2: Optional<List<Any?>?>,
        t3: ResourceState<*>,
        t4: Optional<List<Any?>?>
    ): Quad<Optional<List<Any?>?>, Optional<List<Any?>?>, ResourceState<*>, Optional<List<Any?>?>> =
        Quad(t1, t2, t3, t4)
}
