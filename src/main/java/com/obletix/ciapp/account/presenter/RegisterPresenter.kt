/*
 * Runs a registration screen as a reactive presenter: view callbacks push values into subjects and
 * relays, and the init block wires them into Flowables that the view reads through the getters.
 * Email, password and zip entries are kept as the latest (text, isValid) pair, so they can both
 * enable the submit button and supply the arguments when the register tap calls signUp. A second
 * registration path starts from a String that the Facebook API emits into a replay subject, and a
 * third from account models passed to saveItem. Successes from all three paths merge into one
 * registered stream, and their errors, plus those from Facebook login and saveText, merge into one
 * dialog stream. The subjects are field initializers declared above init, so they exist before the
 * flows are built from them.
 */
package com.obletix.ciapp.account.presenter

import android.app.Activity
import app.account.presenter.contracts.RegisterSuccessConsumer
import app.account.presenter.contracts.SettingsBundle
import app.account.presenter.contracts.SettingsView
import app.account.presenter.contracts.ShoppingViewModels
import app.account.presenter.contracts.UserNameMapper
import app.account.profile.RegisterEntry
import app.account.repository.AccountRepository2
import app.auth.login.SignInResultSource
import app.inappbrowser.BrowserConfig
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.facebook.FacebookAuthApi
import app.imageloader.ImageSource.DrawableSource
import app.resource.ErrorDialogUIModel
import app.resource.Quad
import app.rx.bridge.Relay
import app.ui.atoms.ExpansionButtonUIModel
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.PasswordValidatedTextInputUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.reporting.DataReporterLoginRegisterType
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import io.reactivex.rxjava3.functions.Function4
import com.obletix.ciapp.ui.molecules.InputType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

/**
 * Acts as its own SettingsView and ShoppingViewModels, as the settingsView and settingsViewModels
 * getters below show.
 */
class RegisterPresenter: BasePresenter(), SettingsBundle, SettingsView, ShoppingViewModels {

    /**
     * The injected dependencies are only touched through .value inside stream operators, when a
     * tap or result arrives.
     */
    private val accountServiceLazy = lazyInject<AccountRepository2>()
    private val facebookLoginLazy = lazyInject<FacebookAuthApi>()
    private val ccpaServiceLazy = lazyInject<SignInResultSource>()
    override val navigator: AppNavigator = AppNavigator.Register

    /**
     * These subjects replay only their last (text, isValid) pair, so combineLatest and
     * withLatestFrom receive the current value as soon as they subscribe.
     */
    private val emailChangedProperty          = ReplaySubject.createWithSize<Pair<String, Boolean>>(1)
    private val passwordChangedProperty       = ReplaySubject.createWithSize<Pair<String, Boolean>>(1)
    private val zipChangedProperty            = ReplaySubject.createWithSize<Pair<String, Boolean>>(1)
    /**
     * A PublishSubject does not replay, so a tap sent before anything subscribes to the register
     * chain is lost.
     */
    private val registerTappedProperty        = PublishSubject .create<Unit>()
    private val backTapped            = Relay<Unit>()
    private val closeTapped           = PublishSubject .create<Unit>()
    private val closeDialogTapped     = PublishSubject .create<Unit>()
    private val termsTapped           = Relay<BrowserConfig>()
    private val privacyTapped         = Relay<BrowserConfig>()
    private val ccpaTapped            = Relay<Unit>()
    /**
     * This subject replays the latest String to a new subscriber, so a value the Facebook API
     * emits before the chain subscribes is still delivered.
     */
    private val facebookButtonTappedProperty  = ReplaySubject.createWithSize<String>(1)
    private val appleButtonTappedProperty     = PublishSubject .create<Unit>()
    /**
     * This subject receives the accounts passed to saveItem, and errorSubject receives the
     * throwables passed to saveText.
     */
    private val userAccountSubject    = PublishSubject .create<UserAccountModel>()
    private val errorSubject          = PublishSubject .create<Throwable>()


    /**
     * Each stream below is assigned exactly once in init and returned by a getter, so every caller
     * gets the same instance.
     */
    private val contentFlow:     Flowable<RegisterEntry>
    private val canSubmitFlow:   Flowable<Boolean>
    private val registerProgress:   Flowable<ProgressState>
    private val facebookProgress:   Flowable<ProgressState>
    private val errorsFlow:      Flowable<ErrorDialogUIModel>
    private val appleTapFlow:    Flowable<Unit>
    private val termsLinkFlow:   Flowable<BrowserConfig>
    private val backFlow:        Flowable<Unit>
    private val registeredFlow:  Flowable<Unit>
    private val closeFlow:       Flowable<Unit>

