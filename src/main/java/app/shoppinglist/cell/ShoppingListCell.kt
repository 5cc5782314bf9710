/*
 * The cells of the shopping list. Each one pairs a ShoppingListCellType, the type a CellBinder is
 * built for, with a stable id kept by CellItem and the model that binder shows. Cells that appear
 * once use fixed ids. Separators and items take their ids from their own data.
 */
package app.shoppinglist.cell

import app.ui.atoms.InfoBoxUIModel
import app.ui.base.CellItem
import app.ui.components.MyListItemUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

/** One cell of the shopping list, with the model its binder shows. */
sealed class ShoppingListCell(cellType: ShoppingListCellType, stableId: String?) :
    CellItem<ShoppingListCellType>(cellType, stableId) {

    data class ScreenHeaderCell(val screenHeader: ScreenHeaderUIModel) :
        ShoppingListCell(ShoppingListCellType.SCREEN_HEADER, "screenHeader")

    data class TutorialCell(val tutorial: TutorialUIModel) :
        ShoppingListCell(ShoppingListCellType.TUTORIAL, "tutorial")

    object RemainingStepsReminderCell :
        ShoppingListCell(ShoppingListCellType.REMAINING_STEPS_REMINDER, "remainingSteps")

    /**
     * The fixed id "infoBox" gives the info box a stable id here, unlike the retailers list, where
     * it has none.
     */
    data class InfoBoxCell(val model: InfoBoxUIModel) :
        ShoppingListCell(ShoppingListCellType.INFO_BOX, "infoBox")

    /**
     * The id comes from the title, e.g. "Checked" gives "separator.Checked"; two separators with
     * the same title share one id.
     */
    data class ListSeparatorCell(val listSeparatorModel: ListSeparatorUIModel, val title: String) :
        ShoppingListCell(ShoppingListCellType.LIST_SEPARATOR, "separator.$title")

    data class ListHeaderCell(val model: ListHeaderUIModel) :
        ShoppingListCell(ShoppingListCellType.LIST_HEADER, "header")

    /**
     * The id is the model's id with no prefix, unlike the other cells, whose ids are fixed or
     * prefixed.
     */
    data class ShoppingListItemCell(val model: MyListItemUIModel) :
        ShoppingListCell(ShoppingListCellType.MY_LIST_ITEM, model.id)

    data class ListButtonCell(val model: ListButtonUIModel) :
        ShoppingListCell(ShoppingListCellType.LIST_BUTTON, "button")
}
