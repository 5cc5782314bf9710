package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Pairs the new state with the previous error type; states carrying data always pair with BANNER.
 */
internal object ResourceStatePairCombiner
    : BiFunction<Pair<ResourceState<*>, ResourceStateErrorType?>, ResourceState<*>, Pair<ResourceState<*>, ResourceStateErrorType?>> {
    override fun apply(
        t1: Pair<ResourceState<*>, ResourceStateErrorType?>,
        t2: ResourceState<*>
    ): Pair<ResourceState<*>, ResourceStateErrorType?> = when (t2) {
        is ResourceState.Obsolete, is ResourceState.Success -> Pair(t2, ResourceStateErrorType.BANNER)
        else -> Pair(t2, t1.second)
    }
}
