/*
 * Builds the offers screen as reactive streams and turns user taps into output flowables. Each tap
 * method pushes into a relay or subject. The init block wires those inputs into the public
 * flowables, and it also builds one shared categories stream that starts loading on attach or
 * retry. That stream feeds the list of cells, the banner errors and the deep-link checks. The
 * tutorial state is kept in one BehaviorSubject, which the toggle and hide streams write to and
 * which is saved to preferences. Because the toggle and hide streams change that state inside map,
 * a view must subscribe to them for those taps to have any effect.
 */
package com.obletix.ciapp.rebates.presenter

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import app.inappbrowser.BrowserConfig
import app.deeplink.model.Destination
import app.resource.state.bannerErrors
import app.resource.state.inlineState
import app.resource.state.toResourceState
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.formatCurrency
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import app.storage.PreferenceStorage
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter
import app.resource.state.ResourceState
import app.rx.bridge.Relay
import com.obletix.ciapp.common.applySchedulers
import app.rebates.data.RebatesService
import app.rebates.presenter.ScreenContract
import app.rebates.presenter.SearchActions
import app.rebates.presenter.SearchStreams
import com.obletix.ciapp.rebates.model.CategoryModel
import app.offers.search.ui.SearchListItem
import com.obletix.ciapp.rebates.view.model.CategoryUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.ListItemUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.offers.ButtonCollectionBarUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import app.ui.navigation.NavigationTab
import app.ui.components.HeaderAccountUIModel
import app.ui.components.ScreenTitle
import app.ui.components.TutorialUIModel
import app.ui.components.ListItemContainerUIModel
import app.ui.text.Value
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler

/**
 * Presenter for the offers screen.
 */
class OffersPresenter : DeepLinkablePresenter(), ScreenContract, SearchActions, SearchStreams {

