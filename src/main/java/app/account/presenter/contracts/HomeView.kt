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
    fun emailChanged(email: String, isValid: Boolean)
    fun passwordChanged(password: String, isValid: Boolean)
    fun signInTapped()
    fun appleSignInTapped()
    fun facebookSignInTapped(activity: Activity)
    fun forgotPasswordTapped()
    fun signUpTapped()
    fun closeTapped()
    fun backTapped()
    fun appleSignInSucceeded(model: UserAccountModel)
    fun appleSignInFailed(throwable: Throwable)
}
