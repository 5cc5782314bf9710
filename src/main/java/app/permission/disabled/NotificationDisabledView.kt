/*
 * Exposes one object's command and stream sides for the view to bind.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface NotificationDisabledView : BasePresenterContract {
    val actions: NotificationDisabledActions
    val state: NotificationDisabledState
}
