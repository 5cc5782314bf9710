/*
 * Keeps the pair's first value and replaces the Resource with whether it is Resource.Loading.
 */
package app.result

import io.reactivex.rxjava3.functions.Function

object LoadingPairMapper : Function<kotlin.Pair<Any?, Resource>, Pair<Any?, Boolean>> {
    override fun apply(resource: kotlin.Pair<Any?, Resource>): Pair<Any?, Boolean> {
        return resource.first to (resource.second is Resource.Loading)
    }
}
