package com.obletix.ciapp.shoppinglist.presenter

import android.graphics.Typeface
import android.text.style.StyleSpan
import app.reactive.operators.observable.withLatestFrom
import app.shared.core.common.asResource
import app.inappbrowser.BrowserConfig
import app.shared.core.common.color.ColorResource
import app.shared.core.common.combineLatest
import app.shared.core.common.data
import app.shared.core.common.errors
import app.shared.core.common.formatCurrency
import app.shared.core.common.formatDate
import app.shared.core.common.image.remote.RemoteImage
import app.shared.core.common.inlinedData
import app.shared.core.common.navigation.AppEvent
import app.dashboard.events.AppNavigator
import app.shared.core.common.presenter.BasePresenter
import app.shared.core.common.relay.TapRelay
import app.result.Resource
import app.storage.PreferenceStorage
import app.shared.core.shoppinglist.contract.ShoppingListContract
import f.a.a.m.presenter.ShoppingListEvents
import f.a.a.m.presenter.ShoppingListView
import app.shoppinglist.transform.ShoppingListRepository
import f.a.a.m.list.ListItem
import app.shared.core.ui.components.LifetimeSavingsUIModel
import app.ui.components.MyListItemModel
import app.ui.components.ScreenTitle
import app.shared.core.ui.components.TutorialContentUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ScreenHeaderUIModel
import app.ui.atoms.InfoBoxUiModel
import app.shared.core.ui.info.TextUIModel
import app.shared.core.ui.layout.Spacing
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.shoppinglist.model.ShoppingListItemModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler

