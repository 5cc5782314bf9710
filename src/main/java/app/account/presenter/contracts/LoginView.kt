package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * What the verify-code screen tells its presenter.
 */
interface LoginView : BaseViewContract {
    fun onAttached()
    /** The verify tap. */
    fun showLoginForm()
    /** The code field's text and its validity. */
    fun showFieldError(code: String, isValid: Boolean)
    /** The resend tap. */
    fun showForgotPassword()
    /** The close tap. */
    fun hideKeyboard()
    /** The change-number tap. */
    fun showSocialLogin()
}
