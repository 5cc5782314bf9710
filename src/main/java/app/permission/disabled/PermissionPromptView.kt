package app.permission.disabled

import app.ui.contracts.BasePresenterContract

/**
 * Contract handing the link-retailer prompt's inputs and outputs to the view together.
 */
interface PermissionPromptView : BasePresenterContract {
    val inputs: PermissionPromptActions
    val outputs: PermissionPromptState
}
