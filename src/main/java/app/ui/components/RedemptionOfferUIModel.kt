/*
 * Carries everything RedemptionOfferView needs for one offer row: title, image, savings text,
 * status, optional progress, divider flag and an optional tap callback. State and Savings are
 * sealed, so the view's when blocks cover every case without an else branch.
 */
package app.ui.components

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel

data class RedemptionOfferUIModel(
  val title: StringSource,
  val image: ImageSource,
  val savings: Savings,
  val state: State,
  val progress: ProgressBarUIModel? = null,
  val showTopDivider: Boolean = false,
  val itemTapped: (() -> Unit)? = null,
) {
  sealed class State {
    object Pending : State()
    data class Inquired(val reason: StringSource) : State()
    data class Declined(val reason: StringSource) : State()
    data class Credited(val amount: Double) : State()
  }

  sealed class Savings(
    open val savings: StringSource,
    open val condition: StringSource?
  ) {
    data class Coupons(
      override val savings: StringSource,
      override val condition: StringSource?
    ) : Savings(savings, condition)
    /**
     * Unlike Coupons, Continuity requires a non-null condition, which lets the view append it
     * without a null check.
     */
    data class Continuity(
      override val savings: StringSource,
      override val condition: StringSource
    ) : Savings(savings, condition)
  }
}
