package app.account.presenter.contracts

import app.account.profile.UserAuthenticatedUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Navigation is a Unit signal; register state carries the authenticated-user model.
 */
interface RegisterViewModels {
    fun getNavigationStream(): Flowable<Unit>
    fun getRegisterStateStream(): Flowable<UserAuthenticatedUIModel>
}
