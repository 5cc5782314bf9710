/*
 * Defines the item types of the offers list, and each one pairs an OffersCellType with a string id
 * passed to CellItem. Cells that appear once use a fixed id, while repeatable ones build their id
 * from their data, so their ids differ as long as that data differs. The binders cast each item
 * back to its subclass to read its UI model.
 */
package app.offers.search.cell

import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.base.CellItem
import app.ui.components.OfferGridContentUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ButtonCollectionBarUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.rebates.view.binder.OffersCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

sealed class OffersCell(
    type: OffersCellType,
    id: String,
) : CellItem<OffersCellType>(type, id) {
    data class ScreenHeader(val screenHeader: ScreenHeaderUIModel) :
        OffersCell(
            OffersCellType.SCREEN_HEADER,
            "header",
        )

    data class Tutorial(val tutorial: TutorialUIModel) :
        OffersCell(
            OffersCellType.TUTORIAL,
            "tutorial",
        )

    /**
     * An object with no data, so every use shares one instance; its binder reads only the adapter
     * position.
     */
    object RemainingStepsReminder :
        OffersCell(
            type = OffersCellType.REMAINING_STEPS_REMINDER,
            id = "remainingStepsReminder",
        )

    data class SearchBar(val searchBar: SearchBarUIModel) :
        OffersCell(
            OffersCellType.SEARCH_BAR,
            "searchBar",
        )

    data class ButtonCollectionBar(val buttons: List<ButtonCollectionBarUIModel>) :
        OffersCell(
            OffersCellType.BUTTON_COLLECTION_BAR,
            "buttonCollectionBar",
        )

    /**
     * The id embeds the title, so a title of Food gives listHeader_Food, and two headers with the
     * same title get the same id.
     */
    data class ListHeader(val header: ListHeaderUIModel) :
        OffersCell(
            OffersCellType.LIST_HEADER,
            "listHeader_${header.title}",
        )

    data class HorizontalOffers(
        val categoryId: String,
        val offerList: List<OfferGridContentUIModel>,
    ) : OffersCell(
            OffersCellType.HORIZONTAL_OFFERS,
            "horizontalOffers_$categoryId",
        )

    data class ListSeparator(
        val model: ListSeparatorUIModel,
        val separatorId: String?,
    ) : OffersCell(
            OffersCellType.LIST_SEPARATOR,
            separatorId?.let { "separator_$separatorId" } ?: "separator",
        )

    data class InfoBox(val model: InfoBoxUIModel) :
        OffersCell(
            OffersCellType.INFO_BOX,
            "infoBox",
        )
}
