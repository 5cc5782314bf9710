package app.account.presenter.contracts

import app.account.profile.ProfileCell
import app.ui.contracts.ViewOwner

/**
 * What the profile screens tell their presenter. Extends ViewOwner rather than BaseViewContract,
 * unlike most views here.
 */
interface ProfileScreenView : ViewOwner {
    fun loadProfile()
    fun buttonTapped(cell: ProfileCell.ButtonCell)
    fun linkTapped(cell: ProfileCell.LinkCell)
    fun feedbackTapped(cell: ProfileCell.FeedbackButtonCell)
    fun logout()
    /** The user journey cell: opens the account screen. */
    fun showEditDialog()
    /** The screen left: a logout still waiting is dropped. */
    fun showError()
}
