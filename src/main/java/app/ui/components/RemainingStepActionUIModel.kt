package app.ui.components

import com.obletix.ciapp.common.StringSource

class RemainingStepActionUIModel(
  val todoDescription: StringSource,
  val doneDescription: StringSource,
  val isDone: Boolean,
  val action: () -> Unit) {

  // The action is left out of equality and hashing
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing exact classes rejects null and subclasses, so equality stays symmetric.
    if (javaClass != other?.javaClass) return false

    other as RemainingStepActionUIModel

    if (todoDescription != other.todoDescription) return false
    if (doneDescription != other.doneDescription) return false
    return isDone == other.isDone
  }

  override fun hashCode(): Int {
    var result = todoDescription.hashCode()
    // Mixes the three compared fields with the usual multiplier of 31, so models that are equal
    // hash alike.
    result = 31 * result + doneDescription.hashCode()
    result = 31 * result + isDone.hashCode()
    return result
  }

  /**
   * Unlike equals and hashCode, the text includes the action.
   */
  override fun toString(): String =
    "RemainingStepActionUIModel(todoDescription=$todoDescription, doneDescription=$doneDescription, isDone=$isDone, action=$action)"
}
