/*
 * Runs a phone-code verification screen as a set of Rx streams. Taps and code edits are pushed
 * into subjects, and derived streams expose the screen model, progress, error dialogs, back
 * navigation and completion. Tapping verify pairs the tap with the latest entered code, posts a
 * flow event and asks the repository to update the phone number. That one shared request drives
 * progress, errors and success, and the presenter also serves as its own edit view and stream
 * bundle.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.LoginView
import app.account.presenter.contracts.ProfileEditBundle
import app.account.presenter.contracts.RegisterStreams
import app.account.profile.VerifyCodeUIModel
import app.account.repository.AccountRepository2
import app.resource.ErrorDialogUIModel
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.dashboard.events.SendBy
import app.imageloader.ImageSource
import app.rx.bridge.Relay
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import com.obletix.ciapp.ui.molecules.InputType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class VerifyCodePresenter(
    private val verifyCode: VerifyCodeModel
) : BasePresenter(),
    ProfileEditBundle,
    LoginView,
    RegisterStreams {

    /**
     * Resolved lazily, so the injected repository is first looked up when a verify tap reaches the
     * flatMap below.
     */
    private val verificationService: AccountRepository2 by lazyInject<AccountRepository2>()

    override val navigator: AppNavigator = AppNavigator.VerifyAccountCode

    private val resendSubject = Relay<Unit>()
    private val codeInputSubject = PublishSubject.create<Pair<String, Boolean>>()
    private val verifySubject = Relay<Unit>()
    private val changeNumberSubject = Relay<Unit>()
    private val closeSubject = Relay<Unit>()

    /**
     * Each code edit arrives as a (code, isValid) pair; this stream keeps the code and the next
     * one keeps the validity flag.
     */
    private val verificationCodeProperty = codeInputSubject
        .map { it.first }
        .share()

    private val isVerificationCodeValidProperty = codeInputSubject
        .map { it.second }
        .share()

    /**
     * Re-emits the whole screen model whenever the attach signal or the validity flag emits, with
     * the flag becoming enableButton.
     */
    private val formState = Observables.combineLatest(
        onAttachedProperty,
        isVerificationCodeValidProperty
    ).map { it.second }
        .map { isFormValid ->
            val phoneNumber = verifyCode.phoneNumber.let {
                "${it.substring(0, 3)}-${it.substring(3, 6)}-${
                    it.substring(6, it.length)
                }"
            }
            // The title picks the SMS or voice-call string by verification mode, with the
            // formatted number as its format argument.
            val title = when (verifyCode.verificationMode) {
                PhoneVerificationMode.TEXT_MESSAGE -> StringSource.Res(
                    R.string.verifyCodeScreen_smsModeTitle_text,
                    arrayOf(phoneNumber)
                )
                PhoneVerificationMode.VOICE_CALL -> StringSource.Res(
                    R.string.verifyCodeScreen_phoneModeTitle_text,
                    arrayOf(phoneNumber)
                )
            }
            VerifyCodeUIModel(
                header = TitleHeaderUIModel(
                    title = title,
                    subtitle = StringSource.Res(
                        R.string.verifyCodeScreen_headerSubtitle_text
                    ),
                    titleImage = ImageSource.DrawableSource(R.drawable.ic_account_verification),
                    isSquiggleImageVisible = true,
                    dotPatternXOffset = 0.76f
                ),
                description = StringSource.Res(R.string.verifyCodeScreen_description_text),
                verificationCodeTextInput = TextInputUIModel(
                    title = StringSource.Res(R.string.verifyCodeScreen_verificationCode_text),
                    inputType = InputType.NUMBER,
                    validator = {
                        numberAssertion().setMinDigits(1)
                    }
                ),
                verifyButtonText = StringSource.Res(R.string.verifyCodeScreen_verify_text),
                tryAgainButtonText = StringSource.Res(R.string.verifyCodeScreen_tryAgain_text),
                didNotGetCodeText = StringSource.Res(R.string.verifyCodeScreen_didNotGetCode_text),
                checkYouPhoneText = StringSource.Res(R.string.verifyCodeScreen_checkYourPhone_text),
                enableButton = isFormValid
            )
        }.toFlowable(BackpressureStrategy.LATEST)

    /**
     * withLatestFrom drops any verify tap made before a code has been entered, and otherwise pairs
     * the tap with the latest code.
     */
    private val verifyProperty = verifySubject
        .withLatestFrom(verificationCodeProperty)
        .observeOn(Schedulers.io())
        .doOnNext {
            // Posts the tap event with the send channel matching the mode, on the io scheduler
            // chosen just above.
            when (verifyCode.verificationMode) {
                PhoneVerificationMode.TEXT_MESSAGE -> {
                    postEvent(FlowEvent.VerifyCodeTapped(SendBy.Sms))
                }
                PhoneVerificationMode.VOICE_CALL -> {
                    postEvent(FlowEvent.VerifyCodeTapped(SendBy.Call))
                }
            }
        }
        .flatMap { (_, code) ->
            verificationService.updatePhoneNumber(verifyCode.phoneNumber, code)
        }
        .share()

    private val progress = verifyProperty.progressState()
    /**
     * Failed results become dialog models; with DROP backpressure, a dialog is discarded if the
     * subscriber has not requested one.
     */
    private val dialogState = verifyProperty
        .errors()
        .map { it.toDialogUIModel() }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Close, resend and change-number all lead back, each emitting the phone number so the
     * previous screen gets it.
     */
    override val navigateBack: Flowable<String> = Observable.merge(
        closeSubject.toObservable(),
        resendSubject.toObservable(),
        changeNumberSubject.toObservable()
    )
        .map {
            verifyCode.phoneNumber
        }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * On success, posts the completed event for the mode's channel and then waits one second
     * before completed emits.
     */
    private val successEvents: Flowable<Unit> = verifyProperty
        .successes()
        .doOnNext {
            when (verifyCode.verificationMode) {
                PhoneVerificationMode.TEXT_MESSAGE -> {
                    postEvent(FlowEvent.VerifyCompleted(SendBy.Sms))
                }
                PhoneVerificationMode.VOICE_CALL -> {
                    postEvent(FlowEvent.VerifyCompleted(SendBy.Call))
                }
            }
        }
        .delay(1, TimeUnit.SECONDS)
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * The presenter returns itself as both the edit view and the stream bundle.
     */
    override val editView: LoginView = this

    override val editViewModels: RegisterStreams = this

    override val verifyCodeModel: Flowable<VerifyCodeUIModel>
        get() = formState

    override val completed: Flowable<Unit>
        get() = successEvents

    override fun onAttached() = refresh()

    /**
     * Each tap pushes Unit into the relay's subject; nothing happens unless the derived streams
     * are subscribed.
     */
    override fun verifyTapped() {
        verifySubject.getSubject().onNext(Unit)
    }

    override fun changeNumberTapped() {
        changeNumberSubject.getSubject().onNext(Unit)
    }

    override fun closeTapped() {
        closeSubject.getSubject().onNext(Unit)
    }

    override fun resendTapped() {
        resendSubject.getSubject().onNext(Unit)
    }

    /**
     * isValid set to true enables the submit button.
     */
    override fun codeChanged(code: String, isValid: Boolean) {
        // The code feeds verification and the flag feeds the screen model through the two shared
        // streams above.
        codeInputSubject.onNext(code to isValid)
    }

    /**
     * Derived from the same shared verify stream as the error dialogs and success events.
     */
    override val progressState: Flowable<ProgressState>
        get() = progress

    override val errorDialog: Flowable<ErrorDialogUIModel>
        get() = dialogState

}
