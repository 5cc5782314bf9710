package app.account.presenter.contracts

import app.account.profile.UserAuthenticatedUIModel
import y.b.j0.b.g

/**
 * Navigation is a Unit signal; register state carries the authenticated-user model.
 */
interface RegisterViewModels {
    fun getNavigationStream(): g<Unit>
    fun getRegisterStateStream(): g<UserAuthenticatedUIModel>
}
