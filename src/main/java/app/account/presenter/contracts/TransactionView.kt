package app.account.presenter.contracts

import app.ui.contracts.ViewOwner

/**
 * What the shopping history screen tells its presenter.
 */
interface TransactionView : ViewOwner {
    fun onViewAttached()
    fun retryTapped()
    fun transactionTapped(id: String)
    fun customerCareTapped()
    fun faqTapped()
}
