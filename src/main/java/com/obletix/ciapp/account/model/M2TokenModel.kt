/*
 * Holds a token string with its expiration and kind, and compares instances by value, so two
 * tokens with the same string, expiration and type are equal and hash alike.
 */
package com.obletix.ciapp.account.model

import com.obletix.ciapp.common.model.BaseModel
import java.util.Date

class M2TokenModel(val value: String, val expiration: Expiration, val type: Type) : BaseModel {

  /**
   * Never is a single object and so compares by identity, while OnDate compares and hashes by its
   * date alone.
   */
  sealed class Expiration {
    object Never : Expiration()
    class OnDate(val date: Date) : Expiration() {

      override fun equals(other: Any?): Boolean {
        if (this === other)
          return true
        if (other !is OnDate)
          return false
        if (date != other.date)
          return false
        return true
      }

      override fun hashCode(): Int {
        return date.hashCode()
      }

      override fun toString(): String {
        return "OnDate(date=$date)"
      }
    }
  }

  enum class Type { ACCESS_TOKEN }

  override fun equals(other: Any?): Boolean {
    if (this === other)
      return true
    if (other !is M2TokenModel)
      return false
    if (value != other.value)
      return false
    if (expiration != other.expiration)
      return false
    if (type != other.type)
      return false
    return true
  }

  override fun hashCode(): Int {
    var result = value.hashCode()
    // Combines the fields in the same order as equals with a 31 multiplier; any field added to
    // equals must be added here too.
    result = 31 * result + expiration.hashCode()
    result = 31 * result + type.hashCode()
    return result
  }

  override fun toString(): String {
    return "M2TokenModel(value=$value, expiration=$expiration, type=$type)"
  }
}
