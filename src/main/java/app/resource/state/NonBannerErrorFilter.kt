/*
 * Keeps every non-error state, and keeps an error only when its type is INLINED, so an Error
 * paired with BANNER is rejected.
 */
package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.functions.Predicate

internal object NonBannerErrorFilter : Predicate<Pair<ResourceState<*>, ResourceStateErrorType>> {
    override fun test(t: Pair<ResourceState<*>, ResourceStateErrorType>): Boolean =
        t.first.let { resourceState ->
            resourceState !is ResourceState.Error<*> || t.second == ResourceStateErrorType.INLINED
        }
}
