/*
 * Drives one of four account-related screens, picked by the constructor's screen value, and
 * exposes everything the view needs as reactive streams that are all built once in the
 * initializer. View callbacks such as button, link, feedback and title taps push values into
 * private relays and subjects. The initializer has already wired those into the navigation,
 * browser, survey, login and register streams, and some of them post app events on the way
 * through. Incoming deep links are split by their first section and gated on whether an account is
 * present, then routed into the same login, register and navigation streams. Logout requests are
 * acted on only between an attach and the next showError call.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.AboutScreenMapper
import app.account.presenter.contracts.AccountScreenMapper
import app.account.presenter.contracts.PayoutCountSource
import app.account.presenter.contracts.PaymentMethodScreenMapper
import app.account.presenter.contracts.HelpScreenMapper
import app.account.presenter.contracts.LogoutMapper
import app.account.presenter.contracts.ProfileScreenView
import app.account.presenter.contracts.ProfileSectionsMapper
import app.account.presenter.contracts.ProfileStreams
import app.account.profile.ProfileSectionUIModel
import app.account.profile.SurveyUIModel
import app.account.repository.AccountRepository2
import app.auth.login.SignInResultSource
import app.config.keys.ConfigReader
import app.deeplink.model.Section
import com.obletix.ciapp.common.extensions.lazyInject
import app.rx.bridge.Relay
import app.dashboard.events.AppNavigator
import app.dashboard.events.AppEvent
import app.dashboard.events.FlowEvent
import app.inappbrowser.BrowserConfig
import app.navigation.Route
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter
import app.account.profile.ProfileCell
import app.ui.components.ToolbarUIModel
import app.resource.state.Optional
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The presenter is also its own ProfileScreenView and ProfileStreams, and getProfileData and
 * getProfileHeader hand back this same instance under those types.
 */
