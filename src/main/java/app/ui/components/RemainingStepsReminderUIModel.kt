/*
 * Describes a reminder card for remaining steps: a title, an optional icon, and a body that is
 * either a list of step actions or a single call-to-action button. It also holds a complementary
 * control (none, an expand toggle or a close button) and a colour theme. Sealed classes keep each
 * choice to a closed set, and the cases that hold callbacks override equality so that models
 * compare by their displayed state only.
 */
package app.ui.components

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class RemainingStepsReminderUIModel(
  val title: StringSource,
  val icon: ImageSource?,
  val content: Content,
  val complementaryAction: ComplementaryAction,
  val theme: Theme
) {

  /**
   * Each theme bundles accent, text and icon-tint colours as resource values; the two themes share
   * text and tint colours and differ only in accent.
   */
  sealed class Theme(
    val accentColor: Value,
    val textColor: Value,
    val iconTint: Value
  ) {
    object DefaultTheme : Theme(
      accentColor = Value.ResValue(R.color.color4DB1A8),
      textColor = Value.ResValue(R.color.color2F2E2D),
      iconTint = Value.ResValue(R.color.color494746)
    )

    object WarningTheme : Theme(
      accentColor = Value.ResValue(R.color.colorFFA000),
      textColor = Value.ResValue(R.color.color2F2E2D),
      iconTint = Value.ResValue(R.color.color494746)
    )
  }

  sealed class Content {
    /**
     * Uses generated equality, so two ListActions compare their action lists element by element.
     */
    data class ListActions(val actions: List<RemainingStepActionUIModel>) : Content()
    data class CallToAction(
      val description: StringSource?,
      val buttonTitle: StringSource,
      val buttonIcon: ImageSource?,
      val action: () -> Unit
    ) : Content() {

      // The action callback is left out of equality.
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CallToAction

        if (description != other.description) return false
        if (buttonTitle != other.buttonTitle) return false
        if (buttonIcon != other.buttonIcon) return false

        return true
      }

      override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + buttonTitle.hashCode()
        result = 31 * result + (buttonIcon?.hashCode() ?: 0)
        return result
      }
    }
  }

  sealed class ComplementaryAction {
    object None : ComplementaryAction()
    data class Expandable(
      val isExpanded: Boolean,
      val expandTapped: (Boolean) -> Unit
    ) : ComplementaryAction() {

      // Only the expanded state takes part in equality.
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Expandable

        if (isExpanded != other.isExpanded) return false

        return true
      }

      /**
       * Hashes only isExpanded to match equals; an expanded and a collapsed instance differ,
       * whatever their callbacks.
       */
      override fun hashCode(): Int = isExpanded.hashCode()
    }
    data class Closeable(val action: () -> Unit) : ComplementaryAction() {

      // All instances are equal, whatever the callback.
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
      }

      /**
       * A fixed hash matches equals, which treats every Closeable as equal.
       */
      override fun hashCode(): Int = 123
    }
  }
}
