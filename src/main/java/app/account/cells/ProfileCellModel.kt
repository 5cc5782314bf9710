/*
 * Lists every row kind the profile list can show as a sealed hierarchy, each subclass tying one
 * ProfileCellType to the UI model its binder expects. Unlike PayoutHistoryCellModel, these pass no
 * stable id to CellItem.
 */
package app.account.cells

import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.ProfileButtonUIModel
import app.ui.atoms.SavingsInfoUIModel
import app.ui.atoms.UserJourneyUIModel
import app.ui.base.CellItem
import app.ui.components.ProfileListHeaderUIModel
import com.obletix.ciapp.account.view.binder.ProfileCellType
import com.obletix.ciapp.ui.molecules.ListFooterUIModel

sealed class ProfileCellModel(type: ProfileCellType): CellItem<ProfileCellType>(type) {

    data class ButtonModel(val button: ProfileButtonUIModel): ProfileCellModel(ProfileCellType.BUTTON)
    data class AuthenticationModel(val model: ProfileAuthenticationUIModel): ProfileCellModel(ProfileCellType.AUTHENTICATION)
    data class UserJourneyModel(val userJourney: UserJourneyUIModel): ProfileCellModel(ProfileCellType.USER_JOURNEY)
    data class SavingsInfoModel(val savingsInfo: SavingsInfoUIModel): ProfileCellModel(ProfileCellType.SAVINGS_INFO)
    data class ListHeaderModel(val header: ProfileListHeaderUIModel): ProfileCellModel(ProfileCellType.LIST_HEADER)
    data class ListFooterModel(val model: ListFooterUIModel): ProfileCellModel(ProfileCellType.LIST_FOOTER)
    /**
     * The separator carries no data, so one shared object stands for every separator row instead
     * of a data class.
     */
    object ListSeparatorModel: ProfileCellModel(ProfileCellType.LIST_SEPARATOR)
}
