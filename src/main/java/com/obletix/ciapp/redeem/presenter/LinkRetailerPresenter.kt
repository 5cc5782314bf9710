package com.obletix.ciapp.redeem.presenter

import app.resource.ErrorDialogUiModel
import app.client.core.common.errors
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.imageloader.ImageSource
import app.client.core.common.navigation.Destination
import app.rx.bridge.Relay
import app.client.core.common.successes
import app.client.core.common.toErrorDialogUiModel
import app.client.core.common.toSingle
import app.permission.disabled.LinkRetailerContract
import app.permission.disabled.LinkRetailerEvents
import app.permission.disabled.LinkRetailerView
import app.client.core.redeem.domain.RetailerLinkingHelper
import app.retailers.ui.LinkRetailerUIModel
import app.ui.atoms.TitleHeaderUiModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.redeem.model.LoyaltyTypeUIModel
import com.obletix.ciapp.retailers.model.RetailerModel.LoyaltyType
import com.obletix.ciapp.retailers.model.RetailerModel.StoreType
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState as progressStateOf
import com.obletix.ciapp.ui.molecules.InputType
import f.n.d.q.n
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * The presenter hands itself out as both view and events. The overrides below are the only inputs
 * and outputs, and every screen stream is built from the subjects they feed.
 */
