/*
 * Drives a login screen: view callbacks only push values into subjects and a relay, and streams
 * built once in init turn them into the Flowables the view subscribes to. Email and password
 * entries are replayed and combined into the sign-in enabled flag, and a sign-in tap pairs the
 * latest of both with a call to accountModel.login. Strings emitted through the subject handed to
 * facebookManager.login go to loginWithToken, and Apple accounts go to saveUserAccount. Success
 * from any of the three feeds loginCompleted, while request failures, Apple failures and
 * facebookManager errors are mapped into one stream of error dialog models.
 */
package com.obletix.ciapp.account.presenter

import android.app.Activity
import app.account.presenter.contracts.HomeBundle
import app.account.presenter.contracts.HomeView
import app.account.presenter.contracts.LoginSuccessConsumer
import app.account.presenter.contracts.PayoutViewModels
import app.account.profile.LoginEntry
import app.account.repository.AccountRepository2
import app.resource.ErrorDialogUIModel
import app.facebook.FacebookAuthApi
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import app.rx.bridge.Relay
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import com.obletix.ciapp.ui.molecules.InputType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import org.koin.core.context.KoinContextHandler

class LoginPresenter : BasePresenter(), HomeBundle, HomeView, PayoutViewModels {
    override val navigator: AppNavigator = AppNavigator.Login
    /**
     * Both getters return this presenter, through private refs typed as the interfaces.
     */
    override val homeView: HomeView get() = loginViewRef
    override val homeViewModels: PayoutViewModels get() = secondaryViewRef

    override fun viewAttached() = refresh()
    /**
     * Both text callbacks store a (text, valid) pair; the replay subjects keep only the last pair,
     * so the sign-in stream always reads the current entry.
     */
    override fun emailChanged(email: String, isValid: Boolean) { emailChangedSubject.onNext(Pair(email, isValid)) }
    override fun passwordChanged(password: String, isValid: Boolean) { passwordChangedSubject.onNext(Pair(password, isValid)) }
    override fun signInTapped() { loginButtonTappedSubject.onNext(Unit) }
    override fun appleSignInTapped() { appleButtonTappedSubject.onNext(Unit) }
    /**
     * The subject is handed to facebookManager, and any string emitted on it becomes a
     * loginWithToken request in the stream built in init.
     */
    override fun facebookSignInTapped(activity: Activity) { facebookManager.login(activity, facebookButtonTappedSubject) }
    override fun forgotPasswordTapped() { forgotPasswordTappedSubject.onNext(Unit) }
    /** The sign-up link. */
    override fun signUpTapped() { retrySubject.accept(Unit) }
    /** The close button. */
    override fun closeTapped() { closeTappedSubject.onNext(Unit) }
    /**
     * Back feeds the same closeEvents stream as the close button, not backEvents, which reports
     * sign-in completion.
     */
    override fun backTapped() { cancelTappedSubject.onNext(Unit) }
    /**
     * An Apple account is saved rather than logged in; its completion reaches backEvents through
     * saveAccount, and a failure is shown through errors.
     */
    override fun appleSignInSucceeded(model: UserAccountModel) { userAccountSubject.onNext(model) }
    override fun appleSignInFailed(throwable: Throwable) { errorSubject.onNext(throwable) }

    override fun loginEntry(): Flowable<LoginEntry> = formState
    override fun signInEnabled(): Flowable<Boolean> = loginEnabled
    override fun signInProgress(): Flowable<ProgressState> = loginProgress
    override fun facebookSignInProgress(): Flowable<ProgressState> = facebookProgress
    override fun errors(): Flowable<ErrorDialogUIModel> = loginResult
    override fun appleSignInEvents(): Flowable<Unit> = appleSignInClicks
    override fun forgotPasswordEvents(): Flowable<Unit> = forgotPasswordClicks
    override fun signUpEvents(): Flowable<Unit> = retryClicks
    override fun closeEvents(): Flowable<Unit> = closeClicks
    /** Signed in: the caller goes back to where it was. */
    override fun backEvents(): Flowable<Unit> = loginCompleted

    val formState: Flowable<LoginEntry>

    val loginEnabled: Flowable<Boolean>

    private val loginViewRef: HomeView = this

    private val secondaryViewRef: PayoutViewModels = this

    /**
     * With size 1 only the newest entry is kept; combineLatest and withLatestFrom emit nothing
     * until both email and password have sent at least one pair.
     */
    private val emailChangedSubject: ReplaySubject<Pair<String, Boolean>> = ReplaySubject.createWithSize(1)

