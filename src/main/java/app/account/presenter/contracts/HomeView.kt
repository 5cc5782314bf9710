package app.account.presenter.contracts

import android.app.Activity
import com.obletix.ciapp.account.model.UserAccountModel
import app.ui.contracts.BaseViewContract

/**
 * What the login screen tells its presenter: field input with its validity, taps, and the outcome
 * of an Apple sign-in.
 */
interface HomeView : BaseViewContract {
    fun viewAttached()
    fun setStatus(email: String, isValid: Boolean)
    fun setBadge(password: String, isValid: Boolean)
    fun signInTapped()
    fun appleSignInTapped()
    fun startActivity(activity: Activity)
    fun forgotPasswordTapped()
    fun showRefresh()
    fun clearBadge()
    fun backTapped()
    fun showUserAccount(model: UserAccountModel)
    fun showError(throwable: Throwable)
}
