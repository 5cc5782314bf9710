/*
 * Wraps each mapped Completable so that disposing it refreshes the cache policy.
 */
package app.cache.transform

import com.obletix.ciapp.common.cache.CachePolicy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class DoOnDisposeMapper<T : Any>(
        private val mapper: (T) -> Completable,
        val policy: CachePolicy
) : Function<T, Completable> {
    /**
     * doOnDispose fires only on disposal, not on normal completion or error, so a finished
     * Completable leaves the policy as it is.
     */
    override fun apply(data: T) = mapper(data).doOnDispose(ClearCacheAction(this))
}
