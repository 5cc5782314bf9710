/*
 * Runs a receipt-submission flow as a state machine: every step posts a FlowState to
 * flowStatesSubject, and one handler in init turns each state into a child screen, an SDK call or
 * a follow-on subject. Once the view exists, the flow checks connectivity, then sign-in and
 * activated offers, then calls the SDK, then checks notification permission, and may finally offer
 * retailer linking. Child screens report back through onResult, which maps each known result to
 * the next state. Idle ends the flow by popping this controller, and all subscriptions made in
 * init are disposed in onDestroy.
 */
package com.obletix.ciapp.redeem.view

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf

import com.bluelinelabs.conductor.Router
import com.obletix.ciapp.R
import app.account.repository.AccountRepository2
import com.obletix.ciapp.account.view.LoginFlowController
import com.obletix.ciapp.account.view.RegisterFlowController
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.StringSource
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.NetworkChecker
import com.obletix.ciapp.common.pushTo
import com.obletix.ciapp.common.showError
import com.obletix.ciapp.common.views.DialogController
import app.ui.binding.ControllerFlowBinding
import app.resource.state.ResourceState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.withLatestFrom
import app.rebates.data.RebatesService
import app.redeem.domain.RetailerApi
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import com.obletix.ciapp.retailers.model.RetailerModel
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.subjects.PublishSubject

import org.koin.core.context.KoinContextHandler

import java.io.PrintWriter
import java.io.StringWriter

