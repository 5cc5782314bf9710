/*
 * Closed set of two routes, Start and Finish, carrying no data.
 */
package app.navigation

sealed class Route {

    object Start : Route()

    object Finish : Route()
}