class LinkRetailerPresenter(retailerId: String) : BasePresenter(),
    LinkRetailerContract,
    LinkRetailerView,
    LinkRetailerEvents {

    /**
     * Resolved from Koin on first use. NONE skips locking, and the first use can come from the io
     * thread inside the link stream.
     */
    private val interactor: RetailerLinkingHelper by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerLinkingHelper>()
    }

    override val router: AppNavigator = AppNavigator.Default

    /**
     * Tracks the proxy identifier entered by the user
     */
    private val proxyIdentifier = ReplaySubject.create<String>(1)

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

    override val linkRetailerView: LinkRetailerView = this

    override val linkRetailerEvents: LinkRetailerEvents = this

    /**
     * The retailer being linked, loaded again whenever [trigger] emits
     */
    private val retailer = trigger.observeOn(Schedulers.io())
        .flatMap { interactor.getRetailerObs(retailerId) }
        .share()

    /**
     * Tracks the current state to be displayed on the UI
     */
    private val screenState: Flowable<LinkRetailerUIModel> =
        retailer.toSingle()
            .map { retailer ->
                postEvent(FlowEvent.LinkRetailerTapped(retailer))

                // The smart cast gives access to loyaltyType and loyaltyProgramUrl. Any other
                // store type throws, which ends the screen stream with an error instead of a
                // model.
                if (retailer.storeType is StoreType.LoyaltyCard) {
                    // Title, description, no-card text and button wording use this mapping. The
                    // placeholder below maps on its own.
                    val loyaltyUIModel = LoyaltyTypeUIModel.fromLoyaltyType(retailer.storeType.loyaltyType)

                    LinkRetailerUIModel(
                        titleHeaderModel = TitleHeaderUiModel(
                            title = StringSource.Res(
                                R.string.linkRetailerScreen_title_text,
                                retailer.name, loyaltyUIModel.capitalizedSource
                            ),
                            titleImage = ImageSource.UrlSource(retailer.imageUrl),
                            isSquiggleImageVisible = true,
                            dotPatternXOffset = -0.106f
                        ),
                        descriptionSource = StringSource.Res(
                            R.string.linkRetailerScreen_description_text,
                            loyaltyUIModel.lowerCaseSource
                        ),
                        proxyIdentifierInputModel = TextInputUIModel(
                            placeholderSource = when (retailer.storeType.loyaltyType) {
                                // Unlike fromLoyaltyType, CARD_OR_PHONE maps to CardOrPhone here,
                                // so only the input placeholder names both card and phone.
                                LoyaltyType.CARD -> LoyaltyTypeUIModel.Card
                                LoyaltyType.PHONE -> LoyaltyTypeUIModel.Account
                                LoyaltyType.CARD_OR_PHONE -> LoyaltyTypeUIModel.CardOrPhone
                                LoyaltyType.KEY_TAG -> LoyaltyTypeUIModel.Account
                            }.let {
                                // Formatted with familiarName, while the title and website label
                                // use name.
                                StringSource.Res(
                                    R.string.linkRetailerScreen_proxyIdentifier_text,
                                    retailer.familiarName, it.capitalizedSource
                                )
                            },
                            inputType = InputType.TEXT
                        ),
                        noLoyaltyCardSource = StringSource.Res(
                            R.string.linkRetailerScreen_noCard_text,
                            loyaltyUIModel.lowerCaseSource
                        ),
                        websiteLabelSource = StringSource.Res(
                            R.string.linkRetailerScreen_website_text,
                            retailer.name
                        ),
                        isWebsiteVisible = retailer.storeType.loyaltyProgramUrl.isNotBlank(),
                        noteSpanSource = StringSource.Res(R.string.linkRetailerScreen_note_span_text),
                        noteTextSource = StringSource.Res(R.string.linkRetailerScreen_note_text),
                        linkButtonSource = StringSource.Res(
                            R.string.linkRetailerScreen_linkCard_button_text,
                            loyaltyUIModel.capitalizedSource
                        )
                    )
                } else throw IllegalStateException("Cannot link card for a receipt store")
            }

    /**
     * Links the retailer with the latest proxy identifier whenever link card is tapped
     */
    private val progressState =
        n.a(linkCardTapped.observeOn(Schedulers.io()), proxyIdentifier)
            .doOnNext { interactor.getRetailerObs(retailerId).take(1).toSingle().subscribe(::sendLinkRetailerEvent) }
            .flatMap { (_, proxyIdentifier) -> interactor.linkRetailerObs(retailerId, proxyIdentifier) }
            .share()

    /**
     * Tracks the current state of the loading indicator to be displayed on the UI
     */
    private val progressStates = progressState.progressStateOf()

    /**
     * progressState is shared, so states, dialogs and navigation subscribed together read the same
     * link requests instead of each sending its own.
     */
    override fun getProgressStates(): Flowable<ProgressState> = progressStates

    /**
     * Blank means empty or whitespace only: "" and "  " give false, " 12 " gives true.
     */
    private object NotBlankFilter : io.reactivex.rxjava3.functions.Function<String, Boolean> {
        override fun apply(t: String): Boolean {
            return t.isNotBlank()
        }
    }

    /**
     * Emits whether the entered proxy identifier is not blank
     */
    private val loadingChanges = proxyIdentifier.map(NotBlankFilter).toFlowable(BackpressureStrategy.LATEST)

    /**
     * LATEST keeps only the newest flag when the consumer lags. Because the identifier subject
     * replays one value, a late subscriber still gets the flag for the current text.
     */
    override fun getLoadingChanges(): Flowable<Boolean> = loadingChanges

    /**
     * Maps all the errors of [progressState] to dialogs
     */
    private val dialogState = progressState.errors()
        .doOnNext { interactor.getRetailerObs(retailerId).take(1).toSingle().subscribe(::sendRetailerLinkEvent) }
        .map { it.toErrorDialogUiModel() }

    /**
     * Emits whenever the screen is closed or dismissed
     */
    private val closeEventsSource = Observable.merge(closeTapped, dismissTapped)
        .doOnNext { interactor.getRetailerObs(retailerId).take(1).toSingle().subscribe(::sendRetailerSelectEvent) }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Sends a link card event whenever there's a successful link happening using the provided [proxyIdentifier],
     * after a 1 second delay
     */
    private val linkCardNavigation =
        progressState.successes()
            .doOnNext {
                // Fetches the retailer again for the linked event, and take(1) ends that fetch
                // after one value. The event is sent before the one-second delay, so it always
                // precedes the close.
                interactor.getRetailerObs(retailerId)
                    .take(1)
                    .toSingle()
                    .map(::sendRetailerLinkedEvent)
                    .subscribe()
            }
            .delay(1, TimeUnit.SECONDS)

    override fun getRetailerUpdates(): Flowable<LinkRetailerUIModel> = screenState

    /**
     * Emits on both onBackPressed and showLinkFail. DROP discards presses the consumer has not
     * requested.
     */
    override fun getOpenEvents() = closeEventsSource

    /**
     * Emits once per successful link, one second after it.
     */
    override fun getCloseEvents(): Flowable<Unit> = linkCardNavigation

    override fun getDialogStates(): Flowable<ErrorDialogUiModel> = dialogState

    override fun showRetailer(proxyIdentifier: String) {
        // Replayed to later subscribers, so the next tap links with the latest text even if it was
        // entered before subscription.
        this.proxyIdentifier.onNext(proxyIdentifier)
    }

    override fun dismiss() {
        // Counts as a link tap. It pairs with the latest proxy identifier and starts a link
        // request.
        linkCardTapped.onNext(Unit)
    }

    override fun showLinkFail() {
        // Feeds the same close stream as onBackPressed.
        dismissTapped.onNext(Unit)
    }

    override fun onBackPressed() {
        closeTapped.onNext(Unit)
    }

    /**
     * Emits the loyalty program website of the retailer whenever the website is tapped
     */
    private val linkStatusUpdates: Flowable<Destination> =
        n.a(visitWebsite.toFlowable(BackpressureStrategy.DROP), retailer.toSingle())
            .map { (_, retailer) ->
                if (retailer.storeType is StoreType.LoyaltyCard) {
                    // Throws for any other store type, which ends this stream with an error.
                    Destination.Retailer(retailer.familiarName, retailer.storeType.loyaltyProgramUrl)
                } else throw IllegalStateException("Cannot show loyalty program url for receipt store")
            }

    override fun getLinkStatusUpdates() = linkStatusUpdates

    override fun showLinked() {
        // Each call asks getLinkStatusUpdates to open the retailer's loyalty program site.
        visitWebsite.accept(Unit)
    }
}
