/*
 * Refreshes the owning mapper's cache policy when the action runs.
 */
package app.cache.transform

import io.reactivex.rxjava3.functions.Action

internal class ClearCacheAction<T : Any>(private val owner: DoOnDisposeMapper<T>) : Action {
    override fun run() {
        owner.policy.refresh()
    }
}
