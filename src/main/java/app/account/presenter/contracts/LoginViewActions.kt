package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

interface LoginViewActions : BaseViewContract {
    fun showLoginForm()
    fun hideProgress()
    /**
     * setEmail and setPassword also take whether that input stays enabled.
     */
    fun setEmail(email: String, enabled: Boolean)
    fun setPassword(password: String, enabled: Boolean)
    fun showValidation(error: String, visible: Boolean)
    fun submitLogin()
    fun showProgress()
    fun clearForm()
}