    init {
        // Common top
        val titleHeader = TitleHeaderUIModel(
            title = StringSource.Res(R.string.registerScreen_title_text),
            titleImage = DrawableSource(R.drawable.ic_coupons_com_logo),
            isSquiggleImageVisible = false,
            dotPatternXOffset = 0.728f
        )
        val signInText = StringSource.Res(R.string.registerScreen_signIn_text)
        val signInLinkText = StringSource.Res(R.string.registerScreen_signIn_link_text)
        val registerButton = ExpansionButtonUIModel(
            title = StringSource.Res(R.string.registerScreen_joinWithEmail_button_text),
            style = ExpansionButtonUIModel.ExpansionButtonStyle.IconButtonStyle(DrawableSource(R.drawable.ic_email))
        )
        val emailInput = TextInputUIModel(
            title = StringSource.Res(R.string.registerScreen_emailAddressTextInputTitle_text),
            inputType = InputType.EMAIL,
            validator = { emailAssertion() }
        )
        val passwordInput = PasswordValidatedTextInputUIModel(
            title = StringSource.Res(R.string.registerScreen_passwordTextInputTitle_text)
        )
        // The five-digit limit is applied twice: inputLength caps typing, and the assertions
        // reject shorter input.
        val zipCodeInput = TextInputUIModel(
            title = StringSource.Res(R.string.registerScreen_zipTextInputTitle_text),
            inputType = InputType.NUMBER,
            inputLength = 5,
            validator = { numberAssertion().setMinDigits(5); lengthAssertion().setMinLength(5) }
        )
        // Bottom
        val agreeText   = StringSource.Res(R.string.registerScreen_agreeTo_text)
        val termsLinkText    = StringSource.Res(R.string.registerScreen_termsOfUse_link_text)
        val andText  = StringSource.Res(R.string.registerScreen_and_text)
        val privacyLinkText   = StringSource.Res(R.string.registerScreen_privacyPolicy_link_text)
        val marketingText  = StringSource.Res(R.string.registerScreen_marketingEmails_text)
        val ccpaLinkText   = StringSource.Res(R.string.registerScreen_ccpa_link_text)
        val residentsText      = StringSource.Res(R.string.registerScreen_californiaResidents_text)

        val registerWithFb = StringSource.Res(R.string.registerScreen_registerWithFb_text)
        val registerWithAp = StringSource.Res(R.string.registerScreen_registerWithApple_text)

        // Emits one RegisterEntry and completes. The arguments are positional, so their order must
        // match the RegisterEntry constructor.
        contentFlow = Flowable.just(RegisterEntry(
            titleHeader,
            signInText,
            signInLinkText,
            registerWithFb,
            registerWithAp,
            registerButton,
            emailInput,
            passwordInput,
            zipCodeInput,
            agreeText, termsLinkText,
            andText, privacyLinkText,
            marketingText, ccpaLinkText,
            residentsText
        ))

        // Emits nothing until all three fields have reported at least once. After that it emits
        // true only when every flag is true. For example, a valid email and password with zip
        // "123" flagged invalid give false.
        canSubmitFlow = Observables.combineLatest(emailChangedProperty, passwordChangedProperty, zipChangedProperty) { email, password, zip ->
            email.second && password.second && zip.second
        }.toFlowable(BackpressureStrategy.LATEST)

        // Flows

        val register = registerTappedProperty
            .withLatestFrom(emailChangedProperty, passwordChangedProperty, zipChangedProperty,
                Function4 { tap: Unit, email: Pair<String, Boolean>, password: Pair<String, Boolean>, zip: Pair<String, Boolean> -> Quad(tap, email, password, zip) })
            .flatMap {
                // flatMap lets overlapping taps each start their own signUp. The RegisterStarted
                // event is posted for each item signUp emits, not at tap time.
                accountServiceLazy.value.signUp(it.second.first, it.third.first, it.fourth.first)
            }
            .doOnNext { postEvent(FlowEvent.RegisterStarted(DataReporterLoginRegisterType.EMAIL)) }
            .share()

        // Unlike the email path, the Facebook path posts its RegisterStarted event before calling
        // updatePassword, and subscribes on the io scheduler.
        val registerWithFacebook = facebookButtonTappedProperty
            .subscribeOn(Schedulers.io())
            .doOnNext { postEvent(FlowEvent.RegisterStarted(DataReporterLoginRegisterType.FACEBOOK)) }
            .flatMap {
                accountServiceLazy.value.updatePassword(it, null)
            }
            .share()

        // The email and Facebook paths each have their own progress stream, built from their
        // shared chains.
        registerProgress = register.progressState()
        facebookProgress = registerWithFacebook.progressState()

        // LATEST keeps only the newest dialog model if the view consumes them more slowly than
        // they arrive.
        val results = Observable.merge(register, registerWithFacebook).errors()
            .map { it.toDialogUIModel() }.toFlowable(BackpressureStrategy.LATEST)

        // Shows one dialog stream for three error sources: the two registration chains, the
        // Facebook login API's own errors, and throwables passed to saveText.
        errorsFlow = Flowable.merge(
            results,
            facebookLoginLazy.value.errors.map { it.toDialogUIModel() }.toFlowable(BackpressureStrategy.LATEST),
            errorSubject.map { it.toDialogUIModel() }.toFlowable(BackpressureStrategy.DROP)
        )

        appleTapFlow = appleButtonTappedProperty.toFlowable(BackpressureStrategy.DROP)
        // Terms and privacy taps carry their BrowserConfig directly. A CCPA tap instead reads
        // signInResult and maps it through UserNameMapper to get its config.
        termsLinkFlow = Observable.merge<BrowserConfig>(
            privacyTapped.toObservable(),
            termsTapped.toObservable(),
            ccpaTapped.toObservable().flatMap { ccpaServiceLazy.value.signInResult.toObservable().flatMap(UserNameMapper) }
        ).toFlowable(BackpressureStrategy.DROP)
        backFlow = backTapped.toFlowable(BackpressureStrategy.DROP)

        // Merges successes from the email, Facebook and saveItem paths. The saveItem path emits
        // Unit only after saveUserAccount completes, then posts an APPLE RegisterStarted event.
        registeredFlow = Flowable.merge(
            register.successes().toFlowable(BackpressureStrategy.DROP),
            registerWithFacebook.successes().toFlowable(BackpressureStrategy.DROP),
            userAccountSubject.subscribeOn(Schedulers.io()).flatMap {
                accountServiceLazy.value.saveUserAccount(it)
                    .andThen(Observable.just(Unit))
            }.doOnNext { postEvent(FlowEvent.RegisterStarted(DataReporterLoginRegisterType.APPLE))}
                .toFlowable(BackpressureStrategy.DROP)
        ).doOnNext { // Read the stored account once and hand it on
                accountServiceLazy.value.getUserAccountStream().take(1)
                    .subscribe(RegisterSuccessConsumer(this))
            }
            .delay(1, TimeUnit.SECONDS)

        // Both the cancel button and clear() end here, and each posts a RegisterAbandoned event
        // tagged EMAIL.
        closeFlow = Observable.merge(
            closeTapped,
            closeDialogTapped
        ).doOnNext { postEvent(FlowEvent.RegisterAbandoned(DataReporterLoginRegisterType.EMAIL)) }
            .toFlowable(BackpressureStrategy.DROP)
    }

