/*
 * Converts a pair holding a nullable Boolean into one holding a non-null Boolean. A null first
 * element throws through the !! operator.
 */
package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.functions.Function

internal object PairCopier : Function<Pair<Boolean?, ResourceStateErrorType>, Pair<Boolean, ResourceStateErrorType>> {
    override fun apply(t: Pair<Boolean?, ResourceStateErrorType>) = Pair(t.first!!, t.second)
}
