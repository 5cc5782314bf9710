/*
 * Supplies the cookie string for browser pages as a stream of resource states.
 */
package app.inappbrowser

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable

interface CookieStringProvider {
    fun getCookieString(): Observable<ResourceState<out String>>
}