    override fun openTermsOfUse() {
        termsTapped.accept(BrowserConfig.TermsOfUse)
    }

    override fun openPrivacyPolicy() {
        privacyTapped.accept(BrowserConfig.PrivacyPolicy)
    }

    override fun openCCPA() {
        ccpaTapped.accept(Unit)
    }

    override fun onCancelTapped() {
        closeTapped.onNext(Unit)
    }

    /**
     * The view decides isValid. These pairs are what canSubmitFlow checks and what signUp receives
     * on a register tap.
     */
    override fun onEmailInput(email: String, isValid: Boolean)       { emailChangedProperty.onNext(Pair(email, isValid)) }
    override fun onPasswordInput(password: String, isValid: Boolean) { passwordChangedProperty.onNext(Pair(password, isValid)) }
    override fun onZipInput(zipcode: String, isValid: Boolean)       { zipChangedProperty.onNext(Pair(zipcode, isValid)) }

    override fun onRegisterAccountTapped() {
        registerTappedProperty.onNext(Unit)
    }

    override fun onBackTapped() {
        backTapped.accept(Unit)
    }

    /**
     * The replay subject is handed to the Facebook API so that whatever it emits there starts the
     * Facebook registration chain.
     */
    override fun onLoginWithFacebookTapped(activity: Activity) {
        facebookLoginLazy.value.login(activity, facebookButtonTappedProperty)
    }

    override fun onLoginWithAppleTapped() {
        appleButtonTappedProperty.onNext(Unit)
    }

    override val settingsView: SettingsView get() = this
    override val settingsViewModels: ShoppingViewModels get() = this

    override fun getContent() = contentFlow
    override fun getCancelStream() = appleTapFlow
    override fun getRegisterProgress() = registerProgress
    override fun getFacebookProgress() = facebookProgress
    override fun getError() = errorsFlow
    override fun getCanSubmit() = canSubmitFlow
    override fun getBackStream() = backFlow
    override fun getRegistered() = registeredFlow
    override fun getOpenLink() = termsLinkFlow
    override fun getClose() = closeFlow

    /**
     * clear() routes through the close stream and posts the same abandonment event as a cancel
     * tap.
     */
    override fun clear()                            { closeDialogTapped.onNext(Unit) }

    /**
     * saveItem starts the saveItem registration path, and saveText surfaces its throwable as an
     * error dialog.
     */
    override fun saveItem(userAccount: UserAccountModel)            { userAccountSubject.onNext(userAccount) }
    override fun saveText(throwable: Throwable)                     { errorSubject.onNext(throwable) }
    }
