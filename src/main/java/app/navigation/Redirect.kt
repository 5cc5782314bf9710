/*
 * Maps a route to a Completable that completes or fails once.
 */
package app.navigation

import io.reactivex.rxjava3.core.Completable

interface Redirect {

    fun map(route: Route): Completable
}
