package app.account.presenter.contracts

import android.app.Activity
import com.obletix.ciapp.account.model.UserAccountModel
import app.ui.contracts.BaseViewContract

interface HomeView : BaseViewContract {
    fun showWelcome()
    fun showError(error: Throwable)
    fun showMenu()
    fun clearMenu()
    fun startActivity(activity: Activity)
    /**
     * Argument order matters: the String named visible first, then the Boolean named total.
     */
    fun setBadge(visible: String, total: Boolean)
    fun clearBadge()
    fun showUserAccount(userAccount: UserAccountModel)
    fun showRefresh()
    fun hideRefresh()
    fun setStatus(text: String, visible: Boolean)
}
