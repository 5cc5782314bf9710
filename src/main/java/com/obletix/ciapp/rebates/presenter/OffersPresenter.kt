package com.obletix.ciapp.rebates.presenter

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.browser.WebPage
import com.obletix.ciapp.common.colors.ColorResource
import com.obletix.ciapp.common.deeplink.model.DeepLinkQuery
import com.obletix.ciapp.common.errors
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.formatCurrency
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import com.obletix.ciapp.common.navigation.NavigationAction
import app.storage.PreferenceStorage
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter
import com.obletix.ciapp.common.resource.ResourceState
import app.rx.bridge.Relay
import com.obletix.ciapp.common.states
import com.obletix.ciapp.common.toResourceState
import com.obletix.ciapp.common.withSchedulers
import com.obletix.ciapp.rebates.interactor.OffersInteractor
import com.obletix.ciapp.rebates.model.CategoryModel
import app.offers.search.ui.SearchListItem
import com.obletix.ciapp.rebates.view.model.CategoryUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.ui.atoms.InfoBoxUiModel
import app.ui.atoms.ListItemUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.offers.ButtonCollectionBarModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import app.ui.navigation.NavigationTab
import app.ui.components.HeaderAccountUIModel
import com.obletix.ciapp.ui.organisms.ListItemsUIModel
import app.ui.components.ScreenTitle
import app.ui.components.TutorialUIModel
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
class OffersPresenter : DeepLinkablePresenter(), OffersPresenterType, OffersPresenterInputs, OffersPresenterOutputs {

