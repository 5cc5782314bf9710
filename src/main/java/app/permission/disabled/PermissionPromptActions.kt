package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Entry points the prompt view calls for link, tertiary and close.
 */
interface PermissionPromptActions : BaseViewContract {
    fun onLinkButtonTapped()
    fun onTertiaryButtonTapped()
    fun onCloseButtonTapped()
}
