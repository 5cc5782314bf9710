package app.offers.search.ui

import app.ui.atoms.InfoBoxUIModel
import app.ui.components.OfferGridContentUIModel
import com.obletix.ciapp.common.StringSource

sealed class SearchSection {
    data class OfferItems(val offers: List<OfferGridContentUIModel>) :
        SearchSection()

    data class ListButton(
        val title: StringSource,
        val buttonTapped: () -> Unit
    ) : SearchSection()

    data class InfoBox(val infoBox: InfoBoxUIModel) : SearchSection()
}
