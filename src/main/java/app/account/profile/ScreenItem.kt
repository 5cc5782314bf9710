package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.InfoBoxUiModel
import app.ui.atoms.PayoutHistoryItemUiModel

sealed class ScreenItem {
    data class InfoBox(val model: InfoBoxUiModel): ScreenItem()
    data class PayoutItem(val model: PayoutHistoryItemUiModel): ScreenItem()
    data class Footer(val footer: StringSource, val button: StringSource, val buttonTapped: () -> Unit): ScreenItem()
}