    /**
     * Resolved from Koin on first access. With LazyThreadSafetyMode.NONE there is no locking, so
     * the first access is expected to come from a single thread.
     */
    private val rebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RebatesService>()
    }
    override val navigator = AppNavigator.Offers
    private val preferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    /**
     * Read once, during construction, which forces the lazy preferenceStorage at that point, so
     * Koin must already provide PreferenceStorage. With no stored value it defaults to true, so
     * the tutorial shows the first time.
     */
    private val tutorialAutoOpenedOnce: Boolean =
        preferenceStorage.getWithDefault("Offers.Tutorial.Auto.Opened.Once.Bool", Boolean::class.java, true)
    /**
     * Holds whether the tutorial is shown. Because it is seeded with a value, combineLatest for
     * cells does not have to wait for a tap before it emits.
     */
    private val tutorialStatusProperty = BehaviorSubject.createDefault(tutorialAutoOpenedOnce)

    // region Subjects
    private val signInTappedProperty = Relay<Unit>()
    private val showMapTappedProperty = Relay<Unit>()
    private val hideMapTappedProperty = Relay<Unit>()
    /**
     * A plain PublishSubject, so taps made before tutorialToggle is subscribed are lost.
     */
    private val toggleTutorialTappedProperty = PublishSubject.create<Unit>()
    private val hideTutorialTappedProperty = PublishSubject.create<Unit>()
    private val learnMoreTappedProperty = Relay<Unit>()
    private val categoryTappedProperty = Relay<String>()
    private val activateOfferTappedProperty = Relay<String>()
    private val offerDetailsTappedProperty = Relay<String>()
    private val searchTappedProperty = Relay<Unit>()
    /**
     * Merged with onAttachProperty below, so each retry fetches the categories again.
     */
    private val retryTappedProperty = PublishSubject.create<Unit>()
    // endregion

    override val actions = this

    /**
     * The presenter serves as both its own actions and its own streams object.
     */
    override val streams = this

    /**
     * Each list is, in order, the screen header, then the tutorial card if it is open, then either
     * the category content or a loading or error box.
     */
    override val cells: Flowable<List<SearchListItem>>

    /**
     * Each item is emitted after the tutorial status has been flipped. The flip happens only while
     * this stream is subscribed.
     */
    override val tutorialToggle: Flowable<Unit>

    /**
     * Each item is emitted after the tutorial has been forced closed.
     */
    override val tutorialHide: Flowable<Unit>

    override val errorMessage: Flowable<StringSource>

    /**
     * Passes tapped ids through unchanged, and starts an offer fetch for each one as a side
     * effect.
     */
    override val activateOfferTapped: Flowable<String>

    override val offerDetailsTapped: Flowable<String>

    override val categoryTapped: Flowable<String>

    override val showMap: Flowable<Unit>

    override val signIn: Flowable<Unit>

    override val hideMap: Flowable<Unit>

    override val search: Flowable<Unit>

    /**
     * Always emits the help center browser config.
     */
    override val learnMore: Flowable<BrowserConfig>

    /**
     * In the categories stream, switchMap drops the request still in flight when a new attach or
     * retry arrives. replay().refCount() shares one upstream among cells, errorMessage and the
     * three deep-link streams. It connects on the first subscriber and disconnects when the last
     * one leaves.
     */
    init {
        // region Cells
        val categories = Observable.merge(onAttachProperty, retryTappedProperty)
            .observeOn(Schedulers.io())
            .switchMap { rebatesService.getCategories() }
            .toResourceState()
            .replay()
            .refCount()

        // Emits only after categories, userAccount and the tutorial status have each produced a
        // value, and then again on every change to any of them.
        cells = Observables.combineLatest(categories.inlineState(), rebatesService.userAccount, tutorialStatusProperty)
            .map { (categoriesState, account, tutorialStatus) ->
                val accountState = account.value?.let {
                    // A total of exactly 0.0 gives null, so a logged-in header shows no amount. A
                    // non-zero total such as 12.5 is formatted as USD.
                    val totalSavings = if (it.lifetimeSavings.totalSavings != 0.0) {
                        it.lifetimeSavings.totalSavings.formatCurrency("USD")
                    } else {
                        null
                    }
                    // Shown when the account emission carries a value. A null value falls through
                    // to the logged-out state below.
                    HeaderAccountUIModel.HeaderAccountState.LoggedIn(totalSavings)
                } ?: run {
                    HeaderAccountUIModel.HeaderAccountState.LoggedOutState
                }
                // The header is always the first cell, whatever state the categories are in.
                val screenHeader: List<SearchListItem> = listOf(
                    SearchListItem.ScreenHeader(
                        ScreenHeaderUIModel(
                            HeaderAccountUIModel(accountState),
                            ScreenTitle.OffersTitle,
                            NavigationTab.Rebates
                        )
                    )
                )

                // Present only while tutorialStatus is true. Otherwise it adds nothing to the
                // list.
                val tutorialItem: List<SearchListItem> = if (tutorialStatus) listOf(
                    SearchListItem.Tutorial(
                        TutorialUIModel(
                            StringSource.Res(R.string.offers_tutorialViewTitle_text),
                            ListItemContainerUIModel(
                                listOf(
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewActivateListItem_text),
                                        Value.ResValue(android.R.color.white),
                                        ImageSource.DrawableSource(R.drawable.ic_tutorial_activate)
                                    ),
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewCheckoutListItem_text),
                                        Value.ResValue(android.R.color.white),
                                        ImageSource.DrawableSource(R.drawable.ic_tutorial_redeem)
                                    ),
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewPayPalListItem_text),
                                        Value.ResValue(android.R.color.white),
                                        ImageSource.DrawableSource(R.drawable.ic_paypal),
                                        Value.ResValue(android.R.color.white)
                                    )
                                )
                            )
                        )
                    )
                )
                else emptyList()

                // Success and Obsolete both render the categories they carry, so older data stays
                // visible. The cast to List<CategoryModel> is unchecked.
                val offers: List<SearchListItem> = when (categoriesState) {
                    is ResourceState.Success -> cellsForCategories(categoriesState.value as List<CategoryModel>)
                    is ResourceState.Obsolete -> cellsForCategories(categoriesState.value as List<CategoryModel>)
                    is ResourceState.Loading -> listOf(
                        SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        SearchListItem.InfoBox(
                            InfoBoxUIModel(
                                title = StringSource.String("Loading"),
                                description = StringSource.String("Retrieving offers")
                            )
                        )
                    )
                    is ResourceState.Error -> listOf(
                        SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        SearchListItem.InfoBox(
                            InfoBoxUIModel(
                                description = categoriesState.throwable.presentableErrorMessage(),
                                actionButtons = listOf(
                                    InfoBoxUIModel.ActionButton(StringSource.String("Retry"), ::retryTapped)
                                )
                            )
                        )
                    )
                }
                // Concatenation fixes the order of the cells: header, then tutorial, then offers.
                screenHeader + tutorialItem + offers
            }
            .toFlowable(BackpressureStrategy.LATEST)
        // endregion

        // region Tutorials
        tutorialToggle = toggleTutorialTappedProperty.withLatestFrom(tutorialStatusProperty)
            .map { (_, tutorialStatus) -> tutorialStatusProperty.onNext(!tutorialStatus) }
            .toFlowable(BackpressureStrategy.DROP)

        // Always sets the status to false, so repeated hides leave it closed, unlike the toggle.
        tutorialHide = hideTutorialTappedProperty
            .map { tutorialStatusProperty.onNext(false) }
            .toFlowable(BackpressureStrategy.DROP)

        // Runs at subscription with the seeded value, and again on every change. This writes each
        // state back under the same key that was read above.
        tutorialStatusProperty.subscribe { preferenceStorage.put("Offers.Tutorial.Auto.Opened.Once.Bool", it) }
        // endregion

        errorMessage = categories.bannerErrors()
            .map { it.presentableErrorMessage() }
            .toFlowable(BackpressureStrategy.DROP)

        // region Deep links
        // Category ids from a deep link, emitted only if the category is loaded
        val deepLinkCategoryIds = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Success<*> && deepLink.query is Destination.Category
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Success<List<CategoryModel>>) to
                    (deepLink.query as Destination.Category)
            }
            .take(1)
            .map { (resource, query) -> query.id to resource.value }
            .flatMap { (categoryId, categoryList) ->
                if (categoryList.firstOrNull { categoryId == it.id } != null) {
                    // Because of take(1) above, only the first pairing of loaded categories with a
                    // category link is checked. If that id is missing from the list, nothing is
                    // emitted and the stream completes, so later category links are ignored. For
                    // example, id "12" with categories "3" and "12" emits "12".
                    Observable.just(categoryId)
                } else {
                    Observable.empty()
                }
            }

        // Offer ids from a deep link, emitted only if a loaded category holds the offer
        val deepLinkOfferIds = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Success<*> && deepLink.query is Destination.OfferTarget.OfferId
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Success<List<CategoryModel>>) to
                    (deepLink.query as Destination.OfferTarget.OfferId)
            }
            .take(1)
            .map { (resource, query) -> query.id to resource.value }
            .flatMap { (offerId, categoryList) ->
                if (categoryList.firstOrNull { category -> category.offers.firstOrNull { it.id == offerId } != null } != null) {
                    // Searches the offers of every loaded category. The offer id is emitted if any
                    // category contains it. Like the category case, only the first matching pair
                    // is ever checked.
                    Observable.just(offerId)
                } else {
                    Observable.empty()
                }
            }

        // OMS cids from a deep link, emitted only if a loaded category holds the offer
        val deepLinkOmsCids = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Success<*> && deepLink.query is Destination.OfferTarget.PlainTarget
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Success<List<CategoryModel>>) to
                    (deepLink.query as Destination.OfferTarget.PlainTarget)
            }
            .take(1)
            .map { (resource, query) -> query.id to resource.value }
            .flatMap { (omsCid, categoryList) ->
                if (categoryList.firstOrNull { category ->
                        category.offers.firstOrNull { it.omsCid.toString() == omsCid } != null
                    } != null) {
                    // Compares the link's id with each offer's omsCid as text. For example, an
                    // omsCid of 507 matches the string "507".
                    Observable.just(omsCid)
                } else {
                    Observable.empty()
                }
            }

        // Looks up the matched cid as an Int, then emits that offer's id only when the lookup
        // returns a value. This lets an offer cid link reach offerDetailsTapped as an ordinary
        // offer id.
        val deepLinkOmsOfferIds = deepLinkOmsCids.flatMap { omsCid ->
            rebatesService.getOfferByOmsCid(omsCid.toInt()).flatMap { offer -> offer.value?.let { Observable.just(it.id) } ?: Observable.empty() }
        }
        // endregion

        activateOfferTapped = activateOfferTappedProperty
            .doOnNext {
                // Fetches the offer once on the shared schedulers and ignores the result. The tap
                // still flows downstream straight away, without waiting for the fetch.
                rebatesService.getOffer(it).take(1)
                    .applySchedulers()
                    .subscribe { }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // Offer details open from a direct tap, from an offer-id deep link, or from an offer cid
        // deep link resolved to an offer id.
        offerDetailsTapped = offerDetailsTappedProperty.mergeWith(deepLinkOfferIds)
            .mergeWith(deepLinkOmsOfferIds)
            .toFlowable(BackpressureStrategy.DROP)

        // Sets the navigator state to the category screen before each id, whether tapped or
        // deep-linked, reaches subscribers.
        categoryTapped = categoryTappedProperty.mergeWith(deepLinkCategoryIds)
            .doOnNext { setState(AppNavigator.OfferCategory) }
            .toFlowable(BackpressureStrategy.DROP)

        // region Buttons
        showMap = showMapTappedProperty.toFlowable(BackpressureStrategy.DROP)
        // The button streams below forward taps with no other processing.
        signIn = signInTappedProperty.toFlowable(BackpressureStrategy.DROP)
        hideMap = hideMapTappedProperty.toFlowable(BackpressureStrategy.DROP)
        search = searchTappedProperty.toFlowable(BackpressureStrategy.DROP)
        // Each delivered item also closes the tutorial. Because the doOnNext sits after
        // toFlowable, this runs only for items that pass the DROP strategy.
        learnMore = learnMoreTappedProperty
            .map { BrowserConfig.HelpCenter as BrowserConfig }
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { hideTutorialTapped() }
        // endregion
    }

    /**
     * Builds four fixed cells (spacer, search bar, category button bar and separator), then a
     * header-and-content cell plus a separator for each category. dropLast(1) removes the final
     * separator. Two categories give 4 + 4 − 1 = 7 cells. An empty list gives only the four fixed
     * cells.
     */
    private fun cellsForCategories(categories: List<CategoryModel>): List<SearchListItem> =
        listOf(
            SearchListItem.Empty,
            SearchListItem.SearchBar(
                SearchBarUIModel(
                    hint = StringSource.Res(R.string.offers_searchHint_text),
                    tabInfo = NavigationTab.Rebates,
                    searchBarTapped = ::searchTapped
                )
            ),
            SearchListItem.CategoryList(
                categories.map { category ->
                    ButtonCollectionBarUIModel(
                        category.id,
                        category.name,
                        ImageSource.UrlSource(category.imageUrl)
                    )
                }
            ),
            SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header")
        ) + categories.flatMap { category ->
            listOf(
                SearchListItem.Category2(
                    ListHeaderUIModel(
                        StringSource.String(category.name),
                        ListHeaderUIModel.ComplementaryItem.Button(
                            StringSource.Res(R.string.see_all, arrayOf(category.offers.size))
                        ),
                        ImageSource.UrlSource(category.imageUrl),
                        id = category.id
                    ),
                    category.let(::CategoryUIModel)
                ),
                SearchListItem.ListSeparator(ListSeparatorUIModel.Size.MEDIUM)
            )
        }.dropLast(1)

    /**
     * Passed as the callback of the error box's Retry button. It re-runs the categories fetch
     * through the merge in init.
     */
    private fun retryTapped() {
        retryTappedProperty.onNext(Unit)
    }

    /**
     * Passed as the search bar's tap callback. It reaches subscribers through search.
     */
    private fun searchTapped() {
        searchTappedProperty.accept(Unit)
    }

    /**
     * Like the other tap methods below, it only pushes into its relay. All the handling happens in
     * the streams built in init.
     */
    override fun activateOfferTapped(id: String) {
        activateOfferTappedProperty.accept(id)
    }

    override fun categoryTapped(id: String) {
        categoryTappedProperty.accept(id)
    }

    override fun offerDetailsTapped(id: String) {
        offerDetailsTappedProperty.accept(id)
    }

    override fun signInTapped() {
        signInTappedProperty.accept(Unit)
    }

    override fun showMapTapped() {
        showMapTappedProperty.accept(Unit)
    }

    override fun hideMapTapped() {
        hideMapTappedProperty.accept(Unit)
    }

    override fun learnMoreTapped() {
        learnMoreTappedProperty.accept(Unit)
    }

    /**
     * Also called for each learn-more item, so opening help always closes the tutorial.
     */
    override fun hideTutorialTapped() {
        hideTutorialTappedProperty.onNext(Unit)
    }

    /**
     * The flip reads the current status through withLatestFrom. It therefore depends on
     * tutorialStatusProperty already holding a value, which the seeded default ensures.
     */
    override fun toggleTutorialTapped() {
        toggleTutorialTappedProperty.onNext(Unit)
    }
}
