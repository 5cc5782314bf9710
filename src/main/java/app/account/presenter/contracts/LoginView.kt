package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * What the verify-code screen tells its presenter.
 */
interface LoginView : BaseViewContract {
    fun onAttached()
    /** The verify tap. */
    fun verifyTapped()
    /** The code field's text and its validity. */
    fun codeChanged(code: String, isValid: Boolean)
    /** The resend tap. */
    fun resendTapped()
    /** The close tap. */
    fun closeTapped()
    /** The change-number tap. */
    fun changeNumberTapped()
}