    private val passwordChangedSubject: ReplaySubject<Pair<String, Boolean>> = ReplaySubject.createWithSize(1)

    private val loginButtonTappedSubject: PublishSubject<Unit> = PublishSubject.create()

    val loginProgress: Flowable<ProgressState>

    val loginResult: Flowable<ErrorDialogUIModel>

    private val retrySubject: Relay<Unit> = Relay()

    val retryClicks: Flowable<Unit>

    /**
     * Each success reaches subscribers one second after the account read starts; the read runs in
     * doOnNext, so it runs once per subscriber of this stream.
     */
    val loginCompleted: Flowable<Unit>

    val appleSignInClicks: Flowable<Unit>

    val closeClicks: Flowable<Unit>

    private val forgotPasswordTappedSubject: PublishSubject<Unit> = PublishSubject.create()

    val forgotPasswordClicks: Flowable<Unit>

    private val closeTappedSubject: PublishSubject<Unit> = PublishSubject.create()

    private val cancelTappedSubject: PublishSubject<Unit> = PublishSubject.create()

    private val appleButtonTappedSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Replays the last string to a new subscriber, so if loginWithFacebook is subscribed again
     * after all its subscribers left, that string starts another loginWithToken call.
     */
    private val facebookButtonTappedSubject: ReplaySubject<String> = ReplaySubject.createWithSize(1)

