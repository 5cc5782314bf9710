package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.AboutScreenMapper
import app.account.presenter.contracts.AccountScreenMapper
import app.account.presenter.contracts.DebugSectionSource
import app.account.presenter.contracts.HelpScreenMapper
import app.account.presenter.contracts.LogoutMapper
import app.account.presenter.contracts.PaymentMethodScreenMapper
import app.account.presenter.contracts.ProfileScreenView
import app.account.presenter.contracts.ProfileSectionsMapper
import app.account.presenter.contracts.ProfileStreams
import app.account.profile.ProfileSectionUIModel
import app.account.profile.SurveyUIModel
import app.account.repository.AccountRepository2
import app.auth.login.SignInResultSource
import app.config.keys.ConfigReader
import app.deeplink.DeepLinkString
import com.obletix.ciapp.common.extensions.lazyInject
import app.rx.bridge.Relay
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.inappbrowser.BrowserConfig
import app.navigation.Route
import app.presenter.BasePresenter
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

class ProfilePresenter(screen: ProfilePresenterContract.Screen) : BasePresenter(), ProfilePresenterContract,
        ProfileScreenView, ProfileStreams {

    private val interactor: AccountRepository2 by lazyInject()
    internal val navigator: ConfigReader by lazyInject()
    private val advertisingClient: SignInResultSource by lazyInject()
    private val dismissSubject = PublishSubject.create<Unit>()
    private val joinTapped = Relay<Unit>()
    private val signInTapped = Relay<Unit>()
    private val backSubject = PublishSubject.create<Unit>()
    private val accountTapped = Relay<Unit>()
    private val feedbackTapped = Relay<String>(1000)
    private val screenNavigation = Relay<ProfileScreen>()

    private val linkTapped = Relay<BrowserConfig>()

    /**
     * apply returns Unit whatever the kind, so DISCARD_FIRST and DISCARD_SECOND map values the
     * same way.
     */
    class ResultDiscarder<T> private constructor(private val kind: Int) : Function<T, Unit> {
        override fun apply(t: T) {}

        companion object {
            val DISCARD_FIRST = ResultDiscarder<Any>(0)

            val DISCARD_SECOND = ResultDiscarder<Any>(1)
        }
    }

    /**
     * Hands back the same Observable for every input, so each input subscribes to that stream
     * again.
     */
    class ConstantMapper<T>(private val value: Observable<T>) : Function<Any, Observable<T>> {

        override fun apply(t: Any): Observable<T> {
            return value
        }
    }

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

    class TitleTappedAction(private val presenter: ProfilePresenter) : () -> Unit {

        override operator fun invoke() {
            presenter.titleTapped.onNext(Unit)
        }
    }

    /**
     * For kinds 0, 1, 3 and 5, "!is X == false" passes only when the first element is X. Kinds 2
     * and 4 test the second element's details. Any other kind throws.
     */
    class DeepLinkFilter(private val kind: Int) : Predicate<Pair<DeepLinkString, DeepLinkModel>> {

        override fun test(value: Pair<DeepLinkString, DeepLinkModel>): Boolean {

            return when (kind) {
                0 -> {
                    value.first !is DeepLinkString.Login == false
                }
                1 -> {
                    value.first !is DeepLinkString.PaymentMethod == false
                }
                2 -> {
                    !value.second.hasDetails()
                }
                3 -> {
                    value.first !is DeepLinkString.Register == false
                }
                4 -> {
                    value.second.hasDetails()
                }
                5 -> {
                    value.first !is DeepLinkString.RedemptionHistory == false
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Start passes only when an account is present, and Finish only when it is absent.
     */
    class AccountTypeFilter(private val route: Route) : Predicate<Optional<*>> {

        override fun test(value: Optional<*>): Boolean {
            return when (route) {
                Route.Start -> value.value != null
                Route.Finish -> value.value == null
            }
        }
    }

    private val screenType = when (screen) {
        ProfilePresenterContract.Screen.PROFILE -> AppNavigator.Profile
        ProfilePresenterContract.Screen.ACCOUNT -> AppNavigator.Account
        ProfilePresenterContract.Screen.HELP -> AppNavigator.Help
        ProfilePresenterContract.Screen.ABOUT -> AppNavigator.About
    }
    private val titleTapped = PublishSubject.create<Unit>()
    private val toolbarModel: Flowable<ToolbarUIModel>
    private val sectionsStream: Flowable<List<ProfileSectionUIModel>>

    private val deepLinkStream: Flowable<Pair<DeepLinkString, DeepLinkModel>>
    private val screenStream: Flowable<ProfileScreen>
    private val linkStream: Flowable<BrowserConfig>
    private val feedbackStream: Flowable<SurveyUIModel>
    private val signInStream: Flowable<Unit>
    private val joinStream: Flowable<Unit>

    private val toolbarPresenter: ProfileScreenView = this
    private val sectionsPresenter: ProfileStreams = this

    init {
        val titleRes = when (screen) {
            ProfilePresenterContract.Screen.PROFILE -> R.string.profileScreen_screenTitle_text
            ProfilePresenterContract.Screen.ACCOUNT -> R.string.accountScreen_screenTitle_text
            ProfilePresenterContract.Screen.HELP -> R.string.helpScreen_screenTitle_text
            ProfilePresenterContract.Screen.ABOUT -> R.string.aboutScreen_screenTitle_text
        }

        // Only the PROFILE toolbar reacts to a title tap.
        toolbarModel = when (screen) {
            ProfilePresenterContract.Screen.PROFILE -> Flowable.just(ToolbarUIModel(StringSource.Res(titleRes), onTitleClick = TitleTappedAction(this)))
            else -> Flowable.just(ToolbarUIModel(StringSource.Res(titleRes)))
        }

        val itemsStream = when (screen) {
            ProfilePresenterContract.Screen.PROFILE -> {
                val debugSectionEnabled = Observable.fromCallable(DebugSectionSource(this))

                Observables.combineLatest(interactor.getUserAccount(), debugSectionEnabled)
                        .subscribeOn(Schedulers.io())
                        .map(ProfileSectionsMapper(this))
            }
            ProfilePresenterContract.Screen.ACCOUNT -> {
                interactor.getUserAccount().subscribeOn(Schedulers.io())
                        .map(AccountScreenMapper)
            }
            ProfilePresenterContract.Screen.HELP -> {
                // HELP builds its sections from the first account value only, while ACCOUNT and
                // PROFILE rebuild on every account change.
                interactor.getUserAccount().take(1)
                        .map(HelpScreenMapper)
            }
            ProfilePresenterContract.Screen.ABOUT -> {
                advertisingClient.getClientInfo()
                        .flatMapObservable(AboutScreenMapper)
            }
        }

        // LATEST keeps only the newest section list when the consumer lags.
        sectionsStream = itemsStream.toFlowable(BackpressureStrategy.LATEST)

        // Login and register deep links pass only while no account is present. Payment-method and
        // redemption-history links pass only while one is present.
        val deepLinkToLogin = deepLinks.requireAccountState(Route.Finish)
                .filter(DeepLinkFilter(0))
                .map(ResultDiscarder.DISCARD_FIRST)

        val deepLinkToRegister = deepLinks.requireAccountState(Route.Finish)
                .filter(DeepLinkFilter(3))
                .map(ResultDiscarder.DISCARD_SECOND)

        val deepLinkToPaymentMethod = deepLinks.requireAccountState(Route.Start)
                .filter(DeepLinkFilter(1))
                .flatMap { interactor.getUserAccount().flatMap(PaymentMethodScreenMapper) }

        // Shared so that filters 2 and 4 use one upstream subscription. A redemption-history link
        // without details opens the history screen, and one with details goes to deepLinkStream.
        val deepLinkToShoppingTrip = deepLinks.requireAccountState(Route.Start)
                .filter(DeepLinkFilter(5))
                .share()

        val shoppingHistoryScreen = deepLinkToShoppingTrip
                .filter(DeepLinkFilter(2))
                .map { ProfileScreen.SHOPPING_HISTORY }

        deepLinkStream = deepLinkToShoppingTrip.filter(DeepLinkFilter(4)).toFlowable(BackpressureStrategy.DROP)

        screenStream = Observable.merge(
                screenNavigation.subject(),
                accountTapped.map { ProfileScreen.ACCOUNT },
                deepLinkToPaymentMethod,
                shoppingHistoryScreen
        )
                .map {
                    // Opening the screens at these enum positions is reported
                    when (it.ordinal) {
                        5 -> report(FlowEvent.ScreenOpened)
                        6 -> report(FlowEvent.PayPalFlowStarted(DataReporterPayPalContext.ACCOUNT))
                    }
                    it
                }
                .toFlowable(BackpressureStrategy.DROP)

        // Only the three listed pages are reported. Other configs pass through unreported.
        linkStream = linkTapped
                .onEach {
                    when (it) {
                        BrowserConfig.TermsOfService -> report(FlowEvent.TermsOfServiceOpened)
                        BrowserConfig.PrivacyPolicy -> report(FlowEvent.PrivacyPolicyOpened)
                        BrowserConfig.Faq -> report(FlowEvent.FaqOpened)
                        else -> Unit
                    }
                }
                .toFlowable(BackpressureStrategy.DROP)

        // withLatestFrom drops taps that arrive before the account stream's first value. The
        // survey user is null when no account is present.
        feedbackStream = feedbackTapped.withLatestFrom(interactor.getUserAccount())
                .map { (hash, account) ->
                    SurveyUIModel(hash, account.value?.let { SurveyUIModel.User(it.id, it.email) })
                }
                .toFlowable(BackpressureStrategy.DROP)

        // switchMapCompletable drops the previous attach's chain on each new attach. Events from
        // showPhotoPicker reach LogoutMapper on the io scheduler until showError fires, after
        // which they are ignored until the next attach.
        viewAttached
                .switchMapCompletable {
                    backSubject.takeUntil(dismissSubject)
                            .observeOn(Schedulers.io())
                            .flatMapCompletable(LogoutMapper(this@ProfilePresenter))
                }
                .subscribe()

        // Sign-in taps and login deep links feed one stream. DROP discards events while the
        // subscriber has no outstanding demand.
        signInStream = signInTapped.mergeWith(deepLinkToLogin).toFlowable(BackpressureStrategy.DROP)

        joinStream = joinTapped.mergeWith(deepLinkToRegister).toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * The receiver is subscribed once for each account value that passes the route filter, so
     * nothing flows until the account stream emits a matching state.
     */
    fun <T> Observable<T>.requireAccountState(route: Route): Observable<T> =
            interactor.getUserAccount()
                    .subscribeOn(Schedulers.io())
                    .filter(AccountTypeFilter(route))
                    .flatMap(ConstantMapper(this))

    override fun getDeepLink(): Flowable<Pair<DeepLinkString, DeepLinkModel>> = deepLinkStream

    /**
     * This feeds backSubject, which the attach chain passes to LogoutMapper.
     */
    override fun showPhotoPicker() {
        backSubject.onNext(Unit)
    }

    override fun getScreenStreamValue(): Flowable<ProfileScreen> = screenStream

    override fun showEditDialog() {
        accountTapped.accept(Unit)
    }

    override fun showTitle(hash: String) {
        feedbackTapped.accept(hash)
    }

    /**
     * This ends the current attach's LogoutMapper chain.
     */
    override fun showError() {
        dismissSubject.onNext(Unit)
    }

    override fun getTransactionsStream(): Flowable<List<ProfileSectionUIModel>> = sectionsStream

    override fun getScreenType(): AppNavigator = screenType

    override fun getProfileHeader(): ProfileStreams = sectionsPresenter

    override fun getJoinStreamValue(): Flowable<Unit> = joinStream

    override fun showScreen(toScreen: ProfileScreen) {
        screenNavigation.accept(toScreen)
    }

    override fun getUserAccountStream(): Flowable<BrowserConfig> = linkStream

    override fun showUserAccount(webPage: BrowserConfig) {
        linkTapped.accept(webPage)
    }

    override fun getLogoutStream(): Flowable<Unit> = signInStream

    override fun getPayoutStream(): Flowable<SurveyUIModel> = feedbackStream

    override fun getProfileData(): ProfileScreenView = toolbarPresenter

    override fun getCurrencyStream(): Flowable<ToolbarUIModel> = toolbarModel
}