class SubmitReceiptFlowController(
    arguments: Bundle
) : BindingListenerController<ControllerFlowBinding>(arguments, ControllerFlowBinding::inflate) {

    /**
     * Stores the retailer id under ARG_RETAILER_ID so that retailerId can read it back from args.
     */
    constructor(retailerId: String) : this(bundleOf(ARG_RETAILER_ID to retailerId))

    /**
     * Results passed to the listener: SubmissionCompleted after the SDK returns a submission, and
     * Dismissed when the user backs out or chooses to view offers.
     */
    sealed class SubmitEffect {
        data class SubmissionCompleted(val chainAlias: String, val offerCount: Int) : SubmitEffect()
        object Dismissed : SubmitEffect()
    }

    /**
     * Each state is handled once by the dispatcher in init, and most of them immediately post the
     * next state.
     */
    private sealed class FlowState {
        object Idle : FlowState()
        data class Error(val error: Throwable) : FlowState()
        data class Auth(val type: UserAuthFlowType) : FlowState()

        object NotSignedIn : FlowState()
        object NoInternet : FlowState()
        object NoActivatedOffers : FlowState()
        object NotificationsDisabled : FlowState()
        object LinkRetailer : FlowState()

        object NotificationsEnabled : FlowState()

        object CheckingAuth : FlowState()
        object Submitting : FlowState()
        data class SubmissionCompleted(val submission: ShmSubmission) : FlowState()
        object RetailerLinked : FlowState()
        object PostSubmission2 : FlowState()
        object LinkRetailerFlow : FlowState()

    }

    private enum class UserAuthFlowType {
        LOGIN,
        REGISTER,
    }

    /**
     * Child screens are pushed into binding.childContent, so this is only usable while the view
     * binding exists.
     */
    val childRouter: Router
        get() = getChildRouter(binding.childContent)

    /**
     * Used only for its user-account stream: the signed-in check and the SDK token both come from
     * it.
     */
    private val velnemexConfig: AccountRepository2 by lazyInject()
    /**
     * Supplies hasActivatedOffers, which decides between submitting and the no-offers screen.
     */
    private val authState: RebatesService by lazyInject()
    private val retailerRepository: RetailerApi by lazyInject()

    private val startVelnemexSubject = PublishSubject.create<String>()
    private val submissionSubject = PublishSubject.create<ShmSubmission>()
    private val postSubmissionSubject = PublishSubject.create<Unit>()
    private val postNotificationFlowStartSubject = PublishSubject.create<Unit>()
    private val errorSubject = PublishSubject.create<Throwable>()
    private val dismissSubject = PublishSubject.create<Unit>()
    private val flowStatesSubject = PublishSubject.create<FlowState>()

    /** The flow's own subscriptions, made once in init, end with the controller. */
    private val disposables = CompositeDisposable()

    /**
     * Null when the argument is missing; the Submitting and link-retailer states then fail on
     * retailerId!!, and the post-notification step goes straight to Idle.
     */
    private val retailerId by lazy { args.getString(ARG_RETAILER_ID) }

    private val velnemexSdkHelper by lazyInject<VelnemexSDKHelperContract>()

    private val dismissFlowObservable = dismissSubject.toFlowable(BackpressureStrategy.DROP)
    private val errorObservable = errorSubject
        .toFlowable(BackpressureStrategy.LATEST)
    private val submissionObservable = submissionSubject
        .toFlowable(BackpressureStrategy.DROP)
    /**
     * With withLatestFrom, a retailer id that arrives before the account stream has emitted is
     * dropped, so the SDK never starts for it.
     */
    private val startVelnemexObservable = startVelnemexSubject.withLatestFrom(
        velnemexConfig.getUserAccountStream()
    )
        .map { (retailerId, account) -> Pair(retailerId, account.value!!.velnemexJwtToken) }
        .toFlowable(BackpressureStrategy.DROP)
    private val postSubmissionObservable = postSubmissionSubject
        .toFlowable(BackpressureStrategy.DROP)
    private val postNotificationFlowStartObservable = postNotificationFlowStartSubject
        .toFlowable(BackpressureStrategy.DROP)

    init {

        // switchMapSingle disposes an SDK call still in progress if another start arrives, so only
        // the latest submission reports a state.
        startVelnemexObservable.switchMapSingle { (retailerId, velnemexToken) ->
            velnemexSdkHelper.startSubmission(activity!!, retailerId, velnemexToken)
                .doOnError { error ->
                    QLog.logError("Controller") {
                        // Copies the full stack trace into the log message instead of only the
                        // exception text.
                        val writer = StringWriter()
                        error.printStackTrace(PrintWriter(writer))
                        "Velnemex SDK Error: $writer"
                    }
                }
                .map<FlowState> { submission -> FlowState.SubmissionCompleted(submission) }
                // A failed submission becomes an error state, keeping the stream alive; the user
                // leaving the SDK ends the flow
                .onErrorReturn { error -> if (error is ShmUserCancelledException) FlowState.Idle else FlowState.Error(error) }
                // the SDK reports on a background thread; the flow's screens change on the main thread
                .observeOn(AndroidSchedulers.mainThread())
        }.bindLifecycle(disposables) { state ->
            flowStatesSubject.onNext(state)
        }

        // Central dispatcher. Because PublishSubject delivers synchronously, a state posted from
        // inside this handler is handled before the current branch returns.
        flowStatesSubject.toFlowable(BackpressureStrategy.DROP)
            .bindLifecycle(disposables) { state ->
                when (state) {
                    is FlowState.Idle -> {
                        // Idle always ends the flow through dismissSubject, which pops this
                        // controller.
                        dismissSubject.onNext(Unit)
                    }
                    is FlowState.CheckingAuth -> {
                        // blockingFirst holds the calling thread until both the account stream and
                        // the offer stream have emitted at least once, then takes that first pair.
                        val (userAccount, hasActivatedOffers) = Observables.combineLatest(
                            velnemexConfig.getUserAccountStream(),
                            authState.hasActivatedOffers()
                        ).take(1).blockingFirst()
                        // Sign-in is checked first, so a signed-out user sees the sign-in screen
                        // even when offers exist.
                        when {
                            userAccount.value == null -> flowStatesSubject.onNext(FlowState.NotSignedIn)
                            hasActivatedOffers -> flowStatesSubject.onNext(FlowState.Submitting)
                            else -> flowStatesSubject.onNext(FlowState.NoActivatedOffers)
                        }
                    }
                    is FlowState.NoInternet -> {
                        // No screen is pushed; the user only sees the error shown by
                        // errorObservable.
                        errorSubject.onNext(
                            AppException.NetworkUnreachable(
                                StringSource.Res(R.string.submitReceiptScreen_noInternet_text)
                            )
                        )
                    }
                    is FlowState.Auth -> {
                        // The sign-in screen's SignIn action opens login and its ViewOffers action
                        // opens registration, as mapped in onResult.
                        val controller = when (state.type) {
                            UserAuthFlowType.LOGIN -> LoginFlowController()
                            UserAuthFlowType.REGISTER -> RegisterFlowController()
                        }
                        childRouter.pushTo(controller, this)
                    }
                    is FlowState.NotSignedIn -> {
                        childRouter.pushTo(SubmitReceiptNotSignedInController(), this, false, true)
                    }
                    is FlowState.NoActivatedOffers -> {
                        childRouter.pushTo(SubmitReceiptNoActivatedOffersController(), this, false, true)
                    }
                    is FlowState.Submitting -> {
                        // Hands off to startVelnemexObservable, which pairs the id with the
                        // account's token.
                        startVelnemexSubject.onNext(retailerId!!)
                    }
                    is FlowState.SubmissionCompleted -> {
                        // Forwarded instead of handled here, so that the listener notification
                        // happens in submissionObservable.
                        submissionSubject.onNext(state.submission)
                    }
                    is FlowState.PostSubmission2 -> {
                        postSubmissionSubject.onNext(Unit)
                    }
                    is FlowState.NotificationsDisabled -> {
                        // Shown when either app notifications or any notification channel is
                        // blocked; both of its actions later post NotificationsEnabled.
                        childRouter.pushTo(NotificationAppLevelDisabledController(), this, false, true)
                    }
                    is FlowState.NotificationsEnabled -> {
                        postNotificationFlowStartSubject.onNext(Unit)
                    }
                    is FlowState.LinkRetailer -> {
                        // Loyalty-card retailers reach this screen after the notification step;
                        // its Submitted event leads to LinkRetailerFlow.
                        childRouter.pushTo(
                            SubmitReceiptLinkRetailerController(Bundle().apply {
                                putString("SubmitReceiptLinkRetailerController_retailerId", retailerId!!)
                            }),
                            this,
                            false,
                            true
                        )
                    }
                    is FlowState.LinkRetailerFlow -> {
                        // Its PayPalLinked outcome leads to RetailerLinked, and Finished leads to
                        // Idle.
                        childRouter.pushTo(LinkRetailerFlowController(retailerId!!), this)
                    }
                    is FlowState.RetailerLinked -> {
                        childRouter.pushTo(
                            SubmitReceiptRetailerLinkedController(Bundle().apply {
                                putString("SubmitReceiptRetailerLinkedController_retailerId", retailerId!!)
                            }),
                            this,
                            false,
                            true
                        )
                    }
                    is FlowState.Error -> {
                        // Errors go through errorSubject so that every failure, SDK or network, is
                        // shown by the same handler.
                        errorSubject.onNext(state.error)
                    }
                }
            }

        // LATEST backpressure keeps the newest error if the subscriber falls behind.
        errorObservable.bindLifecycle(disposables) { error ->
            showError(error)
        }

        // Removes this whole flow controller from the parent router, taking its child screens with
        // it.
        dismissFlowObservable.bindLifecycle(disposables) {
            router.popController(this)
        }

        // The post-submission step is posted before the listener hears of the result, so the
        // notification check runs first.
        submissionObservable.bindLifecycle(disposables) { submission ->
            QLog.logDebug("Controller") { "onSubmitCompleted $submission" }
            flowStatesSubject.onNext(FlowState.PostSubmission2)
            // offerCount is the number of coupons in the submission; a submission carrying 3
            // coupons reports 3.
            listener?.onResult(
                SubmitEffect.SubmissionCompleted(submission.givenChainAlias, submission.coupons.size)
            )
        }

        postSubmissionObservable.bindLifecycle(disposables) {
            // The app-level switch is checked first; channels are checked next and can still mark
            // notifications as disabled.
            val areNotificationsEnabled = NotificationManagerCompat.from(activity!!).areNotificationsEnabled()
            // Channels only exist from API 26; a blocked channel counts as disabled notifications
            val areChannelsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A single channel set to IMPORTANCE_NONE makes areChannelsEnabled false.
                NotificationManagerCompat.from(activity!!).notificationChannels
                    .none { it.importance == NotificationManager.IMPORTANCE_NONE }
            } else {
                true
            }
            // Both checks must pass; for example, notifications on but one channel blocked leads
            // to NotificationsDisabled.
            if (areNotificationsEnabled && areChannelsEnabled) {
                flowStatesSubject.onNext(FlowState.NotificationsEnabled)
            } else {
                flowStatesSubject.onNext(FlowState.NotificationsDisabled)
            }
        }

        // The retailer lookup stream is built once, from the retailerId held at init;
        // withLatestFrom ignores a start that arrives before a Success value has been emitted.
        postNotificationFlowStartObservable
            .filter { retailerId != null }
            .withLatestFrom((retailerId?.let { id -> retailerRepository.getRetailer(id)
                .ofType(ResourceState.Success::class.java)
                .map { it.value as RetailerModel }
                .toFlowable(BackpressureStrategy.LATEST) } ?: Flowable.never()))
            .bindLifecycle(disposables) { (_, retailer) ->
                if (retailer.storeType is RetailerModel.StoreType.LoyaltyCard) {
                    flowStatesSubject.onNext(FlowState.LinkRetailer)
                } else {
                    flowStatesSubject.onNext(FlowState.Idle)
                }
            }

        // Without a retailer id there is nothing to look up, so the flow ends at once.
        postNotificationFlowStartObservable
            .filter { retailerId == null }
            .bindLifecycle(disposables) {
                flowStatesSubject.onNext(FlowState.Idle)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = super.onCreateView(
            inflater,
            container,
            savedViewState
        )

        // Keeps the last child view in place when the child stack is popped, and the transparent
        // background lets the parent show through.
        childRouter.setPopsLastView(false)
        binding.childContent.setBackgroundColor(Color.TRANSPARENT)

        // Starts the flow only when the child router is empty, so a view recreated with child
        // screens still on the stack does not restart from the beginning.
        if (!childRouter.hasRootController()) {
            // Connectivity is checked once, at start; losing it later is not detected here.
            if (KoinContextHandler.get().get<NetworkChecker>().isConnected()) {
                flowStatesSubject.onNext(FlowState.CheckingAuth)
            } else {
                flowStatesSubject.onNext(FlowState.NoInternet)
            }
        }

        return view
    }

    /**
     * Maps each child result to the next state. Any result type not listed here throws.
     */
    override fun onResult(result: Any) {
        when (result) {
            is SubmitReceiptNotSignedInController.Action.SignIn -> {
                // Both not-signed-in actions lead into an auth flow: SignIn to login and
                // ViewOffers to registration.
                flowStatesSubject.onNext(FlowState.Auth(UserAuthFlowType.LOGIN))
            }
            is SubmitReceiptNotSignedInController.Action.ViewOffers -> {
                flowStatesSubject.onNext(FlowState.Auth(UserAuthFlowType.REGISTER))
            }
            is SubmitReceiptLinkRetailerController.Event.Submitted -> {
                flowStatesSubject.onNext(FlowState.LinkRetailerFlow)
            }
            is LinkRetailerFlowController.Outcome.PayPalLinked -> {
                flowStatesSubject.onNext(FlowState.RetailerLinked)
            }
            is NotificationAppLevelDisabledController.Action.Retry -> {
                // NotificationsEnabled is posted before the settings screen opens, so the flow
                // continues to the retailer step without checking the permission again.
                flowStatesSubject.onNext(FlowState.NotificationsEnabled)

                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts(
                            "package",
                            activity!!.packageName, null
                        )
                    )
                )
            }
            is SubmitReceiptNotSignedInController.Action.Dismiss,
            is SubmitReceiptNoActivatedOffersController.Action.Dismiss,
            is LinkRetailerFlowController.Outcome.Finished,
            is SubmitReceiptLinkRetailerController.Event.Dismissed,
            is SubmitReceiptRetailerLinkedController.Event.Dismiss,
            is LoginFlowController.FlowResult.Close,
            is RegisterFlowController.FlowResult.Close,
            is DialogController.Result.Dismiss -> {
                // Closing any screen ends the flow quietly, with no SubmitEffect sent to the
                // listener.
                flowStatesSubject.onNext(FlowState.Idle)
            }
            is SubmitReceiptNoActivatedOffersController.Action.ViewOffers,
            is LoginFlowController.FlowResult.Back,
            is RegisterFlowController.FlowResult.Back -> {
                // Unlike the plain dismiss results, these also tell the listener that the flow was
                // dismissed.
                flowStatesSubject.onNext(FlowState.Idle)

                listener?.onResult(SubmitEffect.Dismissed)
            }
            is NotificationAppLevelDisabledController.Action.Dismiss -> {
                // Declining to enable notifications does not stop the flow; it continues as if
                // they were enabled.
                flowStatesSubject.onNext(FlowState.NotificationsEnabled)
            }
            else -> error("Unmanaged result: $result")
        }
    }

    companion object {
        private const val ARG_RETAILER_ID = "SubmitReceiptFlowController_retailerId"
    }

    override val isToolbarEnabled = false

    override val isBottomNavEnabled get() = false

    /**
     * subscribe is given only onNext, and the returned Disposable is collected so that onDestroy
     * can end it.
     */
    private fun <T : Any> Flowable<T>.bindLifecycle(disposables: CompositeDisposable, onNext: (T) -> Unit) {
        disposables.add(subscribe(onNext))
    }

    override fun onDestroy() {
        // clear disposes every subscription made in init; init does not run again, so the flow
        // stays inert afterwards.
        disposables.clear()
    }
}
