package app.account.profile

import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.ui.atoms.InfoBoxUiModel
import app.ui.components.ProfileListHeaderModel
import app.ui.components.RedemptionUIModel

sealed class DetailItem {
    data class ListSeparator(val size: ListSeparatorUIModel.Size) : DetailItem()

    data class ListHeader(
        val model: ProfileListHeaderModel
    ) : DetailItem()

    data class InfoBox(
        val model: InfoBoxUiModel
    ) : DetailItem()

    data class Redemption(
        val model: RedemptionUIModel
    ) : DetailItem()
}
