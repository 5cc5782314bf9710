/*
 * Drives an offer search screen. Text from searchTextChanged goes through searchTextSubject into a
 * switchMap that queries the rebates service. Each text and result pair then feeds both the search
 * bar's result-count text and the list of sections shown below it. Tap methods push into subjects
 * or relays that the view observes as Flowables, and activating an offer also starts a
 * fetch-then-activate call. The presenter passes itself as its action and stream interfaces, so
 * callbacks inside the UI models loop back into these same subjects.
 */
package com.obletix.ciapp.rebates.presenter

import app.resource.state.Optional
import com.obletix.ciapp.common.applySchedulers
import app.dashboard.events.AppNavigator
import app.rx.bridge.Relay
import app.rebates.data.RebatesService
import app.rebates.presenter.DetailsActions
import app.rebates.presenter.DetailsContainer
import app.rebates.presenter.DetailsStreams
import app.offers.search.ui.OffersSearchUIModel
import app.offers.search.ui.SearchSection
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.components.OfferGridContentUIModel
import app.ui.navigation.NavigationTab
import com.obletix.ciapp.common.data
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class OffersSearchPresenter : BasePresenter(), DetailsContainer, DetailsActions, DetailsStreams {

    // Maps the search text and its matching offers to the result count text of the search bar
    private object SearchResultMapper : Function<Pair<String, List<OfferModel>>, Optional<StringSource>> {
        override fun apply(pair: Pair<String, List<OfferModel>>): Optional<StringSource> {
            val (searchText, searchResults) = pair
            // Empty text gives null, so no count shows. For "tea" with 3 offers it gives the
            // plural resource with quantity 3 and 3 as its format argument, and with 0 offers it
            // gives the no-result string.
            val textModel = when {
                searchText.isEmpty() -> null
                searchResults.isEmpty() -> StringSource.Res(R.string.common_searchNoResult_text)
                else -> StringSource.ResPlurals(
                    R.plurals.common_searchResults_text,
                    searchResults.size,
                    arrayOf(searchResults.size)
                )
            }
            // Wrapped in Optional because RxJava streams cannot emit null, and the empty-text case
            // yields null.
            return Optional(textModel)
        }
    }

    /* Presenter API */
    override val navigator: AppNavigator = AppNavigator.OfferSearch

    /**
     * The presenter implements both interfaces itself, so callbacks stored in UI models, such as
     * backTapped, call the action methods below.
     */
    override val presenterActions: DetailsActions = this

    override val searchActions: DetailsStreams = this

    /* Internals */
    private val searchTextSubject: PublishSubject<String> = PublishSubject.create<String>()
    private val clearSearchSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    private val cancelSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    private val activateOfferSubject: Relay<String> = Relay()
    private val offerTappedSubject: Relay<String> = Relay()

    /* Interactor */
    // Resolved lazily from the global Koin context
    private val interactor: RebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RebatesService>()
    }

    /* Streams */
    override val searchBarModel: Flowable<SearchBarUIModel>
    override val matchingOffersStream: Flowable<OffersSearchUIModel>
    override val clearSearchEvents: Flowable<Unit>
    override val offerTappedStream: Flowable<String>
    override val activateOfferStream: Flowable<String>

    /* Streams setup */
    init {
        // switchMap drops the pending search for older text when new text arrives, so only the
        // latest query's results go on. share() lets both branches below run one search instead of
        // one per subscriber. Because the source is a PublishSubject, a late subscriber misses
        // earlier results.
        val matchingOffers = searchTextSubject
            .switchMap { searchText ->
                interactor.searchOffers(searchText).map { offers -> Pair(searchText, offers) }
            }
            .share()

        val resultText = matchingOffers
            .map(SearchResultMapper)
            .share()

        // LATEST keeps only the newest bar model when the view lags behind.
        searchBarModel = resultText
            .map { sourceOpt ->
                SearchBarUIModel(
                    hint = StringSource.Res(R.string.offersSearchScreen_searchBar_hint_text),
                    tabInfo = NavigationTab.Rebates,
                    resultText = sourceOpt.value,
                    backTapped = presenterActions::cancelTapped
                )
            }
            .toFlowable(BackpressureStrategy.LATEST)

        matchingOffersStream = matchingOffers
            .map { (searchText, offers) ->
                val searchSection = when {
                    // Empty text shows only the prompt box, with no clear button.
                    searchText.isEmpty() -> listOf(
                        SearchSection.InfoBoxSection(
                            InfoBoxUIModel(
                                title = StringSource.Res(R.string.offersSearchScreen_emptySearch_text)
                            )
                        )
                    )
                    // No matches shows an info box that echoes the typed text, followed by a
                    // clear-search button.
                    offers.isEmpty() -> listOf(
                        SearchSection.InfoBoxSection(
                            InfoBoxUIModel(
                                title = StringSource.Res(R.string.offersSearchScreen_noMatchingOffers_text),
                                description = StringSource.String(searchText)
                            )
                        ),
                        SearchSection.ListButtonSection(
                            StringSource.Res(R.string.offersSearchScreen_clearSearch_button_text),
                            presenterActions::clearSearchTextTapped
                        )
                    )
                    else -> listOf(
                        SearchSection.OfferItemsSection(offers.map(::OfferGridContentUIModel)),
                        SearchSection.ListButtonSection(
                            StringSource.Res(R.string.offersSearchScreen_clearSearch_button_text),
                            presenterActions::clearSearchTextTapped
                        )
                    )
                }
                OffersSearchUIModel(searchSection)
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // Clear and cancel go out on one stream, so observers get the same Unit for both. DROP
        // discards events the view has not requested.
        clearSearchEvents = Observable.merge(clearSearchSubject, cancelSubject)
            .toFlowable(BackpressureStrategy.DROP)

        offerTappedStream = offerTappedSubject.toFlowable(BackpressureStrategy.DROP)

        // doOnNext fires only for ids that reach a subscriber, so activation happens only while
        // this stream is observed. Each id fetches the offer and takes its first value. It then
        // activates by the fetched offer's id and subscribes without keeping the result.
        activateOfferStream = activateOfferSubject
            .doOnNext {
                interactor.getOffer(it)
                    .data()
                    .take(1)
                    .applySchedulers()
                    .flatMap { offer -> interactor.activateOffer(offer.id) }
                    .subscribe()
            }
            .toFlowable(BackpressureStrategy.DROP)
    }

    /* Actions */
    override fun cancelTapped() {
        cancelSubject.onNext(Unit)
    }

    override fun clearSearchTextTapped() {
        clearSearchSubject.onNext(Unit)
    }

    override fun offerDetailsTapped(id: String) {
        offerTappedSubject.accept(id)
    }

    override fun activateOfferTapped(id: String) {
        activateOfferSubject.accept(id)
    }

    override fun searchTextChanged(text: String) {
        // Every change, including an empty string, starts a new search and cancels the one still
        // running.
        searchTextSubject.onNext(text)
    }
}