class ProfilePresenter(screen: ProfilePresenterContract.Screen) : DeepLinkablePresenter(), ProfilePresenterContract,
        ProfileScreenView, ProfileStreams {

    internal val interactor: AccountRepository2 by lazyInject()
    internal val configReader: ConfigReader by lazyInject()
    private val advertisingClient: SignInResultSource by lazyInject()
    /**
     * Emitted by showError, this ends the current window in which logout requests are listened
     * for, until the next attach opens a new one.
     */
    private val dismissSubject = PublishSubject.create<Unit>()
    private val joinTapped = Relay<Unit>()
    private val signInTapped = Relay<Unit>()
    /**
     * Emitted by logout, each value runs LogoutMapper on the io scheduler, but only while a window
     * opened by onAttachedProperty is still active.
     */
    private val backSubject = PublishSubject.create<Unit>()
    private val accountTapped = Relay<Unit>()
    private val feedbackTapped = Relay<String>(1000)
    private val screenNavigationTaps = Relay<ProfileScreen>()

    private val linkTapped = Relay<BrowserConfig>()

    /**
     * Maps any upstream value to Unit, which turns a deep-link pair into the plain Unit events
     * carried by loginFlow and registerFlow.
     */
    class ResultDiscarder<T : Any> private constructor(private val kind: Int) : Function<T, Unit> {
        override fun apply(t: T) {}

        companion object {
            val DISCARD_FIRST = ResultDiscarder<Any>(0)

            val DISCARD_SECOND = ResultDiscarder<Any>(1)
        }
    }

    /**
     * Returns the wrapped Observable whatever the input, so requireAccountState can switch back to
     * its receiver stream each time the account check starts matching again.
     */
    class ConstantMapper<T : Any>(private val value: Observable<T>) : Function<Any, Observable<T>> {

        override fun apply(t: Any): Observable<T> {
            return value
        }
    }

    /**
     * Holds the presenter so the toolbar can push into its private relay through a plain function
     * value.
     */
    class JoinTappedAction(private val presenter: ProfilePresenter) : () -> Unit {

        override operator fun invoke() {
            presenter.joinTapped.accept(Unit)
        }
    }

    class SignInTappedAction(private val presenter: ProfilePresenter) : () -> Unit {

        override operator fun invoke() {
            presenter.signInTapped.accept(Unit)
        }
    }

    /**
     * Passed only to the HOME toolbar, where it feeds titleTapped on each click.
     */
    class TitleTappedAction(private val presenter: ProfilePresenter) : () -> Unit {

        override operator fun invoke() {
            presenter.titleTapped.onNext(Unit)
        }
    }

    /**
     * Because `!is ... == false` means `is`, kinds 0, 1, 3 and 5 pass pairs whose section is
     * Login, PaymentMethod, Register and RedemptionHistory respectively. Kinds 2 and 4 split the
     * pairs by whether the link has a query, and any other kind throws.
     */
    class DeepLinkFilter(private val kind: Int) : Predicate<Pair<Section, DeepLinkModel>> {

        override fun test(value: Pair<Section, DeepLinkModel>): Boolean {

            return when (kind) {
                0 -> {
                    value.first !is Section.Login == false
                }
                1 -> {
                    value.first !is Section.PaymentMethod == false
                }
                2 -> {
                    !value.second.hasQuery
                }
                3 -> {
                    value.first !is Section.Register == false
                }
                4 -> {
                    value.second.hasQuery
                }
                5 -> {
                    value.first !is Section.RedemptionHistory == false
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Start passes an Optional that holds a value (an account present) and Finish passes an empty
     * one, so a logged-out state such as an empty Optional satisfies only Finish.
     */
    class AccountTypeFilter(private val route: Route) : Predicate<Optional<*>> {

        override fun test(value: Optional<*>): Boolean {
            return when (route) {
                Route.Start -> value.value != null
                Route.Finish -> value.value == null
            }
        }
    }

    /**
     * Returned by navigator, so each screen reports its own navigator entry.
     */
    private val screenType = when (screen) {
        ProfilePresenterContract.Screen.HOME -> AppNavigator.Profile
        ProfilePresenterContract.Screen.ACCOUNT -> AppNavigator.AccountDetail
        ProfilePresenterContract.Screen.HELP -> AppNavigator.Help
        ProfilePresenterContract.Screen.ABOUT -> AppNavigator.About
    }
    internal val titleTapped = PublishSubject.create<Unit>()
    override val toolbarModel: Flowable<ToolbarUIModel>
    override val profileSections: Flowable<List<ProfileSectionUIModel>>

    override val deepLinkSegment: Flowable<Pair<Section, DeepLinkModel>>
    override val screenNavigation: Flowable<ProfileScreen>
    override val webPage: Flowable<BrowserConfig>
    override val surveyModel: Flowable<SurveyUIModel>
    override val loginFlow: Flowable<Unit>
    override val registerFlow: Flowable<Unit>

    /**
     * Both fields are this presenter, typed as the two views that the getters expose.
     */
    private val toolbarPresenter: ProfileScreenView = this
    private val sectionsPresenter: ProfileStreams = this

    init {
        val titleRes = when (screen) {
            ProfilePresenterContract.Screen.HOME -> R.string.profileScreen_screenTitle_text
            ProfilePresenterContract.Screen.ACCOUNT -> R.string.accountScreen_screenTitle_text
            ProfilePresenterContract.Screen.HELP -> R.string.helpScreen_screenTitle_text
            ProfilePresenterContract.Screen.ABOUT -> R.string.aboutScreen_screenTitle_text
        }

        // Only HOME gets a clickable title, and its clicks are routed through TitleTappedAction
        // into titleTapped.
        toolbarModel = when (screen) {
            ProfilePresenterContract.Screen.HOME -> Flowable.just(ToolbarUIModel(StringSource.Res(titleRes), onTitleClick = TitleTappedAction(this)))
            else -> Flowable.just(ToolbarUIModel(StringSource.Res(titleRes)))
        }

        // HOME and ACCOUNT keep following account changes on the io scheduler, HELP builds from
        // the first account value only, and ABOUT builds from the sign-in result instead.
        val itemsStream = when (screen) {
            ProfilePresenterContract.Screen.HOME -> {
                // Deferred so that PayoutCountSource runs once per subscription rather than at
                // construction time.
                val debugSectionEnabled = Observable.defer(PayoutCountSource(this))

                Observables.combineLatest(interactor.getUserAccountStream(), debugSectionEnabled)
                        .subscribeOn(Schedulers.io())
                        .map(ProfileSectionsMapper(this))
            }
            ProfilePresenterContract.Screen.ACCOUNT -> {
                interactor.getUserAccountStream().subscribeOn(Schedulers.io())
                        .map(AccountScreenMapper)
            }
            ProfilePresenterContract.Screen.HELP -> {
                interactor.getUserAccountStream().take(1)
                        .map(HelpScreenMapper)
            }
            ProfilePresenterContract.Screen.ABOUT -> {
                advertisingClient.signInResult
                        .flatMapObservable(AboutScreenMapper)
            }
        }

        // LATEST keeps only the newest section list when the consumer falls behind, while the
        // one-shot event streams below use DROP.
        profileSections = itemsStream.toFlowable(BackpressureStrategy.LATEST)

        // Each deep link is paired with its first section.
        val deepLinks = deepLinkProperty.flatMap { link ->
            link.popSegment()?.let { Observable.just(it to link) } ?: Observable.empty()
        }

        // Login and register links pass only while no account is present, and payment-method and
        // redemption-history links pass only while one is.
        val deepLinkToLogin = deepLinks.requireAccountState(Route.Finish)
                .filter(DeepLinkFilter(0))
                .map(ResultDiscarder.DISCARD_FIRST)

        val deepLinkToRegister = deepLinks.requireAccountState(Route.Finish)
                .filter(DeepLinkFilter(3))
                .map(ResultDiscarder.DISCARD_SECOND)

        // For each matching link, the current account is read once and mapped to the
        // payment-method screen.
        val deepLinkToPaymentMethod = deepLinks.requireAccountState(Route.Start)
                .filter(DeepLinkFilter(1))
                .flatMap { interactor.getUserAccountStream().take(1).map(PaymentMethodScreenMapper) }

        // Shared so that the two branches below sit on one upstream subscription, which means each
        // link is gated by the account check once for both of them.
        val deepLinkToShoppingTrip = deepLinks.requireAccountState(Route.Start)
                .filter(DeepLinkFilter(5))
                .share()

        // A redemption-history link without a query opens the shopping-history screen directly.
        val shoppingHistoryScreen = deepLinkToShoppingTrip
                .filter(DeepLinkFilter(2))
                .map { ProfileScreen.SHOPPING_HISTORY }

        // A redemption-history link with a query is handed to the view as a segment to resolve
        // further.
        deepLinkSegment = deepLinkToShoppingTrip.filter(DeepLinkFilter(4)).toFlowable(BackpressureStrategy.DROP)

        // Button taps, the account tap, payment-method links and shopping-history links all share
        // this one navigation stream, so the reporting below applies whichever source produced the
        // screen.
        screenNavigation = Observable.merge(
                this.screenNavigationTaps.toObservable(),
                accountTapped.map { ProfileScreen.ACCOUNT },
                deepLinkToPaymentMethod,
                shoppingHistoryScreen
        )
                .map {
                    // Opening the screens at these enum positions is reported
                    when (it.ordinal) {
                        5 -> postEvent(AppEvent.ScreenOpened)
                        6 -> postEvent(FlowEvent.LinkPayPalTapped(DataReporterPayPalContext.ACCOUNT))
                    }
                    it
                }
                .toFlowable(BackpressureStrategy.DROP)

        // Terms, privacy and FAQ links each post their own event before the page is emitted, and
        // any other link passes through without an event.
        webPage = linkTapped
                .doOnNext {
                    when (it) {
                        BrowserConfig.TermsOfUse -> postEvent(AppEvent.TermsOfServiceOpened)
                        BrowserConfig.PrivacyPolicy -> postEvent(AppEvent.PrivacyPolicyOpened)
                        BrowserConfig.Faq -> postEvent(AppEvent.FaqOpened)
                        else -> Unit
                    }
                }
                .toFlowable(BackpressureStrategy.DROP)

        // Taps that arrive before the account stream's first emission are dropped by
        // withLatestFrom, and an empty account yields a survey without user details.
        surveyModel = feedbackTapped.withLatestFrom(interactor.getUserAccountStream())
                .map { (hash, account) ->
                    SurveyUIModel(hash, account.value?.let { SurveyUIModel.UserAccount(it.id, it.email) })
                }
                .toFlowable(BackpressureStrategy.DROP)

        // switchMap disposes the previous window on every new attach, so logout requests are
        // handled by at most one window at a time.
        onAttachedProperty
                .switchMapCompletable {
                    backSubject.takeUntil(dismissSubject)
                            .observeOn(Schedulers.io())
                            .flatMapCompletable(LogoutMapper(this@ProfilePresenter))
                }
                .subscribe()

        // Sign-in taps and logged-out login links lead into the same login flow.
        loginFlow = signInTapped.mergeWith(deepLinkToLogin).toFlowable(BackpressureStrategy.DROP)

        // Join taps and logged-out register links lead into the same register flow.
        registerFlow = joinTapped.mergeWith(deepLinkToRegister).toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * The receiver is subscribed while the account state matches the route and dropped when it
     * stops matching, so nothing flows until the account stream emits a matching state.
     */
    fun <T : Any> Observable<T>.requireAccountState(route: Route): Observable<T> =
            interactor.getUserAccountStream()
                    .subscribeOn(Schedulers.io())
                    .map { AccountTypeFilter(route).test(it) }
                    .distinctUntilChanged()
                    .switchMap { matches ->
                        if (matches) ConstantMapper(this@requireAccountState).apply(matches) else Observable.empty()
                    }

    override val navigator: AppNavigator get() = screenType

    override fun getProfileData(): ProfileScreenView = toolbarPresenter

    override fun getProfileHeader(): ProfileStreams = sectionsPresenter

    override fun loadProfile() = refresh()

    /**
     * The cell's target screen goes straight into screenNavigation.
     */
    override fun buttonTapped(cell: ProfileCell.ButtonCell) {
        screenNavigationTaps.accept(cell.toScreen)
    }

    /**
     * Goes through the event-posting step in webPage before it reaches the view.
     */
    override fun linkTapped(cell: ProfileCell.LinkCell) {
        linkTapped.accept(cell.link)
    }

    /**
     * The survey hash is paired with the latest account in surveyModel.
     */
    override fun feedbackTapped(cell: ProfileCell.FeedbackButtonCell) {
        feedbackTapped.accept(cell.surveyHash)
    }

    /**
     * Opens the ACCOUNT screen through screenNavigation.
     */
    override fun showEditDialog() {
        accountTapped.accept(Unit)
    }

    /**
     * Has an effect only while an attach window is open, and triggers LogoutMapper on the io
     * scheduler.
     */
    override fun logout() {
        backSubject.onNext(Unit)
    }

    /**
     * Closes the logout window, so later logout calls do nothing until the next attach.
     */
    override fun showError() {
        dismissSubject.onNext(Unit)
    }
}
