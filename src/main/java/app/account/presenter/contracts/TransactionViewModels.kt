/*
 * A transaction screen's streams: a permission UI model plus retry and close signals.
 */
package app.account.presenter.contracts

import app.account.profile.PermissionUIModel
import io.reactivex.rxjava3.core.Flowable

interface TransactionViewModels {
    fun getTransactionStream(): Flowable<PermissionUIModel>
    fun getRetryStream(): Flowable<Unit>
    fun getCloseStream(): Flowable<Unit>
}
