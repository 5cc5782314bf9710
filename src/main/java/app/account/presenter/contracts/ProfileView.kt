package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

interface ProfileView : BaseViewContract {
    fun sendLinkTapped()
    fun backTapped()
    /**
     * The email field's text and its validity.
     */
    fun emailChanged(email: String, isValid: Boolean)
}
