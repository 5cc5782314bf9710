package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

interface LoginView : BaseViewContract {
    fun showLoginForm()
    /**
     * Shows or hides an error for the field named by field.
     */
    fun showFieldError(field: String, visible: Boolean)
    fun showForgotPassword()
    fun hideKeyboard()
    fun showSocialLogin()
}
