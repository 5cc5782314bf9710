/*
 * Sealed hierarchy of the row kinds a search list can hold, each wrapping the model that one row
 * needs, so a when over SearchListItem can be exhaustive without an else branch.
 */
package app.offers.search.ui

import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ButtonCollectionBarUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.rebates.view.model.CategoryUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

sealed class SearchListItem {
    data class ScreenHeader(val screenHeader: ScreenHeaderUIModel) : SearchListItem()
    data class Tutorial(val tutorial: TutorialUIModel) : SearchListItem()
    /**
     * Empty is a singleton with no data, so every use shares one instance.
     */
    object Empty : SearchListItem()
    data class SearchBar(val searchBar: SearchBarUIModel) : SearchListItem()
    data class CategoryList(val categories: List<ButtonCollectionBarUIModel>) : SearchListItem()
    data class Category2(val header: ListHeaderUIModel, val category: CategoryUIModel) : SearchListItem()
    /**
     * With the defaults, ListSeparator(size) alone gives a separator with no label and with bottom
     * space.
     */
    data class ListSeparator(val size: ListSeparatorUIModel.Size, val label: String? = null, val hasBottomSpace: Boolean = true) : SearchListItem()
    data class InfoBox(val model: InfoBoxUIModel) : SearchListItem()
}
