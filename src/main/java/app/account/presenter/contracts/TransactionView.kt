package app.account.presenter.contracts

import app.ui.contracts.ViewOwner

/**
 * Message, empty, cancel and retry states for a transaction screen.
 */
interface TransactionView : ViewOwner {
    fun showMessage(code: String)
    fun showEmpty()
    fun showCancel()
    fun showRetry()
}
