package com.obletix.ciapp.account.view.binder

/**
 * Row kinds for the profile list, one per cell layout.
 */
enum class ProfileCellType {
    AUTHENTICATION,
    SAVINGS_INFO,
    USER_JOURNEY,
    LIST_HEADER,
    BUTTON,
    LIST_SEPARATOR,
    LIST_FOOTER
}
