/*
 * Turns a Unit signal into a link-PayPal flow event on the presenter, chosen by kind and tagged
 * with the context the screen was shown from.
 */
package com.obletix.ciapp.account.presenter

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import io.reactivex.rxjava3.functions.Consumer

class NavigationConsumer(
  private val kind: Int,
  private val presenter: LinkPayPalPresenter,
  private val showFrom: DataReporterPayPalContext
) : Consumer<Unit> {
  override fun accept(t: Unit) {
    if (kind == 0) {
      presenter.postEvent(FlowEvent.LinkPayPalCompleted(showFrom))
    } else if (kind == 1) {
      presenter.postEvent(FlowEvent.LinkPayPalLater(showFrom))
    } else if (kind == 2) {
      presenter.postEvent(FlowEvent.LinkPayPalTapped(showFrom))
    } else {
      // Kinds other than 0, 1 and 2 throw.
      throw NullPointerException()
    }
  }
}
