/*
 * Closed set of row kinds for a profile list, and being sealed, a when over ListItem is exhaustive
 * only when it handles all eight subclasses. Three rows carry raw ImageSource and StringSource
 * fields, four wrap one ready-built UI model each, and the separator carries only a size.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel
import app.imageloader.ImageSource
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionOfferUIModel

sealed class ListItem {

    data class TitleHeader(
        val image: ImageSource,
        val title: StringSource,
        val subtitle: StringSource
    ) : ListItem()

    /**
     * Has the same name and shape as DetailItem.ListSeparator but is a separate type, so one
     * cannot be passed where the other is expected.
     */
    data class ListSeparator(val size: ListSeparatorUIModel.Size) : ListItem()

    data class LoyaltyCardHeader(
        val icon: ImageSource,
        val title: StringSource
    ) : ListItem()

    data class TotalCredited(
        val title: StringSource,
        val amount: StringSource
    ) : ListItem()

    data class RedemptionReceipt(
        val model: RedemptionReceiptUIModel
    ) : ListItem()

    data class RedemptionOffer(
        val model: RedemptionOfferUIModel
    ) : ListItem()

    data class ListButton(
        val model: ListButtonUIModel
    ) : ListItem()

    data class ListHeader(
        val model: ProfileListHeaderUIModel
    ) : ListItem()
}
