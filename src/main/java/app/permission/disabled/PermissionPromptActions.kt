package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Entry points the prompt view calls for settings, retry and close.
 */
interface PermissionPromptActions : BaseViewContract {
    fun onOpenSettings()
    fun onRetry()
    fun onCloseTapped()
}
