package app.account.presenter.contracts

import app.ui.contracts.DeepLinkState

/**
 * Typed on TransactionView through DeepLinkState, unlike the BasePresenterContract bundles.
 */
interface TransactionBundle : DeepLinkState<TransactionView> {
    fun getTransactionView(): TransactionView
    fun getTransactionViewModels(): TransactionViewModelsExt
}
