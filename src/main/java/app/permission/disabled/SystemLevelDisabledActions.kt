/*
 * Settings and close tap callbacks the view forwards to its presenter.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface SystemLevelDisabledActions : BaseViewContract {
    fun onSettingsTapped()
    fun onCloseTapped()
}
