/*
 * Maps a route to a Completable, with the same signature as Redirect.map.
 */
package app.navigation

import io.reactivex.rxjava3.core.Completable

interface RouteMapper {

    fun map(route: Route): Completable
}
