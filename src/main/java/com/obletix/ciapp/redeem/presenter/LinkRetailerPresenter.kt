/*
 * Runs the link-retailer screen as RxJava pipelines: the input methods push into subjects, and the
 * view reads Flowables built from them. The retailer is fetched on the io scheduler whenever
 * onAttachedProperty emits, and its first successful value builds both the screen model and the
 * website config. A link tap is paired with the latest identifier and calls linkRetailer. That one
 * shared result drives progress, error dialogs and the delayed close. Analytics FlowEvents are
 * posted along the way, each after its own fresh retailer lookup.
 */
package com.obletix.ciapp.redeem.presenter

import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.permission.disabled.LinkRetailerContract
import app.permission.disabled.LinkRetailerEvents
import app.permission.disabled.LinkRetailerView
import app.redeem.domain.RetailerApi
import app.resource.ErrorDialogUIModel
import app.resource.state.ResourceState
import app.result.Resource
import app.retailers.ui.LinkRetailerUIModel
import app.rx.bridge.Relay
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.redeem.model.LoyaltyTypeUIModel
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.retailers.model.RetailerModel.LoyaltyType
import com.obletix.ciapp.retailers.model.RetailerModel.StoreType
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState as progressStateOf
import com.obletix.ciapp.ui.molecules.InputType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * Acts as contract, view and event sink at once; retailerId is captured by the stream lambdas and
 * used for every lookup and for the link request.
 */
