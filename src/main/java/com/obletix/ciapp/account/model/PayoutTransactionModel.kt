/*
 * Describes one payout by id, amount, status and trip date, with equality and hashing over all
 * four fields.
 */
package com.obletix.ciapp.account.model

import com.obletix.ciapp.common.model.BaseModel
import java.util.Date

class PayoutTransactionModel(val id: String, val amount: Double, val status: Status,
                             val tripDate: Date) : BaseModel {

  enum class Status { PENDING, SUCCESS, FAILED }

  override fun equals(other: Any?): Boolean {
    if (this === other)
      return true
    if (other !is PayoutTransactionModel)
      return false
    if (id != other.id)
      return false
    // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, matching how
    // Double.hashCode treats those values.
    if (java.lang.Double.compare(amount, other.amount) != 0)
      return false
    if (status != other.status)
      return false
    if (tripDate != other.tripDate)
      return false
    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + amount.hashCode()
    result = 31 * result + status.hashCode()
    result = 31 * result + tripDate.hashCode()
    return result
  }

  override fun toString(): String {
    return "PayoutTransactionModel(id=$id, amount=$amount, status=$status, tripDate=$tripDate)"
  }
}
