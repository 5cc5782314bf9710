/*
 * The cells of the retailers list. Each one pairs a RetailersCellType, which picks its binder,
 * with a stable id kept by CellItem and the model the binder shows. A cell that appears once has a
 * fixed id. Repeated cells build their ids from their data, so that rows of one type still differ.
 */
package app.redeem.retailers.cell

import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.base.CellItem
import app.ui.components.RetailerGridContentUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.redeem.view.binder.RequestLocationButtonUIModel
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

/** One cell of the retailers list, with the model its binder shows. */
sealed class RetailersCellItem(type: RetailersCellType, stableId: String?) : CellItem<RetailersCellType>(type, stableId) {
    data class ScreenHeaderCellItem(val header: ScreenHeaderUIModel) :
        RetailersCellItem(RetailersCellType.SCREEN_HEADER, "screenHeader")

    data class TutorialCellItem(val model: TutorialUIModel) :
        RetailersCellItem(RetailersCellType.TUTORIAL, "tutorial")

    /**
     * An object: the reminder carries no model, so there is one instance with one fixed id.
     */
    object RemainingStepsReminderCellItem :
        RetailersCellItem(RetailersCellType.REMAINING_STEPS_REMINDER, "remainingSteps")

    data class SearchBarCellItem(val model: SearchBarUIModel) :
        RetailersCellItem(RetailersCellType.SEARCH_BAR, "searchBar")

    /**
     * The id comes from the header's own id, e.g. a header id "a" gives "header.a".
     */
    data class ListHeaderCellItem(val header: ListHeaderUIModel) :
        RetailersCellItem(RetailersCellType.LIST_HEADER, "header.${header.id}")

    /**
     * Section and retailer id are joined, e.g. section "nearby" and id "7" give
     * "retailer.nearby.7", so one retailer can appear in two sections under different ids.
     */
    data class RetailerItemCellItem(val retailer: RetailerGridContentUIModel, val section: String) :
        RetailersCellItem(RetailersCellType.RETAILER_ITEM, "retailer.$section.${retailer.id}")

    /**
     * The id comes from the id parameter, not from the separator model.
     */
    data class SeparatorCellItem(val model: ListSeparatorUIModel, val id: String) :
        RetailersCellItem(RetailersCellType.LIST_SEPARATOR, "separator.$id")

    /**
     * The only cell in this list without a stable id (null).
     */
    data class InfoBoxCellItem(val info: InfoBoxUIModel) :
        RetailersCellItem(RetailersCellType.INFO_BOX, null)

    data class RetailerCellItem(val model: RequestLocationButtonUIModel) :
        RetailersCellItem(RetailersCellType.REQUEST_LOCATION_BUTTON, "requestLocation")
}
