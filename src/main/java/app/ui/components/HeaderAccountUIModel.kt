/*
 * Carries a header's account state: logged out, or logged in with optional savings text.
 */
package app.ui.components

data class HeaderAccountUIModel(
    val state: HeaderAccountState
) {
    sealed class HeaderAccountState {
        object LoggedOutState : HeaderAccountState()
        data class LoggedIn(val savings: String?) : HeaderAccountState()
    }
}
