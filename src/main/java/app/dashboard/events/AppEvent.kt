package app.dashboard.events

/**
 * What the user did to the shopping list, posted on the event bus.
 */
sealed class AppEvent : Event() {
    object ItemChecked : AppEvent()
    object ItemRemoved : AppEvent()

    // Profile
    object ScreenOpened : AppEvent()
    object TermsOfServiceOpened : AppEvent()
    object PrivacyPolicyOpened : AppEvent()
    object FaqOpened : AppEvent()
}