    /**
     * Both lazies use NONE (no locking). init touches them on the constructing thread (preferences
     * at 61, getAccount at 116), so they are initialized before any io-thread use.
     */
    private val rebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<OffersInteractor>()
    }
    override val navigator = AppNavigator.Offers
    private val preferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    /**
     * The preference defaults to true, so the tutorial is shown until a stored value says
     * otherwise. Reading it here also resolves preferenceStorage on the constructing thread,
     * during construction.
     */
    private val tutorialAutoOpenedOnce: Boolean =
        preferenceStorage.get("Offers.Tutorial.Auto.Opened.Once.Bool", Boolean::class.java, true)
    /**
     * Seeding the subject lets the combineLatest below emit without waiting for a tutorial tap.
     */
    private val tutorialStatusProperty = BehaviorSubject.createDefault(tutorialAutoOpenedOnce)

    // region Subjects
    private val signInTappedProperty = Relay<Unit>()
    private val showMapTappedProperty = Relay<Unit>()
    private val hideMapTappedProperty = Relay<Unit>()
    private val toggleTutorialTappedProperty = PublishSubject.create<Unit>()
    private val hideTutorialTappedProperty = PublishSubject.create<Unit>()
    private val learnMoreTappedProperty = Relay<Unit>()
    private val categoryTappedProperty = Relay<String>()
    private val activateOfferTappedProperty = Relay<String>()
    private val offerDetailsTappedProperty = Relay<String>()
    private val searchTappedProperty = Relay<Unit>()
    private val retryTappedProperty = PublishSubject.create<Unit>()
    // endregion

    override val inputs = this

    override val outputs = this

    override val cells: Flowable<List<SearchListItem>>

    override val tutorialToggle: Flowable<Unit>

    override val tutorialHide: Flowable<Unit>

    override val errorMessage: Flowable<StringSource>

    override val activateOfferTapped: Flowable<String>

    override val offerDetailsTapped: Flowable<String>

    override val categoryTapped: Flowable<String>

    override val showMap: Flowable<Unit>

    override val signIn: Flowable<Unit>

    override val hideMap: Flowable<Unit>

    override val search: Flowable<Unit>

    override val learnMore: Flowable<WebPage>

    /**
     * The load runs on attach and on every retry, and switchMap drops any load still running when
     * a new one starts. replay().refCount() shares one load among the cells, the error message and
     * the deep-link streams. The upstream is disconnected once none of them is subscribed.
     */
    init {
        // region Cells
        val categories = Observable.merge(onAttachProperty, retryTappedProperty)
            .observeOn(Schedulers.io())
            .switchMap { rebatesService.getOfferModules() }
            .toResourceState()
            .replay()
            .refCount()

        // No cells are emitted until categories, account and tutorial status have each produced a
        // value.
        cells = Observables.combineLatest(categories.states(), rebatesService.getAccount(), tutorialStatusProperty)
            .map { (categoriesState, account, tutorialStatus) ->
                val accountState = account.value?.let {
                    // An exact zero total still shows the logged-in header, just with no savings
                    // amount.
                    val totalSavings = if (it.lifetimeSavings.totalSavings != 0.0) {
                        it.lifetimeSavings.totalSavings.formatCurrency("USD")
                    } else {
                        null
                    }
                    HeaderAccountUIModel.HeaderAccountState.LoggedInState(totalSavings)
                } ?: run {
                    HeaderAccountUIModel.HeaderAccountState.LoggedOutState
                }
                val screenHeader: List<SearchListItem> = listOf(
                    SearchListItem.ScreenHeader(
                        ScreenHeaderUIModel(
                            HeaderAccountUIModel(accountState),
                            ScreenTitle.Type.OFFERS,
                            NavigationTab.REBATES
                        )
                    )
                )

                val tutorialItem: List<SearchListItem> = if (tutorialStatus) listOf(
                    SearchListItem.Tutorial(
                        TutorialUIModel(
                            StringSource.Res(R.string.offers_tutorialViewTitle_text),
                            ListItemsUIModel(
                                listOf(
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewActivateListItem_text),
                                        ColorResource(android.R.color.white),
                                        ImageSource.Drawable(R.drawable.ic_tutorial_activate)
                                    ),
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewCheckoutListItem_text),
                                        ColorResource(android.R.color.white),
                                        ImageSource.Drawable(R.drawable.ic_tutorial_redeem)
                                    ),
                                    ListItemUIModel(
                                        StringSource.Res(R.string.offers_tutorialViewPayPalListItem_text),
                                        ColorResource(android.R.color.white),
                                        ImageSource.Drawable(R.drawable.ic_paypal),
                                        ColorResource(android.R.color.white)
                                    )
                                )
                            )
                        )
                    )
                )
                else emptyList()

                // Obsolete data is rendered like Present data. Only Loading and Error replace the
                // offers with an info box.
                val offers: List<SearchListItem> = when (categoriesState) {
                    is ResourceState.Present -> cellsForCategories(categoriesState.data)
                    is ResourceState.Obsolete -> cellsForCategories(categoriesState.data)
                    is ResourceState.Loading -> listOf(
                        SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        SearchListItem.InfoBoxItem(
                            InfoBoxUiModel(
                                title = StringSource.String("Loading"),
                                message = StringSource.String("Retrieving offers")
                            )
                        )
                    )
                    is ResourceState.Error -> listOf(
                        SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        SearchListItem.InfoBoxItem(
                            InfoBoxUiModel(
                                message = categoriesState.error.presentableErrorMessage(),
                                actions = listOf(
                                    InfoBoxUiModel.ActionButton(StringSource.String("Retry"), inputs::retryTapped)
                                )
                            )
                        )
                    )
                }
                // Order is fixed: header, then the tutorial if shown, then offers.
                screenHeader + tutorialItem + offers
            }
            .toFlowable(BackpressureStrategy.LATEST)
        // endregion

        // region Tutorials
        tutorialToggle = toggleTutorialTappedProperty.withLatestFrom(tutorialStatusProperty)
            .map { (_, tutorialStatus) -> tutorialStatusProperty.onNext(!tutorialStatus) }
            .toFlowable(BackpressureStrategy.DROP)

        // The status changes inside map, so a hide tap has no effect unless tutorialHide is
        // subscribed. The same holds for tutorialToggle.
        tutorialHide = hideTutorialTappedProperty
            .map { tutorialStatusProperty.onNext(false) }
            .toFlowable(BackpressureStrategy.DROP)

        // Every tutorial status value, including the seeded one, is written back to the same key.
        // A toggle or hide therefore decides whether the tutorial shows on the next construction.
        tutorialStatusProperty.subscribe { preferenceStorage.put("Offers.Tutorial.Auto.Opened.Once.Bool", it) }
        // endregion

        errorMessage = categories.errors()
            .map { it.presentableErrorMessage() }
            .toFlowable(BackpressureStrategy.DROP)

        // region Deep links
        // Category ids from a deep link, emitted only if the category is loaded
        val deepLinkCategoryIds = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Present<*> && deepLink.second.query is DeepLinkQuery.Category
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Present<out List<CategoryModel>>) to
                    (deepLink.second.query as DeepLinkQuery.Category)
            }
            .take(1)
            .map { (resource, query) -> query.id to resource.data }
            .flatMap { (categoryId, categoryList) ->
                if (categoryList.firstOrNull { categoryId == it.id } != null) {
                    // take(1) above means only the first loaded categories and matching deep link
                    // are considered for this presenter. An id not among the loaded categories
                    // emits nothing.
                    Observable.just(categoryId)
                } else {
                    Observable.empty()
                }
            }

        // Offer ids from a deep link, emitted only if a loaded category holds the offer
        val deepLinkOfferIds = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Present<*> && deepLink.second.query is DeepLinkQuery.Offer.OfferId
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Present<out List<CategoryModel>>) to
                    (deepLink.second.query as DeepLinkQuery.Offer.OfferId)
            }
            .take(1)
            .map { (resource, query) -> query.id to resource.data }
            .flatMap { (offerId, categoryList) ->
                if (categoryList.firstOrNull { category -> category.offers.firstOrNull { it.id == offerId } != null } != null) {
                    // Matches if any offer in any loaded category has this id. Otherwise nothing
                    // is emitted.
                    Observable.just(offerId)
                } else {
                    Observable.empty()
                }
            }

        // OMS cids from a deep link, emitted only if a loaded category holds the offer
        val deepLinkOmsCids = Observables.combineLatest(categories, deepLinkProperty)
            .filter { (categoriesState, deepLink) ->
                categoriesState.first is ResourceState.Present<*> && deepLink.second.query is DeepLinkQuery.Offer.OmsCid
            }
            .map { (categoriesState, deepLink) ->
                (categoriesState.first as ResourceState.Present<out List<CategoryModel>>) to
                    (deepLink.second.query as DeepLinkQuery.Offer.OmsCid)
            }
            .take(1)
            .map { (resource, query) -> query.omsCid to resource.data }
            .flatMap { (omsCid, categoryList) ->
                if (categoryList.firstOrNull { category ->
                        category.offers.firstOrNull { it.omsCid.toString() == omsCid } != null
                    } != null) {
                    // The cid is compared as text against each offer's omsCid.toString().
                    Observable.just(omsCid)
                } else {
                    Observable.empty()
                }
            }

        // Only cids already matched to a loaded offer reach here. Each is turned into that offer's
        // id via the service, so it opens details like a normal offer id.
        val deepLinkOmsOfferIds = deepLinkOmsCids.flatMap { omsCid ->
            rebatesService.getOfferByOmsCid(omsCid.toInt()).flatMap { offer -> Observable.just(offer.id) }
        }
        // endregion

        activateOfferTapped = activateOfferTappedProperty
            .doOnNext {
                // A one-shot fetch of the offer runs as a side effect. The tapped id still passes
                // downstream unchanged.
                rebatesService.getOffer(it).take(1)
                    .withSchedulers()
                    .subscribe { }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // Details open for a tapped offer, an offer-id deep link or a resolved OMS cid deep link.
        offerDetailsTapped = offerDetailsTappedProperty.mergeWith(deepLinkOfferIds)
            .mergeWith(deepLinkOmsOfferIds)
            .toFlowable(BackpressureStrategy.DROP)

        // Navigation runs in doOnNext, so it happens only while categoryTapped is subscribed.
        // Tapped and deep-linked categories take the same path.
        categoryTapped = categoryTappedProperty.mergeWith(deepLinkCategoryIds)
            .doOnNext { navigate(NavigationAction.CategoryDetails(it)) }
            .toFlowable(BackpressureStrategy.DROP)

        // region Buttons
        showMap = showMapTappedProperty.toFlowable(BackpressureStrategy.DROP)
        signIn = signInTappedProperty.toFlowable(BackpressureStrategy.DROP)
        hideMap = hideMapTappedProperty.toFlowable(BackpressureStrategy.DROP)
        search = searchTappedProperty.toFlowable(BackpressureStrategy.DROP)
        // Opening the help page also hides the tutorial, through the same hide stream.
        learnMore = learnMoreTappedProperty
            .map { WebPage.HelpCenter.OFFERS as WebPage }
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { hideTutorialTapped() }
        // endregion
    }

    /**
     * Layout: spacer, search bar, category buttons and a separator. Then, per category, a header
     * with carousel followed by a medium separator. dropLast(1) applies only to the per-category
     * part and removes the last separator. Example: 2 categories give 4 + (4 − 1) = 7 items. No
     * categories give just the first 4.
     */
    private fun cellsForCategories(categories: List<CategoryModel>): List<SearchListItem> =
        listOf(
            SearchListItem.Empty,
            SearchListItem.SearchBar(
                SearchBarUIModel(
                    placeHolder = StringSource.Res(R.string.offers_searchHint_text),
                    tab = NavigationTab.REBATES,
                    onClick = inputs::searchTapped
                )
            ),
            SearchListItem.Categories(
                categories.map { category ->
                    ButtonCollectionBarModel(
                        category.id,
                        category.name,
                        ImageSource.Url(category.imageUrl)
                    )
                }
            ),
            SearchListItem.ListSeparator(ListSeparatorUIModel.Size.XSMALL, "header")
        ) + categories.flatMap { category ->
            listOf(
                SearchListItem.Category2(
                    ListHeaderUIModel(
                        StringSource.String(category.name),
                        ListHeaderUIModel.ComplementaryItem.Button2(
                            StringSource.Res(R.string.see_all, arrayOf(category.offers.size))
                        ),
                        ImageSource.Url(category.imageUrl),
                        category.id
                    ),
                    category.let(::CategoryUIModel)
                ),
                SearchListItem.ListSeparator(ListSeparatorUIModel.Size.MEDIUM)
            )
        }.dropLast(1)

    /**
     * Bound to the Retry button of the error box. It feeds the merge that restarts the load.
     */
    private fun retryTapped() {
        retryTappedProperty.onNext(Unit)
    }

    /**
     * Bound to the search bar's onClick in cellsForCategories.
     */
    private fun searchTapped() {
        searchTappedProperty.subject.onNext(Unit)
    }

    override fun activateOffer(id: String) {
        activateOfferTappedProperty.subject.onNext(id)
    }

    override fun filterByCategory(id: String) {
        categoryTappedProperty.subject.onNext(id)
    }

    override fun selectOffer(id: String) {
        offerDetailsTappedProperty.subject.onNext(id)
    }

    override fun signInTapped() {
        signInTappedProperty.subject.onNext(Unit)
    }

    override fun showMapTapped() {
        showMapTappedProperty.subject.onNext(Unit)
    }

    override fun hideMapTapped() {
        hideMapTappedProperty.subject.onNext(Unit)
    }

    override fun learnMoreTapped() {
        learnMoreTappedProperty.subject.onNext(Unit)
    }

    override fun hideTutorialTapped() {
        hideTutorialTappedProperty.onNext(Unit)
    }

    override fun toggleTutorialTapped() {
        toggleTutorialTappedProperty.onNext(Unit)
    }
}
