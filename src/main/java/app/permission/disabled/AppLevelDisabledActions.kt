package app.permission.disabled

import app.ui.text.contracts.BaseViewContract

/**
 * Tap entry points the view calls; the presenter republishes each one as a stream.
 */
interface AppLevelDisabledActions : BaseViewContract {
    fun onSettingsTapped()
    fun onCloseTapped()
}
