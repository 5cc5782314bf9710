/*
 * Presenter for the user-authenticated confirmation screen. It offers a constant UI model and a
 * navigation stream. Done taps go through a Relay and back presses through a PublishSubject, and
 * the two are merged into one Flowable, so each action produces one navigation event. The
 * presenter also serves as its own view and view-model registration.
 */
package app.account.presenter.contracts

import app.account.profile.UserAuthenticatedUIModel
import app.ui.text.Value
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import app.rx.bridge.Relay
import app.ui.atoms.TitleHeaderUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class UserAuthenticatedPresenter : BasePresenter(),
    RegisterBundle,
    ScreenView,
    RegisterViewModels {

    override val navigator: AppNavigator = AppNavigator.Default

    private val doneTaps: Relay<Unit> = Relay()
    private val doneTapSubject = PublishSubject.create<Unit>()

    /**
     * Both registrations return this instance, so the same object plays the view role and the
     * view-model role.
     */
    override val registerView: ScreenView = this
    override val registerViewModels: RegisterViewModels = this

    /**
     * Built once per presenter. Flowable.just gives each subscriber this one model and then
     * completes.
     */
    private val registerStateStream: Flowable<UserAuthenticatedUIModel> = Flowable.just(
        UserAuthenticatedUIModel(
            header = TitleHeaderUIModel(
                title = StringSource.Res(R.string.userAuthenticatedScreen_title_text),
                titleImage = ImageSource.DrawableSource(R.drawable.ic_check),
                isSquiggleImageVisible = false,
                dotPatternXOffset = 0.589F,
                dotsTintColor = Value.ResValue(R.color.offers_accent_color)
            ),
            message = StringSource.Res(R.string.userAuthenticatedScreen_done_button_text)
        )
    )

    // Either done action leads to navigation; events arriving under backpressure are dropped
    private val navigationStream: Flowable<Unit> = Observable.merge(
        doneTaps.toObservable(),
        doneTapSubject
    ).toFlowable(BackpressureStrategy.DROP)

    override fun uiModel() = registerStateStream
    override fun doneClicks() = navigationStream

    /**
     * attach simply calls refresh, which is inherited from BasePresenter.
     */
    override fun attach() = refresh()

    /**
     * Done and back both feed navigationStream, so each call emits one navigation event.
     */
    override fun onDoneClicked() {
        doneTaps.accept(Unit)
    }

    override fun onBack() {
        // A PublishSubject delivers only to subscribers present at the time of onNext. A back
        // press that happens before doneClicks is subscribed reaches no one.
        doneTapSubject.onNext(Unit)
    }
}
