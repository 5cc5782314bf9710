package app.navigation

import y.b.j0.b.a

interface RouteMapper {

    /**
     * Same signature as Redirect.map, but the two interfaces are unrelated.
     */
    fun map(route: Route): a
}
