package app.account.presenter.contracts

import android.app.Activity
import com.obletix.ciapp.account.model.UserAccountModel
import app.ui.contracts.BaseViewContract

/**
 * setCheck, setToggle and setValue each take a text plus a visibility flag. Logout and delete each
 * have their own dialog.
 */
interface SettingsView : BaseViewContract {
    fun startActivity(activity: Activity)
    fun setCheck(check: String, visible: Boolean)
    fun setToggle(toggle: String, visible: Boolean)
    fun showMenu()
    fun showError(error: Throwable)
    fun showUserAccount(userAccount: UserAccountModel)
    fun hide()
    fun showSwitch()
    fun setValue(value: String, visible: Boolean)
    fun showReset()
    fun clear()
    fun showOptions()
    fun showLogoutDialog()
    fun showDeleteDialog()
}
