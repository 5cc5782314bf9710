package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.InfoBoxUiModel

data class ShoppingHistoryMoreInfoUIModel(
    val button: StringSource,
    val description: StringSource,
    val actions: List<InfoBoxUiModel.ActionButton>
)
