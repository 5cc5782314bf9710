package app.permission.disabled

import app.ui.contracts.BasePresenterContract

/**
 * Contract handing the prompt's actions and state to the view together.
 */
interface PermissionPromptView : BasePresenterContract {
    val actions: PermissionPromptActions
    val state: PermissionPromptState
}