class LinkRetailerPresenter(retailerId: String) : BasePresenter(),
    LinkRetailerContract,
    LinkRetailerView,
    LinkRetailerEvents {

    /**
     * Resolved from the global Koin context on first access, which happens inside stream lambdas
     * that can run on io threads; NONE mode does no locking around that first access.
     */
    private val interactor: RetailerApi by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerApi>()
    }

    override val navigator: AppNavigator = AppNavigator.LinkCard

    /**
     * Tracks the proxy identifier entered by the user
     */
    private val proxyIdentifier = ReplaySubject.createWithSize<String>(1)

    /**
     * Tracks link card click events.
     */
    private val linkCardTapped = PublishSubject.create<Unit>()

    /**
     * Tracks when the user closes the link retailer screen
     */
    private val closeTapped = PublishSubject.create<Unit>()

    /**
     * Tracks when the user dismisses the link retailer screen
     */
    private val dismissTapped = PublishSubject.create<Unit>()

    /**
     * Tracks website events
     */
    private val visitWebsite = Relay<Unit>(500L)

    /**
     * linkView and linkEvents both return this presenter, so the outputs and the input methods
     * live on one instance.
     */
    override val linkView: LinkRetailerView = this

    override val linkEvents: LinkRetailerEvents = this

    /**
     * The retailer being linked, loaded again whenever [trigger] emits
     */
    private val retailer = onAttachedProperty.observeOn(Schedulers.io())
        .flatMap { interactor.getRetailer(retailerId) }
        .share()

    /**
     * Tracks the current state to be displayed on the UI
     */
    private val screenState: Flowable<LinkRetailerUIModel> =
        retailer.toSingle()
            .toFlowable()
            .map { retailer ->
                postEvent(FlowEvent.LinkRetailerTapped(retailer))

                // Only LoyaltyCard stores can be linked; for any other store type map throws,
                // which ends retailerUpdates with an error. Each subscriber to retailerUpdates
                // runs this map separately, so each one posts its own LinkRetailerTapped.
                if (retailer.storeType is StoreType.LoyaltyCard) {
                    // CARD and CARD_OR_PHONE give Card, PHONE and KEY_TAG give Account; these
                    // words fill the title, description, no-card text and button.
                    val loyaltyUIModel = LoyaltyTypeUIModel.fromLoyaltyType(retailer.storeType.loyaltyType)

                    // isWebsitePresent is true only when loyaltyProgramUrl has a non-whitespace
                    // character; that same URL is what linkStatusUpdates opens.
                    LinkRetailerUIModel(
                        header = TitleHeaderUIModel(
                            title = StringSource.Res(
                                R.string.linkRetailerScreen_title_text,
                                arrayOf<Any?>(retailer.name, loyaltyUIModel.capitalizedSource)
                            ),
                            titleImage = ImageSource.UrlSource(retailer.imageUrl),
                            isSquiggleImageVisible = true,
                            dotPatternXOffset = -0.106f
                        ),
                        description = StringSource.Res(
                            R.string.linkRetailerScreen_description_text,
                            arrayOf<Any?>(loyaltyUIModel.lowerCaseSource)
                        ),
                        textInput = TextInputUIModel(
                            title = when (retailer.storeType.loyaltyType) {
                                // The field label maps separately from fromLoyaltyType: a
                                // CARD_OR_PHONE retailer gets Card in the title and button but
                                // CardOrPhone here.
                                LoyaltyType.CARD -> LoyaltyTypeUIModel.Card
                                LoyaltyType.PHONE -> LoyaltyTypeUIModel.Account
                                LoyaltyType.CARD_OR_PHONE -> LoyaltyTypeUIModel.CardOrPhone
                                LoyaltyType.KEY_TAG -> LoyaltyTypeUIModel.Account
                            }.let {
                                // Arguments are familiarName then the capitalized word, while the
                                // title uses name.
                                StringSource.Res(
                                    R.string.linkRetailerScreen_proxyIdentifier_text,
                                    arrayOf<Any?>(retailer.familiarName, it.capitalizedSource)
                                )
                            },
                            inputType = InputType.TEXT
                        ),
                        noCardText = StringSource.Res(
                            R.string.linkRetailerScreen_noCard_text,
                            arrayOf<Any?>(loyaltyUIModel.lowerCaseSource)
                        ),
                        websiteText = StringSource.Res(
                            R.string.linkRetailerScreen_website_text,
                            arrayOf<Any?>(retailer.name)
                        ),
                        isWebsitePresent = retailer.storeType.loyaltyProgramUrl.isNotBlank(),
                        noteSpanText = StringSource.Res(R.string.linkRetailerScreen_note_span_text),
                        noteText = StringSource.Res(R.string.linkRetailerScreen_note_text),
                        linkCardButtonTitle = StringSource.Res(
                            R.string.linkRetailerScreen_linkCard_button_text,
                            arrayOf<Any?>(loyaltyUIModel.capitalizedSource)
                        )
                    )
                } else throw IllegalStateException("Cannot link card for a receipt store")
            }

    /**
     * Links the retailer with the latest proxy identifier whenever link card is tapped
     */
    private val progressState =
        linkCardTapped.observeOn(Schedulers.io()).withLatestFrom(proxyIdentifier)
            .doOnNext { interactor.getRetailer(retailerId).toSingle().subscribe(::sendLinkRetailerEvent) }
            .flatMap { (_, proxyIdentifier) -> interactor.linkRetailer(retailerId, proxyIdentifier) }
            .share()

    /**
     * Tracks the current state of the loading indicator to be displayed on the UI
     */
    override val progressStates: Flowable<ProgressState> = progressState.progressStateOf()

    /**
     * Maps rather than filters: it returns false for an empty or whitespace-only entry such as "
     * " and true for " 12 ", so loadingChanges emits one Boolean per change.
     */
    private object NotBlankFilter : io.reactivex.rxjava3.functions.Function<String, Boolean> {
        override fun apply(t: String): Boolean {
            return t.isNotBlank()
        }
    }

    /**
     * Emits whether the entered proxy identifier is not blank
     */
    override val loadingChanges: Flowable<Boolean> = proxyIdentifier.map(NotBlankFilter).toFlowable(BackpressureStrategy.LATEST)

    /**
     * Maps all the errors of [progressState] to dialogs
     */
    private val dialogState = progressState.ofType(Resource.Error::class.java)
        .doOnNext { interactor.getRetailer(retailerId).toSingle().subscribe(::sendRetailerLinkEvent) }
        .map { ErrorDialogUIModel(StringSource.Res(R.string.app_error_title), it.throwable.presentableErrorMessage()) }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Emits whenever the screen is closed or dismissed
     */
    private val closeEventsSource = Observable.merge(closeTapped, dismissTapped)
        .doOnNext { interactor.getRetailer(retailerId).toSingle().subscribe(::sendRetailerSelectEvent) }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Sends a link card event whenever there's a successful link happening using the provided [proxyIdentifier],
     * after a 1 second delay
     */
    private val linkCardNavigation =
        progressState.filter { it is Resource.Success }
            .map { Unit }
            .doOnNext {
                // This side lookup posts LinkRetailerCompleted once it yields a Success, and it
                // runs without waiting for the delay below. The delay then holds the Unit for one
                // second on RxJava's computation scheduler before closeEvents emits it.
                interactor.getRetailer(retailerId)
                    .toSingle()
                    .map(::sendRetailerLinkedEvent)
                    .subscribe()
            }
            .delay(1, TimeUnit.SECONDS)
            .toFlowable(BackpressureStrategy.DROP)

    /**
     * Emits at most one model per subscription, because toSingle takes only the first Success;
     * later reloads of retailer do not update an existing subscriber.
     */
    override val retailerUpdates: Flowable<LinkRetailerUIModel> get() = screenState

    /**
     * openEvents carries close-button and back-press taps from closeEventsSource; each tap also
     * starts a lookup that posts LinkCardLater.
     */
    override val openEvents: Flowable<Unit> get() = closeEventsSource

    /**
     * closeEvents carries successful links, one second after each Success, from
     * linkCardNavigation.
     */
    override val closeEvents: Flowable<Unit> get() = linkCardNavigation

    /**
     * retailerEvents emits an error dialog for each failed link; with DROP, dialogs arriving while
     * the subscriber has no outstanding demand are discarded.
     */
    override val retailerEvents: Flowable<ErrorDialogUIModel> get() = dialogState

    override fun proxyIdentifierChanged(proxyIdentifier: String) {
        // this. is needed because the parameter shadows the subject; the subject keeps only the
        // latest text, including an empty string, for the next tap and for loadingChanges.
        this.proxyIdentifier.onNext(proxyIdentifier)
    }

    override fun linkCardButtonTapped() {
        // A tap made before any identifier has been emitted is dropped by withLatestFrom, so no
        // link request or LinkCardNumber event follows.
        linkCardTapped.onNext(Unit)
    }

    override fun backPressed() {
        // Feeds the same close stream as closeButtonTapped.
        dismissTapped.onNext(Unit)
    }

    override fun closeButtonTapped() {
        closeTapped.onNext(Unit)
    }

    /**
     * Emits the loyalty program website of the retailer whenever the website is tapped
     */
    override val linkStatusUpdates: Flowable<BrowserConfig> =
        visitWebsite.toObservable().withLatestFrom(retailer.toSingle().toObservable())
            .map { (_, retailer) ->
                if (retailer.storeType is StoreType.LoyaltyCard) {
                    // Pairs each website tap with the first successful retailer; taps before that
                    // value arrives are dropped. The cast types the stream as BrowserConfig, and a
                    // non-LoyaltyCard store throws and ends linkStatusUpdates.
                    BrowserConfig.Retailer(retailer.familiarName, retailer.storeType.loyaltyProgramUrl) as BrowserConfig
                } else throw IllegalStateException("Cannot show loyalty program url for receipt store")
            }
            .toFlowable(BackpressureStrategy.DROP)

    override fun websiteTapped() {
        // Feeds visitWebsite, the only source of linkStatusUpdates.
        visitWebsite.accept(Unit)
    }

    /**
     * Posts LinkCardNumber; called for each link tap that passed withLatestFrom.
     */
    private fun sendLinkRetailerEvent(retailer: RetailerModel) = postEvent(FlowEvent.LinkCardNumber(retailer))

    /**
     * Posts LinkRetailerFailed; called for each Resource.Error from the link request.
     */
    private fun sendRetailerLinkEvent(retailer: RetailerModel) = postEvent(FlowEvent.LinkRetailerFailed(retailer))

    /**
     * Posts LinkCardLater; called for each close or back tap.
     */
    private fun sendRetailerSelectEvent(retailer: RetailerModel) = postEvent(FlowEvent.LinkCardLater(retailer))

    /**
     * Posts LinkRetailerCompleted; called for each Resource.Success from the link request.
     */
    private fun sendRetailerLinkedEvent(retailer: RetailerModel) = postEvent(FlowEvent.LinkRetailerCompleted(retailer))

    /** The first loaded value of a retailer lookup. */
    private fun Observable<ResourceState<RetailerModel>>.toSingle(): Single<RetailerModel> =
        ofType(ResourceState.Success::class.java).map { it.value as RetailerModel }.firstOrError()
}
