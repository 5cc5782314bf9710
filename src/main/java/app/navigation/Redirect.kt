package app.navigation

import y.b.j0.b.a

interface Redirect {

    /**
     * Same signature as RouteMapper.map; neither type extends the other.
     */
    fun map(route: Route): a
}
