package app.account.presenter.contracts

import app.account.profile.UserAuthenticatedUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Navigation is a Unit signal; the screen's content is the authenticated-user model.
 */
interface RegisterViewModels {
    fun uiModel(): Flowable<UserAuthenticatedUIModel>
    fun doneClicks(): Flowable<Unit>
}
