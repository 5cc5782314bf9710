/*
 * Holds a user-journey row's email, a subtitle marked as normal or warning text, and whether to
 * show a top divider.
 */
package app.ui.atoms

import com.obletix.ciapp.common.StringSource

data class UserJourneyUIModel(
    val email: StringSource,
    val subtitle: UserJourneySubtitle,
    val showTopDivider: Boolean
) {
    sealed class UserJourneySubtitle {
        data class NormalSubtitle(val text: StringSource) : UserJourneySubtitle()
        data class WarningSubtitle(val text: StringSource) : UserJourneySubtitle()
    }
}
