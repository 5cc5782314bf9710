/*
 * Models the rows a screen list can show: an info box, a payout history entry, or a footer with an
 * action.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.PayoutHistoryItemUIModel

sealed class ScreenItem {
    data class InfoBoxItem(val model: InfoBoxUIModel): ScreenItem()
    data class PayoutItem(val model: PayoutHistoryItemUIModel): ScreenItem()
    /**
     * The tap handler is a lambda, so two footers are equal only when they hold the same lambda
     * instance.
     */
    data class FooterItem(val footer: StringSource, val button: StringSource, val buttonTapped: () -> Unit): ScreenItem()
}
