/*
 * Sealed set of content blocks a search model can hold: offer grids, titled list buttons and info
 * boxes.
 */
package app.offers.search.ui

import app.ui.atoms.InfoBoxUIModel
import app.ui.components.OfferGridContentUIModel
import com.obletix.ciapp.common.StringSource

sealed class SearchSection {
    data class OfferItemsSection(val offers: List<OfferGridContentUIModel>) :
        SearchSection()

    data class ListButtonSection(
        val title: StringSource,
        val buttonTapped: () -> Unit
    ) : SearchSection()

    data class InfoBoxSection(val infoBox: InfoBoxUIModel) : SearchSection()
}
