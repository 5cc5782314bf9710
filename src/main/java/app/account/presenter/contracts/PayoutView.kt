package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * What the request-code screen tells its presenter.
 */
interface PayoutView : BaseViewContract {
    fun load()
    /** The close tap. */
    fun clear()
    /** Send the code by text message. */
    fun showList()
    /** The privacy policy link. */
    fun showSummary()
    /** The terms of use link. */
    fun showOptions()
    /** Send the code by a voice call. */
    fun showEmpty()
    fun setFilter(phoneNumber: String, isPhoneNumberValid: Boolean)
}
