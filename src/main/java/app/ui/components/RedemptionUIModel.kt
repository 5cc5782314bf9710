/*
 * Immutable display data for one redemption row, whose nested sealed types select RedemptionView's
 * icon and status text; Finished always carries a credited text.
 */
package app.ui.components

import com.obletix.ciapp.common.StringSource

data class RedemptionUIModel(
  val id: String,
  val submissionDate: StringSource,
  val retailer: StringSource,
  val transactionType: TransactionType,
  val state: State,
  val showTopDivider: Boolean = false,
  val itemTapped: (String) -> Unit
) {

  sealed class TransactionType {
    object ReceiptType : TransactionType()
    object LoyaltyCardType : TransactionType()
  }

  sealed class State {
    object Processing : State()
    data class Inquired(val credited: String?) : State()
    data class Finished(val credited: String) : State()
  }
}
