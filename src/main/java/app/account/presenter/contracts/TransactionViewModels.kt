package app.account.presenter.contracts

import app.account.profile.PermissionUIModel
import y.b.j0.b.g

/**
 * Transaction state stream, plus retry and close as Unit signals.
 */
interface TransactionViewModels {
    fun getTransactionStream(): g<PermissionUIModel>
    fun getRetryStream(): g<Unit>
    fun getCloseStream(): g<Unit>
}
