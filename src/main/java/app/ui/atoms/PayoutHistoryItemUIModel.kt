/*
 * Models one payout row: an amount and a status. The status is Success with its credit date and a
 * today flag, Pending, or Failed with its date and a customer care callback.
 */
package app.ui.atoms

import com.obletix.ciapp.common.StringSource

data class PayoutHistoryItemUIModel(
    val amount: StringSource,
    val status: PayoutStatus,
) {
    sealed class PayoutStatus {
        data class Success(val creditedDate: StringSource, val isToday: Boolean) : PayoutStatus()
        object Pending : PayoutStatus()
        data class Failed(
            val failedDate: StringSource,
            val customerCareTapped: () -> Unit
        ) : PayoutStatus()
    }
}
