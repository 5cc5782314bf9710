/*
 * Drives a phone verification request screen: view callbacks push taps and phone number edits into
 * subjects, and the init block wires these into the Rx streams the view subscribes to. The form
 * model is rebuilt on each validity change. An SMS or call tap pairs its mode with the last
 * entered number, records that number and asks the account repository for a code. Each request
 * stream is shared, so its progress, error dialog and success outputs come from one call, and a
 * success becomes a verify code model one second later.
 */
package com.obletix.ciapp.account.presenter

import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import com.obletix.ciapp.ui.molecules.InputType
import app.account.presenter.contracts.PayoutView
import app.account.presenter.contracts.ShoppingBundle
import app.account.presenter.contracts.VerifyCodeStreams
import app.account.profile.RequestCodeUIModel
import app.account.repository.AccountRepository2
import app.resource.ErrorDialogUIModel
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.dashboard.events.SendBy
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.rx.bridge.Relay
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.SubtitleType
import app.ui.components.TextInputUIModel
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

/**
 * The constructor phoneNumber is only used as the input hint; the number that is sent always comes
 * from setFilter.
 */
class RequestCodePresenter(phoneNumber: String?) : BasePresenter(), ShoppingBundle, PayoutView, VerifyCodeStreams {

    /**
     * Resolved from the Koin context on first access, which is the first verification request;
     * NONE does no locking on that access.
     */
    private val phoneVerificationService: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }

    override val navigator: AppNavigator = AppNavigator.VerifyAccount

    /**
     * Each setFilter call pushes the text and its validity together, and init splits them into two
     * streams.
     */
    private val phoneNumberChanges = PublishSubject.create<Pair<String, Boolean>>()

    private val sendSmsTappedProperty = PublishSubject.create<PhoneVerificationMode>()

    private val receiveCallTappedProperty = PublishSubject.create<PhoneVerificationMode>()

    private val termsOfUseTapped = Relay<BrowserConfig>()

    private val privacyPolicyTapped = Relay<BrowserConfig>()

    private val closeTappedProperty = PublishSubject.create<Unit>()

    /** The number of the latest code request, set when it is tapped. */
    private val requestedPhoneNumber = BehaviorSubject.create<String>()

    /**
     * Both contract roles are served by this same presenter instance.
     */
    override val shoppingView: PayoutView = this

    override val shoppingViewModels: VerifyCodeStreams = this

    /**
     * Starts a voice call request. The number is not passed here because the call pipeline pairs
     * the tap with the latest setFilter text.
     */
    override fun showEmpty() {
        receiveCallTappedProperty.onNext(PhoneVerificationMode.VOICE_CALL)
    }

    override fun showSummary() {
        privacyPolicyTapped.accept(BrowserConfig.PrivacyPolicy)
    }

    override fun showOptions() {
        termsOfUseTapped.accept(BrowserConfig.TermsOfUse)
    }

    override fun clear() {
        closeTappedProperty.onNext(Unit)
    }

    override fun load() = refresh()

    override fun setFilter(phoneNumber: String, isPhoneNumberValid: Boolean) {
        phoneNumberChanges.onNext(Pair(phoneNumber, isPhoneNumberValid))
    }

    /**
     * Starts an SMS request for the latest number given to setFilter.
     */
    override fun showList() {
        sendSmsTappedProperty.onNext(PhoneVerificationMode.TEXT_MESSAGE)
    }

    override val uiModel: Flowable<RequestCodeUIModel>

    override val sendSmsProgress: Flowable<ProgressState>

    override val receiveCallProgress: Flowable<ProgressState>

    override val dialogModel: Flowable<ErrorDialogUIModel>

    override val verifyCodeModel: Flowable<VerifyCodeModel>

    override val closeRequests: Flowable<Unit>

    override val termsOfUseClicks: Flowable<BrowserConfig>

    /**
     * All sources are PublishSubjects or relays, so a tap or edit made before the view subscribes
     * to these streams is not replayed.
     */
    init {
        // share lets the request pipelines read one mapping of phoneNumberChanges instead of each
        // adding its own.
        val phoneNumberProperty = phoneNumberChanges
                .map { it.first }
                .share()

        val isPhoneNumberValidProperty = phoneNumberChanges
                .map { it.second }
                .share()

        // combineLatest emits only after both attach and a first setFilter call. After that, the
        // whole model is rebuilt on every validity change, and only the Boolean is kept to drive
        // the form's valid flag.
        uiModel = Observable
                .combineLatest(onAttachedProperty, isPhoneNumberValidProperty, BiFunction<Any, Boolean, Pair<Any, Boolean>> { t1, t2 ->
                    t1 to t2
                })
                .map { it.second }
                .map { isFormValid ->
                    RequestCodeUIModel(
                            TitleHeaderUIModel(StringSource.Res(R.string.requestCodeScreen_title_text), titleImage = ImageSource.DrawableSource(R.drawable.ic_account_verification), isSquiggleImageVisible = true, dotPatternXOffset = 0.76f),
                            StringSource.Res(R.string.requestCodeScreen_description_text),
                            TextInputUIModel(
                                    StringSource.Res(R.string.requestCodeScreen_phoneNumber_text),
                                    SubtitleType.LabelSubtitle(StringSource.Res(R.string.requestCodeScreen_inputTextDescription_text)),
                                    hint = StringSource.String(phoneNumber ?: ""),
                                    inputType = InputType.PHONE,
                                    inputLength = 10
                            ),
                            StringSource.Res(R.string.requestCodeScreen_sendSms_text),
                            StringSource.Res(R.string.requestCodeScreen_receiveCall_text),
                            StringSource.Res(R.string.requestCodeScreen_submitting_text),
                            StringSource.Res(R.string.requestCodeScreen_termsOfUse_text),
                            StringSource.Res(R.string.requestCodeScreen_and_text),
                            StringSource.Res(R.string.requestCodeScreen_privacyPolicy_text),
                            StringSource.Res(R.string.requestCodeScreen_standardDataRates_text),
                            isFormValid
                    )
                }
                .toFlowable(BackpressureStrategy.LATEST)

        // withLatestFrom drops a tap made before any setFilter call, since there is no number to
        // pair it with. Because of flatMap, a second tap starts a second request while the first
        // is still running. share keeps the progress, dialog and success subscribers on one
        // request per tap while they are subscribed together.
        val sendSms = sendSmsTappedProperty
                .withLatestFrom(phoneNumberProperty)
                .doOnNext { (_, phoneNumber) -> requestedPhoneNumber.onNext(phoneNumber) }
                .subscribeOn(Schedulers.io())
                .flatMap { (verificationMode, phoneNumber) ->
                    phoneVerificationService.requestPhoneVerification(
                            phoneNumber,
                            verificationMode
                    )
                }
                .doOnNext { postEvent(FlowEvent.VerifyPhoneTapped(SendBy.Sms)) }
                .share()
        sendSmsProgress = sendSms.progressState()

        // Same pipeline as sendSms, except the flow event is tagged as a call.
        val receiveCall = receiveCallTappedProperty
                .withLatestFrom(phoneNumberProperty)
                .doOnNext { (_, phoneNumber) -> requestedPhoneNumber.onNext(phoneNumber) }
                .subscribeOn(Schedulers.io())
                .flatMap { (verificationMode, phoneNumber) ->
                    phoneVerificationService.requestPhoneVerification(
                            phoneNumber,
                            verificationMode
                    )
                }
                .doOnNext { postEvent(FlowEvent.VerifyPhoneTapped(SendBy.Call)) }
                .share()
        receiveCallProgress = receiveCall.progressState()

        // Errors from either request become a dialog. With DROP, a dialog that arrives while the
        // subscriber is requesting nothing is lost.
        dialogModel = Observable.merge(sendSms, receiveCall)
                .errors()
                .map { it.toDialogUIModel() }
                .toFlowable(BackpressureStrategy.DROP)

        // The mode comes from which branch succeeded, so a call success always yields VOICE_CALL.
        // The merged result is then held for one second by delay, which runs on RxJava's
        // computation scheduler.
        val sendSmsOnComplete = sendSms.successes().map { PhoneVerificationMode.TEXT_MESSAGE }.toFlowable(BackpressureStrategy.DROP)
        val receiveCallOnComplete = receiveCall.successes().map { PhoneVerificationMode.VOICE_CALL }.toFlowable(BackpressureStrategy.DROP)
        // The phone number is the one captured when the request was tapped. An edit made while
        // the request is in flight does not end up in the model.
        verifyCodeModel = Flowable.merge(sendSmsOnComplete, receiveCallOnComplete)
                .withLatestFrom(requestedPhoneNumber.toFlowable(BackpressureStrategy.LATEST))
                .map { (mode, phoneNumber) -> VerifyCodeModel(phoneNumber, mode) }
                .delay(1, TimeUnit.SECONDS)

        // Each clear call emits one close request.
        closeRequests = closeTappedProperty
                .toFlowable(BackpressureStrategy.DROP)

        // Terms and privacy taps share one output, and the subscriber tells them apart by the
        // BrowserConfig value.
        termsOfUseClicks =
                Observable
                        .merge(
                                termsOfUseTapped.toObservable(),
                                privacyPolicyTapped.toObservable()
                        )
                        .toFlowable(BackpressureStrategy.DROP)
    }
}
