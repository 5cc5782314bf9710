/*
 * Holds the join and sign-in tap callbacks and whether a top divider shows.
 */
package app.ui.atoms

data class ProfileAuthenticationUIModel(
    val joinTapped: () -> Unit,
    val signInTapped: () -> Unit,

    val showTopDivider: Boolean
)
