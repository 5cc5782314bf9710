/*
 * Closed set of row kinds a retailer search list can hold: an info box, a tappable button, a
 * separator with text, a header and a block of retailer grid items. Because the class is sealed, a
 * when expression over it must cover every subclass, so adding a kind breaks each such expression
 * until it is handled.
 */
package app.retailers.ui

import app.ui.atoms.InfoBoxUIModel
import app.ui.components.RetailerGridContentUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

sealed class RetailersSearchSection {
    data class InfoBox(
        val details: InfoBoxUIModel
    ) : RetailersSearchSection()

    /**
     * Since buttonTapped is a lambda, equality of two ListButton values depends on function
     * identity, not on behavior.
     */
    data class ListButton(
        val title: StringSource,
        val buttonTapped: () -> Unit
    ) : RetailersSearchSection()

    data class ListSeparator(
        val size: ListSeparatorUIModel.Size,
        val text: String
    ) : RetailersSearchSection()

    data class RetailerHeader(
        val header: ListHeaderUIModel
    ) : RetailersSearchSection()

    data class RetailerItems(
        val retailers: List<RetailerGridContentUIModel>
    ) : RetailersSearchSection()
}
