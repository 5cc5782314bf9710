package com.obletix.ciapp.account.view

import app.ui.atoms.TrailingIconStyle

/**
 * Where a profile link opens: inside the app, or in an outside browser; each shows its own
 * trailing icon.
 */
enum class ProfileLinkStyle(val targetType: TrailingIconStyle) {
    IN_APP(TrailingIconStyle.ChevronIconStyle),
    EXTERNAL(TrailingIconStyle.ExternalLinkIconStyle)
}