class ShoppingListPresenter : BasePresenter(), ShoppingListContract, ShoppingListView,
    ShoppingListEvents {

    /**
     * Resolved from Koin on first use. NONE means the lazy does no locking, so the first access
     * must not race with another thread.
     */
    private val interactor: ShoppingListRepository by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ShoppingListRepository>()
    }

    override var navigator: AppNavigator = AppNavigator.ShoppingList

    /**
     * This is resolved during construction, because the tutorialAutoOpened initializer below reads
     * it.
     */
    private val preferences: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    /**
     * Read once, when the presenter is built. The default of true shows the tutorial when no value
     * has been stored yet.
     */
    private val tutorialAutoOpened: Boolean =
        preferences.get("MyList.Tutorial.Auto.Opened.Once.Bool", Boolean::class.java, true)

    private val tutorialStatusProperty = BehaviorSubject.createDefault(tutorialAutoOpened)

    private val savingsTappedProperty = TapRelay<Unit>()

    private val signInTappedProperty = TapRelay<Unit>()

    private val addItemTappedProperty = TapRelay<Unit>()

    private val toggleTutorialTappedProperty = PublishSubject.create<Unit>()

    private val hideTutorialTappedProperty = PublishSubject.create<Unit>()

    private val learnMoreTappedProperty = TapRelay<Unit>()

    private val checkItemTappedProperty = PublishSubject.create<Pair<String, Boolean>>()

    private val itemMovedProperty = PublishSubject.create<Pair<Int, Int>>()

    private val startDraggingProperty = PublishSubject.create<Int>()

    private val deleteItemTappedProperty = PublishSubject.create<String>()

    private val itemTappedProperty = PublishSubject.create<String>()

    private val editItemsTappedProperty = PublishSubject.create<Unit>()

    private val retryTappedProperty = PublishSubject.create<Unit>()

    override val inputs: ShoppingListView = this

    override val outputs: ShoppingListEvents = this

    override val listItems: Flowable<List<ListItem>>

    override val errorMessage: Flowable<StringSource>

    override val tutorialToggled: Flowable<Unit>

    override val tutorialHidden: Flowable<Unit>

    override val startDraggingItem: Flowable<Int>

    override val showOffer: Flowable<String>

    override val showSignIn: Flowable<Unit>

    override val showSavings: Flowable<Unit>

    override val showAddItem: Flowable<Unit>

    override val showWebPage: Flowable<BrowserConfig>

    init {
        // Each attach or retry starts a new fetch. switchMap drops the previous fetch's stream, so
        // only the latest request feeds the list.
        val items = Observable.merge(onAttached, retryTappedProperty)
            .observeOn(Schedulers.io())
            .switchMap { interactor.getItems() }
        // Shared so that listItems, errorMessage and itemMoved all use one upstream instead of
        // each triggering its own getItems call.
        val offerList = items.asResource().share()
        // scan emits false first, so combineLatest can produce a list before any edit tap. Each
        // tap then flips the editing state.
        val isEditing = editItemsTappedProperty.scan(false) { editing, _ -> !editing }.share()

        listItems = Observables.combineLatest(
            offerList.inlinedData(),
            interactor.userAccount(),
            tutorialStatusProperty,
            isEditing
        )
            .map { (offers, account, showTutorial, editing) ->
                val user = account.value
                // A signed-in user with zero savings gets Amount(null), which keeps them distinct
                // from SignedOut. For example, 12.5 is formatted as a USD amount.
                val savings = if (user != null) {
                    LifetimeSavingsUIModel.State.Amount(
                        if (user.lifetimeSavings.totalSavings != 0.0) {
                            user.lifetimeSavings.totalSavings.formatCurrency("USD")
                        } else {
                            null
                        }
                    )
                } else {
                    LifetimeSavingsUIModel.State.SignedOut
                }
                val header: List<ListItem> = listOf(
                    ListItem.ScreenHeader(
                        ScreenHeaderUIModel(
                            LifetimeSavingsUIModel(savings),
                            ScreenTitle.Style.PRIMARY,
                            Spacing.Preset.STANDARD
                        )
                    )
                )
                val tutorial: List<ListItem> = if (showTutorial) {
                    listOf(
                        ListItem.Tutorial(
                            TutorialUIModel(
                                StringSource.Res(R.string.myList_tutorialViewTitle_text),
                                TutorialContentUIModel(
                                    listOf(
                                        TextUIModel(
                                            StringSource.Res(R.string.myList_tutorialViewDescription_text),
                                            ColorResource(android.R.color.white),
                                            null
                                        )
                                    )
                                )
                            )
                        )
                    )
                } else {
                    emptyList()
                }
                val separators: List<ListItem> = listOf(
                    ListItem.Banner,
                    ListItem.Separator(ListSeparatorUIModel.Size.XSMALL, "header", false)
                )
                // Updating still renders the cached data. Only Loading and Failure replace the
                // cells with an info box, and Failure's Retry feeds retryTapped.
                val offerCells: List<ListItem> = when (offers) {
                    is Resource.Success -> cellsForOffers(offers.data, editing)
                    is Resource.Updating -> cellsForOffers(offers.data, editing)
                    is Resource.Loading -> listOf(
                        ListItem.InfoBox(
                            InfoBoxUiModel(
                                StringSource.String("Loading"),
                                StringSource.String("Retrieving offers")
                            )
                        )
                    )
                    is Resource.Failure -> listOf(
                        ListItem.InfoBox(
                            InfoBoxUiModel(
                                description = offers.error.presentableErrorMessage(),
                                actions = listOf(
                                    InfoBoxUiModel.Action(StringSource.String("Retry"), inputs::retryTapped)
                                )
                            )
                        )
                    )
                }
                // The order here fixes each row's adapter position, and itemMoved depends on those
                // positions.
                header + tutorial + separators + offerCells
            }
            .toFlowable(BackpressureStrategy.LATEST)

        errorMessage = offerList.errors()
            .map { it.presentableErrorMessage() }
            .toFlowable(BackpressureStrategy.DROP)

        // The state change happens inside map, so toggle taps have no effect unless
        // tutorialToggled is subscribed. withLatestFrom supplies the current showing value to
        // invert.
        tutorialToggled = toggleTutorialTappedProperty.withLatestFrom(tutorialStatusProperty)
            .map { (_, showing) -> tutorialStatusProperty.onNext(!showing) }
            .toFlowable(BackpressureStrategy.DROP)

        // Like the toggle, hiding only takes effect while this flowable is subscribed.
        tutorialHidden = hideTutorialTappedProperty
            .map { tutorialStatusProperty.onNext(false) }
            .toFlowable(BackpressureStrategy.DROP)

        // Every status value is written back, including the initial one. Once the tutorial is
        // hidden, it stays hidden for presenters built later.
        tutorialStatusProperty.subscribe {
            preferences.put("MyList.Tutorial.Auto.Opened.Once.Bool", it)
        }

        // flatMap lets checks on several items run at once. ItemChecked is posted for every value
        // that checkItem emits.
        checkItemTappedProperty
            .flatMap { (id, checked) -> interactor.checkItem(id, checked) }
            .doOnNext { postEvent(AppEvent.ItemChecked) }
            .subscribe()

        // withLatestFrom ignores moves that arrive before the first successful data. The offers
        // are sorted the same way as in cellsForOffers, so positions refer to the same rows. For
        // example, from = 5 selects sorted[2].
        itemMovedProperty.withLatestFrom(offerList.inlinedData().data().toObservable())
            .flatMap { (positions, offers) ->
                val sorted = sortItems(offers)
                val from = positions.first
                val to = positions.second
                // List positions are shifted by 3 relative to the sorted items
                interactor.moveItem(sorted[from - 3].id, to - 3)
            }
            .subscribe({ }, Throwable::printStackTrace)

        // ItemRemoved is posted for every value that removeItem emits. Errors are printed, and
        // they end this subscription.
        deleteItemTappedProperty
            .flatMap { id -> interactor.removeItem(id) }
            .doOnNext { postEvent(AppEvent.ItemRemoved) }
            .subscribe({ }, Throwable::printStackTrace)

        // LATEST keeps only the most recent drag position if the consumer falls behind.
        startDraggingItem = startDraggingProperty.toFlowable(BackpressureStrategy.LATEST)

        showOffer = itemTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showSignIn = signInTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showSavings = savingsTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showAddItem = addItemTappedProperty.toFlowable(BackpressureStrategy.DROP)

        // hideTutorialTapped runs after the config is emitted, so opening Learn More also hides
        // the tutorial, provided tutorialHidden is subscribed.
        showWebPage = learnMoreTappedProperty
            .map { BrowserConfig.LearnMore.DEFAULT as BrowserConfig }
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { hideTutorialTapped() }
    }

    override fun retryTapped() {
        retryTappedProperty.onNext(Unit)
    }

    override fun addItemTapped() {
        addItemTappedProperty.subject.onNext(Unit)
    }

    override fun hideTutorialTapped() {
        hideTutorialTappedProperty.onNext(Unit)
    }

    override fun signInTapped() {
        signInTappedProperty.subject.onNext(Unit)
    }

    override fun editItemsTapped() {
        editItemsTappedProperty.onNext(Unit)
    }

    override fun itemMoved(from: Int, to: Int) {
        itemMovedProperty.onNext(Pair(from, to))
    }

    override fun checkItemTapped(id: String, checked: Boolean) {
        checkItemTappedProperty.onNext(Pair(id, checked))
    }

    override fun deleteItemTapped(id: String) {
        deleteItemTappedProperty.onNext(id)
    }

    override fun itemTapped(id: String) {
        itemTappedProperty.onNext(id)
    }

    override fun savingsTapped() {
        savingsTappedProperty.subject.onNext(Unit)
    }

    override fun learnMoreTapped() {
        learnMoreTappedProperty.subject.onNext(Unit)
    }

    override fun toggleTutorialTapped() {
        toggleTutorialTappedProperty.onNext(Unit)
    }

    override fun startDragging(position: Int) {
        startDraggingProperty.onNext(position)
    }

    /**
     * false sorts before true, so unchecked items come first, each group ordered by position. For
     * example, (checked, 1), (unchecked, 4), (unchecked, 2) sorts as unchecked 2, unchecked 4,
     * checked 1.
     */
    fun sortItems(items: List<ShoppingListItemModel>): List<ShoppingListItemModel> =
        items.sortedWith(compareBy({ it.isChecked }, { it.position }))

    private fun cellsForOffers(items: List<ShoppingListItemModel>, isEditing: Boolean): List<ListItem> {
        val sortedItems = sortItems(items)
        // An empty list gets the header and an empty-state box, with no edit rows or Done button.
        if (sortedItems.isEmpty()) {
            return listOf(
                ListItem.Header(
                    ListHeaderUIModel(
                        title = StringSource.Res(R.string.myList_emptyStateHeaderTitle_text),
                        accessory = ListHeaderUIModel.Accessory.None,
                        id = "remaining",
                        style = ListHeaderUIModel.Style.LIGHT
                    )
                ),
                ListItem.InfoBox(
                    InfoBoxUiModel(
                        StringSource.Res(R.string.myList_emptyStateTitle_text),
                        StringSource.Res(R.string.myList_emptyStateDescription_text)
                    )
                )
            )
        }

        val remaining = sortedItems.filter { !it.isChecked }.size
        val editButtonTitle = if (isEditing) {
            StringSource.Res(R.string.common_doneList_button)
        } else {
            StringSource.Res(R.string.common_editList_button)
        }
        // When every item is checked, the header uses the zero-remaining text instead of the
        // plural form.
        val headerTitle = if (remaining == 0) {
            StringSource.Res(R.string.myList_zeroRemainingHeaderTitle_text)
        } else {
            StringSource.ResPlurals(R.plurals.myList_remainingHeaderTitle_text, remaining, arrayOf(remaining))
        }
        val header: List<ListItem> = listOf(
            ListItem.Header(
                ListHeaderUIModel(
                    title = headerTitle,
                    accessory = ListHeaderUIModel.Accessory.None,
                    id = "remaining",
                    style = ListHeaderUIModel.Style.LIGHT
                )
            )
        )

        val offerCells: List<ListItem> = sortedItems.map { item ->
            when (val type = item.type) {
                is ShoppingListItemModel.Type.Offer -> {
                    val description = AttributedString()
                    description.append(StringSource.String(type.savingsSummary), StyleSpan(Typeface.BOLD))
                    description.append(StringSource.String(" "))
                    description.append(StringSource.String(type.description))
                    // The expiration is formatted as M/d/yy, for example 3/7/25.
                    val expiration = StringSource.Res(
                        R.string.myList_expiration_text,
                        arrayOf(type.expirationDate.formatDate("M/d/yy"))
                    )
                    // Items without progress data get no progress bar.
                    val progress = type.progress?.let {
                        ProgressBarUIModel.create(
                            ProgressBarUIModel.Type.from(it.type),
                            it.pendingBalance,
                            it.accumulatedBalance,
                            it.rewardThreshold
                        )
                    }
                    ListItem.Offer(
                        MyListItemModel(
                            item.id,
                            StringSource.String(item.title),
                            getAvailabilityDescription(item.type),
                            StringSource.AttributedString(description),
                            expiration,
                            type.isExpiringSoon,
                            RemoteImage(type.imageUrl, R.drawable.ic_product_placeholder),
                            progress,
                            item.isChecked,
                            isEditing,
                            false
                        ) {
                            // The tap passes the offer id, not the item id, so showOffer carries
                            // offerId.
                            inputs.itemTapped((item.type as ShoppingListItemModel.Type.Offer).offerId)
                        }
                    )
                }
            }
        }

        // The extra Done button also emits editItemsTapped, which flips isEditing back to false.
        val doneEditing: List<ListItem> = if (isEditing) {
            listOf(
                ListItem.Separator(ListSeparatorUIModel.Size.MEDIUM, "editing", true),
                ListItem.Button(StringSource.Res(R.string.myList_doneEditing_button), inputs::editItemsTapped)
            )
        } else {
            emptyList()
        }

        return header + offerCells + doneEditing
    }

    /**
     * Included retailers take precedence. Excluded retailers are described only when the included
     * list is empty, and null is returned when both are empty.
     */
    private fun getAvailabilityDescription(type: ShoppingListItemModel.Type): StringSource? {
        if (type !is ShoppingListItemModel.Type.Offer) {
            return null
        }
        if (type.includedRetailers.isNotEmpty()) {
            // This joins at most two names with truncated set to "", so no ellipsis is added. With
            // four retailers A, B, C and D it yields "A, B", and the concatenated "more" text
            // carries 4 - 2 = 2.
            val firstTwoRetailers = type.includedRetailers.joinToString(limit = 2, truncated = "") { it.name }
            val onlyAt = StringSource.Res(R.string.myList_onlyAt_text, arrayOf(firstTwoRetailers))
            return if (type.includedRetailers.size > 2) {
                StringSource.Concat(
                    listOf(
                        onlyAt,
                        StringSource.Res(R.string.myList_more_text, arrayOf(type.includedRetailers.size - 2))
                    )
                )
            } else {
                onlyAt
            }
        }
        if (type.excludedRetailers.isNotEmpty()) {
            val firstTwoRetailers = type.excludedRetailers.joinToString(limit = 2, truncated = "") { it.name }
            val notAvailableAt = StringSource.Res(R.string.myList_notAvailableAt_text, arrayOf(firstTwoRetailers))
            return if (type.excludedRetailers.size > 2) {
                StringSource.Concat(
                    listOf(
                        notAvailableAt,
                        StringSource.Res(R.string.myList_more_text, arrayOf(type.excludedRetailers.size - 2))
                    )
                )
            } else {
                notAvailableAt
            }
        }
        return null
    }
}
