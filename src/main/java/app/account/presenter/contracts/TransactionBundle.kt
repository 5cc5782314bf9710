package app.account.presenter.contracts

import app.ui.contracts.DeepLinkState

/**
 * Typed on TransactionView through DeepLinkState, so deep links reach the shopping history.
 */
interface TransactionBundle : DeepLinkState<TransactionView> {
    val transactionView: TransactionView
    val transactionViewModels: TransactionViewModelsExt
}
