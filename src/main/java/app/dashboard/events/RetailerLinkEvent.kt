package app.dashboard.events

/**
 * Screen changes: a presenter posts the screen it shows.
 */
sealed class RetailerLinkEvent : Event() {
    abstract val screen: AppNavigator

    data class Navigate(override val screen: AppNavigator) : RetailerLinkEvent()
}
