/*
 * Tap callbacks a view forwards for the settings and close buttons.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface AppLevelDisabledActions : BaseViewContract {
    fun onSettingsTapped()
    fun onCloseTapped()
}
