package app.offers.search.ui

import app.ui.atoms.InfoBoxUiModel
import app.ui.components.OfferGridContentModel
import com.obletix.ciapp.common.StringSource

sealed class SearchSection {
    data class OfferItems(val offers: List<OfferGridContentModel>) :
        SearchSection()

    data class ListButton(
        val title: StringSource,
        val buttonTapped: () -> Unit
    ) : SearchSection()

    data class InfoBox(val infoBox: InfoBoxUiModel) : SearchSection()
}
