/*
 * Button callbacks the notification sheet's view calls for settings and close.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface NotificationDisabledActions : BaseViewContract {
    fun onSettingsTapped()
    fun onCloseTapped()
}
