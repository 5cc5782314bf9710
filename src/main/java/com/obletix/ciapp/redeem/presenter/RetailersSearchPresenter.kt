/*
 * Turns typed search text into a search-bar result line and a sectioned retailer list, and handles
 * the taps the search screen sends back. Text enters a one-item replay subject and is searched
 * through switchMap. Each result, paired with its text, feeds both searchBar and content, and
 * content also waits for the first unlisted-store value and the first user-account value.
 * Link-card and submit-receipt taps look up the retailer and pass it on, clear and cancel merge
 * into closeTaps, and completed submissions post an event and link the chain. The interactor is
 * resolved during construction, because init calls it, while the location provider is resolved
 * only on the first nearbyStores call.
 */
package com.obletix.ciapp.redeem.presenter

import app.resource.state.Optional
import app.resource.state.ResourceState
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.imageloader.ImageSource.DrawableSource
import location.LocationProviderContract
import app.rx.bridge.Relay
import app.redeem.domain.RetailerApi
import app.permission.disabled.ListToPairMapper
import app.permission.disabled.OfferSortComparator
import app.permission.disabled.RetailerInfoConsumer
import app.permission.disabled.SystemLocationDisabledActions
import app.permission.disabled.SystemLocationDisabledState
import app.permission.disabled.SystemLocationDisabledView
import app.retailers.ui.RetailersSearchSection
import app.retailers.ui.RetailersSearchUIModel
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.navigation.NavigationTab
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.toRetailerCellUiModel
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import org.koin.core.context.KoinContextHandler

class RetailersSearchPresenter : BasePresenter(), SystemLocationDisabledView, SystemLocationDisabledState, SystemLocationDisabledActions {

    /**
     * Both point at this same instance, so the view's state reads and its action calls all land on
     * this presenter.
     */
    override val state: SystemLocationDisabledState = this
    override val actions: SystemLocationDisabledActions = this
    override val navigator: AppNavigator = AppNavigator.Default

