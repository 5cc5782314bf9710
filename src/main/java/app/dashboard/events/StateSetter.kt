package app.dashboard.events

/**
 * An event that is told the screen that was current when it was posted.
 */
interface StateSetter {
    fun setState(navigator: AppNavigator)
}
