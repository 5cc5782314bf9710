/*
 * Closed set of the four row kinds for a detail list. One is a separator with a size, and the
 * other three each wrap a single UI model, so a when over DetailItem is exhaustive once all four
 * are handled.
 */
package app.account.profile

import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.ui.atoms.InfoBoxUIModel
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionUIModel

sealed class DetailItem {
    data class ListSeparator(val size: ListSeparatorUIModel.Size) : DetailItem()

    data class ListHeader(
        val model: ProfileListHeaderUIModel
    ) : DetailItem()

    data class InfoBox(
        val model: InfoBoxUIModel
    ) : DetailItem()

    data class Redemption(
        val model: RedemptionUIModel
    ) : DetailItem()
}
