package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * What the PayPal link form tells its presenter: each field's text with its validity, and taps.
 */
interface LoginViewActions : BaseViewContract {
    fun start()
    /** The first name field. */
    fun setPassword(value: String, isValid: Boolean)
    /** The last name field. */
    fun showValidation(value: String, isValid: Boolean)
    fun setEmail(value: String, isValid: Boolean)
    /** The link with PayPal tap. */
    fun showProgress()
    /** The later tap. */
    fun hideProgress()
    /** The close tap. */
    fun clearForm()
    /** The back press. */
    fun submitLogin()
    /** The create-a-PayPal-account link. */
    fun showRegistration()
}
