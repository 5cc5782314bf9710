/*
 * Holds a button label, a description and a list of InfoBox action buttons.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.InfoBoxUIModel

data class ShoppingHistoryMoreInfoUIModel(
    val button: StringSource,
    val description: StringSource,
    val actions: List<InfoBoxUIModel.ActionButton>
)
