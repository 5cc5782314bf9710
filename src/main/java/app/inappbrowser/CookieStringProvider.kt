package app.inappbrowser

import app.resource.state.ResourceState
import y.b.j0.b.r_2

interface CookieStringProvider {
    fun getCookieString(): r_2<ResourceState<out String>>
}
