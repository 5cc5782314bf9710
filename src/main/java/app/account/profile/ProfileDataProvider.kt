/*
 * Streams a profile host reads: payload-free retry and refresh triggers, plus reminder data
 * wrapped in Optional.
 */
package app.account.profile

import app.ui.components.RemainingStepsReminderUIModel
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Observable

internal interface ProfileDataProvider {
  val retryEvents: Observable<Unit>
  val refreshEvents: Observable<Unit>
  val data: Observable<Optional<out RemainingStepsReminderUIModel>>
}
