package app.account.presenter.contracts

import android.app.Activity
import com.obletix.ciapp.account.model.UserAccountModel
import app.ui.contracts.BaseViewContract

/**
 * What the register screen tells its presenter: field input with its validity, taps, and the
 * outcome of an Apple sign-in (saveItem, saveText).
 */
interface SettingsView : BaseViewContract {
    fun openTermsOfUse()
    fun openPrivacyPolicy()
    fun openCCPA()
    fun onCancelTapped()
    fun onEmailInput(email: String, isValid: Boolean)
    fun onPasswordInput(password: String, isValid: Boolean)
    fun onZipInput(zipcode: String, isValid: Boolean)
    fun onRegisterAccountTapped()
    fun onBackTapped()
    fun onLoginWithFacebookTapped(activity: Activity)
    fun onLoginWithAppleTapped()
    fun clear()
    fun saveItem(userAccount: UserAccountModel)
    fun saveText(throwable: Throwable)
}
