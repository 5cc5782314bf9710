package app.shoppinglist.list

import app.ui.atoms.InfoBoxUIModel
import app.ui.components.MyListItemUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

/** The shopping list's rows, in the order the presenter lists them. */
sealed class ListItem {
    /**
     * The rows the presenter builds and emits as listItems on ShoppingListEvents. Most wrap a
     * ready UI model. Separator and Button carry plain fields instead.
     */
    data class ScreenHeader(val screenHeader: ScreenHeaderUIModel) : ListItem()
    data class Tutorial(val tutorial: TutorialUIModel) : ListItem()
    /** The remaining-steps reminder. */
    object Banner : ListItem()
    data class Separator(val size: ListSeparatorUIModel.Size, val id: String, val hasBottomSpace: Boolean) : ListItem()
    data class InfoBox(val model: InfoBoxUIModel) : ListItem()
    data class Header(val model: ListHeaderUIModel) : ListItem()
    data class Offer(val model: MyListItemUIModel) : ListItem()
    /**
     * Holds a lambda, so data-class equality compares the function object: two Buttons with the
     * same title but different lambdas are not equal.
     */
    data class Button(val title: StringSource, val buttonTapped: () -> Unit) : ListItem()
}
