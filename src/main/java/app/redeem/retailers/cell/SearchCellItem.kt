package app.redeem.retailers.cell

import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import app.ui.base.CellItem
import app.ui.components.RetailerGridContentUIModel
import app.ui.atoms.InfoBoxUIModel

/**
 * Each Data Model and it's ViewType we are going to be using with our RecyclerView.
 *
 * Because of the Sealed Class, we are allowed to use
 * `when` always to handle the different ViewTypes when
 * binding (without needing to add an else clause).
 */
sealed class SearchCellItem(
    type: RetailersSearchCellType,
    stableId: String
) : CellItem<RetailersSearchCellType>(type, stableId) {
    data class ListHeader(
      val header: ListHeaderUIModel
    ) : SearchCellItem(RetailersSearchCellType.LIST_HEADER, header.title.toString())

    data class RetailerItem(
        val retailer: RetailerGridContentUIModel
    ) : SearchCellItem(RetailersSearchCellType.RETAILER_ITEM, retailer.id)

    data class InfoBox(
      val info: InfoBoxUIModel
    ) : SearchCellItem(RetailersSearchCellType.INFO_BOX, "infoBox_${info.title}")

    data class ListSeparator(
      val model: ListSeparatorUIModel,
      val title: String
    ) : SearchCellItem(RetailersSearchCellType.LIST_SEPARATOR, "separator_$title") {
      override fun toString(): String = "ListSeparator(model=" + model + title
    }

    data class ListButton(
      val model: ListButtonUIModel
    ) : SearchCellItem(RetailersSearchCellType.LIST_BUTTON, "button_${model.title}")
}