    /**
     * Resolved from Koin on first access with no locking, so it must be read from one thread; the
     * first init block calls refreshRetailer and getUserAccount, so this lookup happens while the
     * object is being built.
     */
    private val interactor: RetailerApi by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerApi>()
    }
    /**
     * First read in nearbyStores, which runs only for a non-empty text whose search found
     * retailers, so until then no location provider is looked up.
     */
    private val locationState: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<LocationProviderContract>()
    }
    /**
     * Replays the latest text, so a subscriber that arrives after typing still gets it.
     * matchingRetailers is not shared, so searchBar and content each run their own search for
     * every text.
     */
    private val searchTextSubject = ReplaySubject.createWithSize<String>(1)
    private val clearSearchSubject = PublishSubject.create<Unit>()
    private val cancelSubject = PublishSubject.create<Unit>()
    /**
     * Carries the chain alias and offer count from submissionCompleted to the second init block,
     * which subscribes to it at construction, before any view subscribes.
     */
    private val chainTappedSubject = PublishSubject.create<Pair<String, Int>>()


    private val linkCardTappedProperty = Relay<String>()
    /**
     * Each id pushed through linkCardTapped(retailerId) starts a lookup only while this stream has
     * a subscriber. The first loaded retailer goes to RetailerInfoConsumer, and the empty error
     * handler ignores a lookup that fails or ends without success. DROP discards ids the
     * downstream has not requested.
     */
    override val linkCardTapped: Flowable<String> = linkCardTappedProperty
        .doOnNext {
            firstRetailer(it).subscribe(RetailerInfoConsumer(this), {})
        }.toFlowable(BackpressureStrategy.DROP)

    private val submitReceiptTappedProperty = Relay<String>()
    /**
     * As with linkCardTapped, the lookup runs only while this stream is subscribed. The unlisted
     * store button also feeds this stream, through submitReceiptTapped(retailerId).
     */
    override val submitReceiptTapped: Flowable<String> = submitReceiptTappedProperty
        .doOnNext { retailerId ->
            firstRetailer(retailerId).subscribe({ retailer -> postEvent(FlowEvent.SubmitReceiptTapped(retailer)) }, {})
        }.toFlowable(BackpressureStrategy.DROP)

    override fun searchTextChanged(text: String) = searchTextSubject.onNext(text)
    /**
     * Packs the alias and count into one pair so the second init block can destructure both from a
     * single item.
     */
    override fun submissionCompleted(chainAlias: String, offerCount: Int) = chainTappedSubject.onNext(chainAlias to offerCount)
    override fun cancelTapped() = cancelSubject.onNext(Unit)
    override fun clearSearchTextTapped() = clearSearchSubject.onNext(Unit)
    override fun linkCardTapped(retailerId: String) = linkCardTappedProperty.accept(retailerId)
    override fun submitReceiptTapped(retailerId: String) = submitReceiptTappedProperty.accept(retailerId)

    /**
     * Has no initializer, so the first init block must assign it; the same holds for content.
     */
    override val searchBar: Flowable<SearchBarUIModel>

    override val content: Flowable<RetailersSearchUIModel>

    init {
        // A new text disposes the previous search, so only the latest text's results arrive.
        // Each result carries its own search text, so the text and its list always stay paired.
        val matchingRetailers = searchTextSubject
            .switchMap { searchText ->
                interactor.searchRetailers(searchText).map(ListToPairMapper<RetailerModel>(searchText))
            }
            .distinctUntilChanged()

        // Wrapped in Optional because RxJava rejects null items, and null here means no result
        // line. For example, a non-empty text with 3 retailers gives the plural resource for
        // quantity 3 with 3 as its argument, the same text with no retailers gives the no-result
        // string, and an empty text gives null whatever the list holds.
        val resultText = matchingRetailers.map { (searchText, retailers) ->
            Optional(
                when {
                    searchText.isEmpty() -> null
                    retailers.isEmpty() -> StringSource.Res(R.string.common_searchNoResult_text)
                    else -> StringSource.ResPlurals(
                        R.plurals.common_searchResults_text,
                        retailers.size,
                        arrayOf<Any?>(retailers.size)
                    )
                }
            )
        }

        // Repeats are dropped again after the mapping, because a new list of the same size can
        // yield a line equal to the last one. LATEST keeps only the newest bar model when the view
        // falls behind.
        searchBar = resultText
            .distinctUntilChanged()
            .map {
                // The back button routes to cancelTapped, so pressing it emits on closeTaps.
                SearchBarUIModel(
                    hint = StringSource.Res(R.string.retailersSearchScreen_searchBar_hint_text),
                    tabInfo = NavigationTab.Redeem,
                    resultText = it.value,
                    backTapped = actions::cancelTapped
                )
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // Only the first unlisted-store value is used, so later refreshes never reach content.
        val unlistedStoreObs = interactor.refreshRetailer().take(1)

        // combineLatest emits nothing until search results, the unlisted store and the user
        // account have each emitted once. After the two take(1) sources complete, only new search
        // results rebuild the list.
        content = Observables.combineLatest(
            matchingRetailers,
            unlistedStoreObs,
            interactor.getUserAccount().take(1)
        ).map { (searchResult, unlistedStore, userAccount) ->
            val (searchText, retailers) = searchResult

            // An empty text shows only the prompt box, even if the search for it returned
            // retailers.
            if (searchText.isEmpty()) {
                RetailersSearchUIModel(
                    listOf(
                        RetailersSearchSection.InfoBox(
                            InfoBoxUIModel(
                                description = StringSource.Res(R.string.retailersSearchScreen_emptySearch_text)
                            )
                        )
                    )
                )
            } else {
                // Shared tail for both the no-match case and the results case. It holds an
                // optional unlisted-store box with a small separator, then the clear-search
                // button, which always ends the list.
                val bottomSection = ArrayList<RetailersSearchSection>().also { section ->
                    unlistedStore.value?.apply {
                        val infoBoxUiModel = InfoBoxUIModel(
                            StringSource.Res(R.string.unlistedRetailer_title_label),
                            StringSource.Res(R.string.unlistedRetailer_description_label),
                            actionButtons = listOf(
                                InfoBoxUIModel.ActionButton(
                                    StringSource.Res(R.string.unlistedRetailer_uploadReceipt_button),
                                    { submitReceiptTapped(id) }
                                )
                            ),
                            style = InfoBoxUIModel.InfoBoxStyle.AccentStyle(NavigationTab.Redeem.accentHighContrastColor)
                        )
                        section.add(RetailersSearchSection.InfoBox(infoBoxUiModel))
                        section.add(
                            RetailersSearchSection.ListSeparator(
                                ListSeparatorUIModel.Size.SMALL,
                                "cant_find"
                            )
                        )
                    }
                    section.add(
                        RetailersSearchSection.ListButton(
                            StringSource.Res(R.string.retailersSearchScreen_clearSearch_button_text),
                            actions::clearSearchTextTapped
                        )
                    )
                }

                // With no matches, the box shows the typed text as a span, followed by the bottom
                // section.
                if (retailers.isEmpty()) {
                    RetailersSearchUIModel(
                        listOf(
                            RetailersSearchSection.InfoBox(
                                InfoBoxUIModel(
                                    description = StringSource.Res(R.string.retailersSearchScreen_noMatchingOffers_text),
                                    descriptionSpan = StringSource.String(searchText)
                                )
                            )
                        ) + bottomSection
                    )
                } else {
                    val receiptTitle = StringSource.Res(R.string.retailers_myReceiptStoresTitle_text)
                    val receiptIcon = DrawableSource(R.drawable.ic_receipt)
                    // Groups are split by userLinkState and converted to cell models before
                    // sorting, so OfferSortComparator compares cell models. The nearby filter
                    // ignores link state, so a nearby retailer can appear both there and in its
                    // link-state group.
                    val receiptRetailers = retailers
                        .filter { it.userLinkState is RetailerModel.UserLinkState.Receipt }
                        .map { it.toRetailerCellUiModel(false, false) }
                        .sortedWith(OfferSortComparator())
                    // A group with no retailers adds no header, items or separator; the same rule
                    // holds for the loyalty-card and all-stores groups.
                    val receiptSection: List<RetailersSearchSection> =
                        if (receiptRetailers.isEmpty()) emptyList()
                        else listOf(
                            RetailersSearchSection.RetailerHeader(
                                ListHeaderUIModel(
                                    receiptTitle,
                                    ListHeaderUIModel.ComplementaryItem.Empty,
                                    receiptIcon,
                                    "",
                                    Value.ResValue(R.color.colorFFA000),
                                    null
                                )
                            ),
                            RetailersSearchSection.RetailerItems(receiptRetailers),
                            RetailersSearchSection.ListSeparator(
                                ListSeparatorUIModel.Size.LARGE,
                                receiptTitle.toString()
                            )
                        )

                    val loyaltyCardTitle = StringSource.Res(R.string.retailers_myLinkedStoresTitle_text)
                    val loyaltyCardIcon = DrawableSource(R.drawable.ic_loyalty_card)
                    val loyaltyCardSubtitle = StringSource.Res(R.string.retailers_myLinkedStoresSubtitle_text)
                    val loyaltyCardRetailers = retailers
                        .filter { it.userLinkState is RetailerModel.UserLinkState.LoyaltyCard }
                        .map { it.toRetailerCellUiModel(false, false) }
                        .sortedWith(OfferSortComparator())
                    // Same shape as the receipt section, except that the header's last argument
                    // carries the linked-stores subtitle instead of null.
                    val loyaltyCardSection: List<RetailersSearchSection> =
                        if (loyaltyCardRetailers.isEmpty()) emptyList()
                        else listOf(
                            RetailersSearchSection.RetailerHeader(
                                ListHeaderUIModel(
                                    loyaltyCardTitle,
                                    ListHeaderUIModel.ComplementaryItem.Empty,
                                    loyaltyCardIcon,
                                    "",
                                    Value.ResValue(R.color.colorFFA000),
                                    loyaltyCardSubtitle
                                )
                            ),
                            RetailersSearchSection.RetailerItems(loyaltyCardRetailers),
                            RetailersSearchSection.ListSeparator(
                                ListSeparatorUIModel.Size.LARGE,
                                loyaltyCardTitle.toString()
                            )
                        )

                    // Location access is checked again on every emission, so a change in
                    // permission or location settings shows up with the next search result.
                    val nearbySection = nearbyStores(retailers, userAccount.value?.zipCode)

                    val allStoresTitle = StringSource.Res(R.string.retailers_allStoresTitle_text)
                    val unlinkedRetailers = retailers
                        .filter { it.userLinkState is RetailerModel.UserLinkState.Unlinked }
                        .map { it.toRetailerCellUiModel(false, false) }
                        .sortedWith(OfferSortComparator())
                    val unlinkedSection: List<RetailersSearchSection> =
                        if (unlinkedRetailers.isEmpty()) emptyList()
                        else listOf(
                            RetailersSearchSection.RetailerHeader(
                                ListHeaderUIModel(
                                    allStoresTitle,
                                    ListHeaderUIModel.ComplementaryItem.Empty,
                                    null,
                                    "",
                                    Value.ResValue(R.color.colorFFA000),
                                    null
                                )
                            ),
                            RetailersSearchSection.RetailerItems(unlinkedRetailers),
                            RetailersSearchSection.ListSeparator(
                                ListSeparatorUIModel.Size.LARGE,
                                allStoresTitle.toString()
                            )
                        )

                    // On screen the order is receipt, loyalty card, nearby, all stores, then the
                    // bottom section; flatten joins them, and empty groups add nothing.
                    RetailersSearchUIModel(
                        listOf(
                            receiptSection,
                            loyaltyCardSection,
                            nearbySection,
                            unlinkedSection,
                            bottomSection
                        ).flatten()
                    )
                }
            }
        }.toFlowable(BackpressureStrategy.LATEST)
    }

    /**
     * Both clear and cancel emit a close tap. Extra events are dropped under backpressure.
     */
    override val closeTaps: Flowable<Unit> = Observable.merge(clearSearchSubject, cancelSubject)
        .toFlowable(BackpressureStrategy.DROP)

    init {
        // flatMapCompletable runs each link call without cancelling earlier ones. The completed
        // event is posted before the link request is subscribed, and onErrorComplete turns a
        // failed link into completion so the subscription keeps handling later pairs.
        chainTappedSubject.flatMapCompletable {
            val (chainAlias, offerCount) = it
            postEvent(FlowEvent.SubmitReceiptCompleted(chainAlias, offerCount))
            interactor.linkChain(chainAlias).onErrorComplete()
        }.subscribe()
    }

    // The nearby section is only shown when the device location or the user's zip code can be used.
    private fun nearbyStores(retailers: List<RetailerModel>, zipCode: String?): List<RetailersSearchSection> {
        if (retailers.isEmpty()) return emptyList()

        // Device location takes priority, and a zip code is used only when location is off or
        // lacks permission. Location on with permission gives the location title with no
        // arguments. Location unusable with a non-empty zip gives the zip title with the zip as
        // its argument. Location unusable with a null or empty zip gives no section.
        val usingLocation = locationState.isLocationEnabled() && locationState.hasPermission()
        val usingZipCode = !usingLocation && !zipCode.isNullOrEmpty()
        if (!usingLocation && !usingZipCode || retailers.isEmpty()) return emptyList()

        val nearbyRetailers = retailers
            .filter { it.isNearby }
            .map { it.toRetailerCellUiModel(false, false) }
            .sortedWith(OfferSortComparator())
        // Even with location or a zip code available, no section appears unless some result has
        // isNearby set.
        if (nearbyRetailers.isEmpty()) return emptyList()

        val section = ArrayList<RetailersSearchSection>()
        val titleRes: Int
        val titleArgs: Array<Any?>
        if (usingZipCode) {
            titleRes = R.string.retailers_nearbyStoresUsingZipCodeTitle_text
            // usingZipCode is true only when zipCode is non-null and non-empty, so this !! is
            // never reached with null.
            titleArgs = arrayOf<Any?>(zipCode!!)
        } else {
            titleRes = R.string.retailers_nearbyStoresUsingLocationTitle_text
            titleArgs = arrayOf()
        }
        section.add(
            RetailersSearchSection.RetailerHeader(
                ListHeaderUIModel(
                    StringSource.Res(titleRes, titleArgs),
                    ListHeaderUIModel.ComplementaryItem.Empty,
                    DrawableSource(R.drawable.ic_location),
                    iconTint = Value.ResValue(R.color.colorFFA000)
                )
            )
        )
        section.add(RetailersSearchSection.RetailerItems(nearbyRetailers))
        // The nearby group ends with an extra-large separator, while the other retailer groups end
        // with large ones.
        section.add(
            RetailersSearchSection.ListSeparator(
                ListSeparatorUIModel.Size.XLARGE,
                "nearby_stores"
            )
        )
        return section
    }

    /** The first loaded value of the retailer with [retailerId]. */
    private fun firstRetailer(retailerId: String): Single<RetailerModel> =
        interactor.getRetailer(retailerId).ofType(ResourceState.Success::class.java)
            .map { it.value as RetailerModel }.firstOrError()
}