    /**
     * Resolved from Koin on first use; init reads its errors stream, so that happens during
     * construction.
     */
    private val facebookManager: FacebookAuthApi by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<FacebookAuthApi>() }

    val facebookProgress: Flowable<ProgressState>

    private val userAccountSubject: PublishSubject<UserAccountModel> = PublishSubject.create()

    private val errorSubject: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * Resolved from Koin on first use, which happens inside the stream callbacks rather than in
     * init.
     */
    private val accountModel: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }

    init {
        val header: TitleHeaderUIModel = run {
                val textValue = StringSource.Res(R.string.loginScreen_title_text)
                val imageResValue: ImageSource? = ImageSource.DrawableSource(R.drawable.ic_coupons_com_logo)
                val renderSquiggle = false
                val squiggleXOffset = -0.168f
                return@run TitleHeaderUIModel(title = textValue, titleImage = imageResValue, isSquiggleImageVisible = renderSquiggle, dotPatternXOffset = squiggleXOffset)
            }

        val emailInput: TextInputUIModel = run {
                val textInputTitle = StringSource.Res(R.string.loginScreen_emailAddress_text)
                val inputType = InputType.EMAIL
                // Only the email field gets a validator; the password field below has none.
                return@run TextInputUIModel(title = textInputTitle, inputType = inputType, validator = { emailAssertion() })
            }

        val passwordInput: TextInputUIModel = run {
                val textInputTitle = StringSource.Res(R.string.loginScreen_password_text)
                val inputType = InputType.PASSWORD
                return@run TextInputUIModel(title = textInputTitle, inputType = inputType)
            }

        val facebookButtonTitle = StringSource.Res(R.string.loginScreen_signInWithFb_text)

        val appleButtonTitle = StringSource.Res(R.string.loginScreen_signInWithApple_text)
        // A single LoginEntry is built once and emitted to each subscriber, after which the stream
        // completes.
        this.formState = Flowable
            .just(
                LoginEntry(
                        titleHeader = header,
                        emailInput = emailInput,
                        passwordInput = passwordInput,
                        appleSignInText = appleButtonTitle,
                        facebookSignInText = facebookButtonTitle
                    ),
            )

        // Emits on every change of either field, e.g. email ("a", true) with password ("", false)
        // gives false; LATEST keeps just the newest value for a slow subscriber.
        this.loginEnabled = Observable.combineLatest(
                emailChangedSubject,
                passwordChangedSubject,
                ValidityCombiner,
            ).toFlowable(BackpressureStrategy.LATEST)

        val login = run {
                val signInRequests = loginButtonTappedSubject
                    .observeOn(Schedulers.io())
                // Taps made before both fields have emitted are dropped, because withLatestFrom
                // has no value to pair them with yet.
                val loginSource = signInRequests.withLatestFrom(
                        emailChangedSubject,
                        passwordChangedSubject,
                    )
                val source = loginSource
                // it.second and it.third are the (text, valid) pairs, so only their text goes to
                // login; the valid flag is not checked here.
                val selector = { it: Triple<Unit, Pair<String, Boolean>, Pair<String, Boolean>> -> accountModel.login(it.second.first, it.third.first) }
                // Every tap starts its own login, with no limit on concurrent requests; share lets
                // loginProgress, loginResult and loginCompleted use one subscription, so a tap
                // triggers one request rather than one per subscriber.
                val loginStream = source.flatMap(selector, false, Int.MAX_VALUE).share()
                return@run loginStream
            }

        val saveAccount = userAccountSubject
            .observeOn(Schedulers.io())
            .doOnNext(UserAccountConsumer)
            .flatMap({ accountModel.saveUserAccount(it).andThen(Observable.just(Unit)) }, false, Int.MAX_VALUE)
            .toFlowable(BackpressureStrategy.DROP)

        val loginWithFacebook = run {
                val facebookToken = facebookButtonTappedSubject
                    .observeOn(Schedulers.io())
                    .doOnNext(TokenConsumer)
                    .flatMap({ accountModel.loginWithToken(it) }, false, Int.MAX_VALUE)
                    .share()
                return@run facebookToken
            }

        this.loginProgress = login.progressState()
        this.facebookProgress = loginWithFacebook.progressState()
        // DROP discards login and Apple errors that a slow subscriber has not requested, while
        // facebookManager errors keep the latest one.
        this.loginResult = Flowable.merge(
                    Observable.merge(login, loginWithFacebook).errors().map(ErrorMapper.loginErrorMapper).toFlowable(BackpressureStrategy.DROP),
                    errorSubject.map(ErrorMapper.errorMapper).toFlowable(BackpressureStrategy.DROP),
                    facebookManager.errors.map(ErrorMapper.facebookErrorMapper).toFlowable(BackpressureStrategy.LATEST),
                )

        // These click streams only convert taps to Flowables; DROP discards taps the subscriber
        // has not requested.
        this.appleSignInClicks = appleButtonTappedSubject
            .toFlowable(BackpressureStrategy.DROP)

        this.forgotPasswordClicks = forgotPasswordTappedSubject
            .toFlowable(BackpressureStrategy.DROP)

        // signUpTapped feeds this relay, so sign-up taps surface through signUpEvents.
        this.retryClicks = retrySubject
            .toFlowable(BackpressureStrategy.DROP)

        // Once a login or an account save completes, the stored user account is read once and handed on.
        this.loginCompleted = Flowable.merge(
                    login.successes().toFlowable(BackpressureStrategy.DROP),
                    loginWithFacebook.successes().toFlowable(BackpressureStrategy.DROP),
                    saveAccount,
                ).doOnNext { _ ->
                accountModel
                    .getUserAccountStream()
                    .take(1)
                    .subscribeOn(Schedulers.io())
                    .subscribe(LoginSuccessConsumer(this))
            }.delay(1, TimeUnit.SECONDS)

        // Both subjects emit Unit, so after the merge closeEvents cannot tell which button was
        // tapped.
        val closeButtonStream = closeTappedSubject

        val cancelButtonStream = cancelTappedSubject
        this.closeClicks = Observable
            .merge(closeButtonStream, cancelButtonStream)
            .toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * No-op hook for each user account that is about to be saved.
     */
    private object UserAccountConsumer: Consumer<UserAccountModel> {
        override fun accept(it: UserAccountModel) = Unit
    }
    /**
     * No-op, called with each string from the Facebook subject before loginWithToken.
     */
    private object TokenConsumer: Consumer<String> {
        override fun accept(it: String) = Unit
    }

    /**
     * [Function]s that map [Throwable]s to [ErrorDialogUIModel]s to display.
     */
    private class ErrorMapper(type: Int) : Function<Throwable, ErrorDialogUIModel> {

        /**
         * Every instance converts the throwable the same way, through toDialogUIModel.
         */
        override fun apply(it: Throwable): ErrorDialogUIModel = it.toDialogUIModel()

        /**
         * One shared instance per error source merged into loginResult.
         */
        companion object {
            val errorMapper = ErrorMapper(0)
            val loginErrorMapper = ErrorMapper(1)
            val facebookErrorMapper = ErrorMapper(2)
        }
    }

    /**
     * True only when both the email and the password flags are true; the text itself is ignored.
     */
    private object ValidityCombiner : BiFunction<Pair<String, Boolean>, Pair<String, Boolean>, Boolean> {
        override fun apply(emailState: Pair<String, Boolean>, passwordState: Pair<String, Boolean>): Boolean =
            emailState.second && passwordState.second
    }
}
