/*
 * Holds two reminder flags, compared and hashed by both values.
 */
package com.obletix.ciapp.account.model

import com.fasterxml.jackson.annotation.JsonProperty

class RemainingStepsStateModel(val hideReminder: Boolean,
                               @get:JsonProperty("isExpanded") val isExpanded: Boolean) {

  override fun equals(other: Any?): Boolean {
    if (this === other)
      return true
    if (other !is RemainingStepsStateModel)
      return false
    if (hideReminder != other.hideReminder)
      return false
    if (isExpanded != other.isExpanded)
      return false
    return true
  }

  override fun hashCode(): Int {
    // Each flag maps to 1 or 0, so the four combinations hash to 0, 1, 31 and 32.
    var result = if (hideReminder) 1 else 0
    result = 31 * result + (if (isExpanded) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "RemainingStepsStateModel(hideReminder=$hideReminder, isExpanded=$isExpanded)"
  }
}
