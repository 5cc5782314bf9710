package app.account.profile

import app.ui.atoms.TitleHeaderUiModel
import com.obletix.ciapp.common.StringSource

data class UserAuthenticatedUIModel(
        val header: TitleHeaderUiModel,
        val message: StringSource) {

    override fun toString(): String = "UserAuthenticatedUIModel(header=$header$message"
}
