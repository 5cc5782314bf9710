/*
 * Exposes one object's command and stream sides for the view to bind.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface SystemLevelDisabledView : BasePresenterContract {
    val actions: SystemLevelDisabledActions
    val state: SystemLevelDisabledState
}
