/*
 * Hands a view the search screen's command interface and its observable streams.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface SystemLocationDisabledView : BasePresenterContract {
    val actions: SystemLocationDisabledActions
    val state: SystemLocationDisabledState
}
