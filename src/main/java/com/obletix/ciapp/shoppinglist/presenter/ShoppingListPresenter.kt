/*
 * Drives the shopping list screen: the view calls the tap methods, which push into subjects and
 * relays, and `init` wires those into the `Flowable` outputs and into side-effect subscriptions
 * that call the repository. A load starts on the attach signal or on retry and becomes one shared
 * stream. It is combined with the user account, the tutorial flag and the edit-mode flag into one
 * flat list of rows. Checks, moves and deletes go straight to the repository. Tutorial visibility
 * lives in a `BehaviorSubject` that is saved to preferences on every change and also sets the row
 * offset used to resolve drag moves.
 */
package com.obletix.ciapp.shoppinglist.presenter

import android.graphics.Typeface
import android.text.style.StyleSpan
import app.dashboard.events.AppNavigator
import app.dashboard.events.AppEvent
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.resource.state.Optional
import app.resource.state.ResourceState
import com.obletix.ciapp.account.model.UserAccountModel
import app.rx.bridge.Relay
import app.shoppinglist.list.ListItem
import app.shoppinglist.presenter.ShoppingListEvents
import app.shoppinglist.presenter.ShoppingListPresenterContract
import app.shoppinglist.presenter.ShoppingListView
import app.shoppinglist.transform.ShoppingListRepository
import app.storage.PreferenceStorage
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.ListItemUIModel
import app.ui.components.HeaderAccountUIModel
import app.ui.components.ListItemContainerUIModel
import app.ui.components.MyListItemUIModel
import app.ui.components.ScreenTitle
import app.ui.components.TutorialUIModel
import app.ui.navigation.NavigationTab
import app.ui.offers.ScreenHeaderUIModel
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.formatCurrency
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.shoppinglist.model.ShoppingListItemModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler
import java.text.SimpleDateFormat
import java.util.Locale

class ShoppingListPresenter : BasePresenter(), ShoppingListPresenterContract, ShoppingListView,
    ShoppingListEvents {

    /**
     * Resolved from Koin during construction, because `init` already calls `getUserAccount()`; the
     * unsynchronized lazy mode relies on that first access happening in the constructor.
     */
    private val interactor: ShoppingListRepository by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ShoppingListRepository>()
    }

    override var navigator: AppNavigator = AppNavigator.ShoppingList

    /**
     * Also resolved at construction, since `tutorialAutoOpened` reads from it, so Koin must be
     * started before this presenter is created.
     */
    private val preferences: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    /**
     * Defaults to true when the key is absent, so the tutorial row shows until it is hidden or
     * toggled off.
     */
    private val tutorialAutoOpened: Boolean =
        preferences.getWithDefault("MyList.Tutorial.Auto.Opened.Once.Bool", Boolean::class.java, true)

    /**
     * Holds the current tutorial visibility; `listItems`, the toggle stream and the move offset
     * all read it.
     */
    private val tutorialStatusProperty = BehaviorSubject.createDefault(tutorialAutoOpened)

    private val savingsTappedProperty = Relay<Unit>()

    private val signInTappedProperty = Relay<Unit>()

    private val addItemTappedProperty = Relay<Unit>()

    private val toggleTutorialTappedProperty = PublishSubject.create<Unit>()

    private val hideTutorialTappedProperty = PublishSubject.create<Unit>()

    private val learnMoreTappedProperty = Relay<Unit>()

    /**
     * Pairs an item id with its new checked state.
     */
    private val checkItemTappedProperty = PublishSubject.create<Pair<String, Boolean>>()

    /**
     * Pairs the from and to adapter positions, which still include the leading non-item rows.
     */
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
        // `switchMap` drops an in-flight load when a new attach or retry arrives, so only the
        // newest result reaches the screen.
        val items = Observable.merge(onAttachedProperty, retryTappedProperty)
            .observeOn(Schedulers.io())
            .switchMap { interactor.getItems() }
        // Shared so `listItems`, `errorMessage` and the move handler use one load; `share` does
        // not replay, so a subscriber attached after a state was emitted only sees later states.
        val offerList = items.share()
        // `scan` emits `false` at once, so `combineLatest` need not wait for an edit tap; each tap
        // then flips the value (two taps give true, then false).
        val isEditing = editItemsTappedProperty.scan(false) { editing, _ -> !editing }.share()

        // Emits only after the items and the account have each emitted once, because the other two
        // sources already hold a value; after that, any change rebuilds the whole row list.
        listItems = Observables.combineLatest(
            offerList,
            interactor.getUserAccount(),
            tutorialStatusProperty,
            isEditing
        ) { offers: ResourceState<List<ShoppingListItemModel>>, account: Optional<UserAccountModel>, showTutorial: Boolean, editing: Boolean ->
                val user = account.value
                // A zero lifetime total passes `null` instead of a formatted amount; for example,
                // 12.5 is formatted as USD, while 0.0 gives `LoggedIn(null)`.
                val savings = if (user != null) {
                    HeaderAccountUIModel.HeaderAccountState.LoggedIn(
                        if (user.lifetimeSavings.totalSavings != 0.0) {
                            user.lifetimeSavings.totalSavings.formatCurrency("USD")
                        } else {
                            null
                        }
                    )
                } else {
                    HeaderAccountUIModel.HeaderAccountState.LoggedOutState
                }
                val header: List<ListItem> = listOf(
                    ListItem.ScreenHeader(
                        ScreenHeaderUIModel(
                            HeaderAccountUIModel(savings),
                            ScreenTitle.MyListTitle,
                            NavigationTab.ShoppingList
                        )
                    )
                )
                val tutorial: List<ListItem> = if (showTutorial) {
                    listOf(
                        ListItem.Tutorial(
                            TutorialUIModel(
                                StringSource.Res(R.string.myList_tutorialViewTitle_text),
                                ListItemContainerUIModel(
                                    listOf(
                                        ListItemUIModel(
                                            StringSource.Res(R.string.myList_tutorialViewDescription_text),
                                            Value.ResValue(android.R.color.white),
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
                // `Obsolete` still renders its last value, so cached items stay visible; the Error
                // box's Retry calls `retryTapped`, which feeds the merge above and restarts the
                // load.
                val offerCells: List<ListItem> = when (offers) {
                    is ResourceState.Success -> cellsForOffers(offers.value, editing)
                    is ResourceState.Obsolete -> cellsForOffers(offers.value, editing)
                    is ResourceState.Loading -> listOf(
                        ListItem.InfoBox(
                            InfoBoxUIModel(
                                StringSource.String("Loading"),
                                StringSource.String("Retrieving offers")
                            )
                        )
                    )
                    is ResourceState.Error -> listOf(
                        ListItem.InfoBox(
                            InfoBoxUIModel(
                                description = offers.throwable.presentableErrorMessage(),
                                actionButtons = listOf(
                                    InfoBoxUIModel.ActionButton(StringSource.String("Retry"), inputs::retryTapped)
                                )
                            )
                        )
                    )
                }
                // Rows before the list header are one screen header, an optional tutorial and two
                // separator rows; `cellsForOffers` then adds its own header, so the first item
                // sits at position 4, or 5 with the tutorial shown.
                header + tutorial + separators + offerCells
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // Errors come from the same shared load, so each `Error` state appears both as an info box
        // and as a message.
        errorMessage = offerList.ofType(ResourceState.Error::class.java)
            .map { it.throwable.presentableErrorMessage() }
            .toFlowable(BackpressureStrategy.DROP)

        // The new flag is pushed into the subject inside `map`, so a toggle only takes effect
        // while `tutorialToggled` has a subscriber.
        tutorialToggled = toggleTutorialTappedProperty.withLatestFrom(tutorialStatusProperty)
            .map { (_, showing) -> tutorialStatusProperty.onNext(!showing) }
            .toFlowable(BackpressureStrategy.DROP)

        // As with the toggle, hiding only happens while `tutorialHidden` is subscribed.
        tutorialHidden = hideTutorialTappedProperty
            .map { tutorialStatusProperty.onNext(false) }
            .toFlowable(BackpressureStrategy.DROP)

        // The `BehaviorSubject` replays its current value on subscribe, so the value just read is
        // written back once here, and every later change is saved too.
        tutorialStatusProperty.subscribe {
            preferences.put("MyList.Tutorial.Auto.Opened.Once.Bool", it)
        }

        // Each tap starts its own update; errors are printed and swallowed per tap so the tap
        // stream keeps running, and `ItemChecked` is posted once for each value the update emits.
        checkItemTappedProperty
            .flatMap { (id, checked) ->
                interactor.setItemChecked(id, checked)
                    .onErrorResumeNext { e: Throwable ->
                        e.printStackTrace()
                        Observable.empty()
                    }
            }
            .doOnNext { postEvent(AppEvent.ItemChecked) }
            .subscribe()

        // withLatestFrom ignores moves that arrive before the first successful data. The offers
        // are sorted the same way as in cellsForOffers, so positions refer to the same rows. For
        // example, without the tutorial row, from = 5 selects sorted[1].
        itemMovedProperty.withLatestFrom(offerList.flatMap { state ->
            when (state) {
                is ResourceState.Success -> Observable.just(state.value)
                is ResourceState.Obsolete -> Observable.just(state.value)
                else -> Observable.empty()
            }
        })
            .flatMap { (positions, offers) ->
                val sorted = sortItems(offers)
                val from = positions.first
                val to = positions.second
                // List positions are shifted by the screen header, tutorial, separators and list
                // header rows relative to the sorted items
                val offset = if (tutorialStatusProperty.value == true) 5 else 4
                // Example with the tutorial shown: from = 6 and to = 8 pick `sorted[1]` and pass 3
                // as its new position. Any error, whether an out-of-range index here or a failure
                // from `updateQuantity`, reaches the error handler and ends this subscription, so
                // later moves are not handled.
                interactor.updateQuantity(sorted[from - offset].id, to - offset)
            }
            .subscribe({ }, Throwable::printStackTrace)

        // Posts `ItemRemoved` for each value `removeItem` emits; an error from a removal ends this
        // subscription.
        deleteItemTappedProperty
            .flatMap { id -> interactor.removeItem(id) }
            .doOnNext { postEvent(AppEvent.ItemRemoved) }
            .subscribe({ }, Throwable::printStackTrace)

        // `LATEST` keeps only the most recent drag position if the view has not requested more.
        startDraggingItem = startDraggingProperty.toFlowable(BackpressureStrategy.LATEST)

        // Carries the offer id, since offer rows pass `offerId` and not the item id to
        // `itemTapped`.
        showOffer = itemTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showSignIn = signInTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showSavings = savingsTappedProperty.toFlowable(BackpressureStrategy.DROP)

        showAddItem = addItemTappedProperty.toFlowable(BackpressureStrategy.DROP)

        // The cast makes the stream's type `BrowserConfig`. Each delivered config also requests
        // hiding the tutorial, which works only while `tutorialHidden` is subscribed.
        showWebPage = learnMoreTappedProperty
            .map { BrowserConfig.HowItWorks as BrowserConfig }
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { hideTutorialTapped() }
    }

    /**
     * Restarts the load through the merge in `init`.
     */
    override fun retryTapped() {
        retryTappedProperty.onNext(Unit)
    }

    override fun addItemTapped() {
        addItemTappedProperty.accept(Unit)
    }

    override fun hideTutorialTapped() {
        hideTutorialTappedProperty.onNext(Unit)
    }

    override fun signInTapped() {
        signInTappedProperty.accept(Unit)
    }

    /**
     * Each call flips edit mode through the `scan` in `init`.
     */
    override fun editItemsTapped() {
        editItemsTappedProperty.onNext(Unit)
    }

    /**
     * Positions are adapter positions; the move handler subtracts 4 or 5 before using them.
     */
    override fun itemMoved(from: Int, to: Int) {
        itemMovedProperty.onNext(Pair(from, to))
    }

    override fun checkItemTapped(id: String, checked: Boolean) {
        checkItemTappedProperty.onNext(Pair(id, checked))
    }

    override fun deleteItemTapped(id: String) {
        deleteItemTappedProperty.onNext(id)
    }

    /**
     * Receives the offer id from the offer row's click handler.
     */
    override fun itemTapped(id: String) {
        itemTappedProperty.onNext(id)
    }

    override fun savingsTapped() {
        savingsTappedProperty.accept(Unit)
    }

    /**
     * Besides opening the page, the `showWebPage` chain hides the tutorial.
     */
    override fun learnMoreTapped() {
        learnMoreTappedProperty.accept(Unit)
    }

    override fun toggleTutorialTapped() {
        toggleTutorialTappedProperty.onNext(Unit)
    }

    override fun startDragging(position: Int) {
        startDraggingProperty.onNext(position)
    }

    /**
     * Unchecked items come first because `false` sorts before `true`, then by `position`; for
     * example, A (checked, 0), B (unchecked, 2) and C (unchecked, 1) sort as C, B, A. Rendering
     * and move handling both use it, so row indices match.
     */
    fun sortItems(items: List<ShoppingListItemModel>): List<ShoppingListItemModel> =
        items.sortedWith(compareBy({ it.isChecked }, { it.position }))

    private fun cellsForOffers(items: List<ShoppingListItemModel>, isEditing: Boolean): List<ListItem> {
        val sortedItems = sortItems(items)
        // An empty list gets a header with no edit button plus an explanatory box, so edit mode
        // cannot be entered from this state.
        if (sortedItems.isEmpty()) {
            return listOf(
                ListItem.Header(
                    ListHeaderUIModel(
                        title = StringSource.Res(R.string.myList_emptyStateHeaderTitle_text),
                        complementaryItem = ListHeaderUIModel.ComplementaryItem.Empty,
                        style = ListHeaderUIModel.Style.LIGHT
                    )
                ),
                ListItem.InfoBox(
                    InfoBoxUIModel(
                        StringSource.Res(R.string.myList_emptyStateTitle_text),
                        StringSource.Res(R.string.myList_emptyStateDescription_text)
                    )
                )
            )
        }

        // Counts only unchecked items; checked ones stay listed below them.
        val remaining = sortedItems.filter { !it.isChecked }.size
        val editButtonTitle = if (isEditing) {
            StringSource.Res(R.string.common_doneList_button)
        } else {
            StringSource.Res(R.string.common_editList_button)
        }
        // Zero uses its own string; otherwise the count is both the plural selector and the format
        // argument, for example 3 gives the plural form for 3.
        val headerTitle = if (remaining == 0) {
            StringSource.Res(R.string.myList_zeroRemainingHeaderTitle_text)
        } else {
            StringSource.ResPlurals(R.plurals.myList_remainingHeaderTitle_text, remaining, arrayOf(remaining))
        }
        val header: List<ListItem> = listOf(
            ListItem.Header(
                ListHeaderUIModel(
                    title = headerTitle,
                    complementaryItem = ListHeaderUIModel.ComplementaryItem.Button(editButtonTitle),
                    style = ListHeaderUIModel.Style.LIGHT
                )
            )
        )

        val offerCells: List<ListItem> = sortedItems.map { item ->
            when (val type = item.type) {
                is ShoppingListItemModel.Type.Offer -> {
                    val description = AttributedString()
                    // The savings summary is bold, followed by a space and the plain description.
                    description.append(StringSource.String(type.savingsSummary), StyleSpan(Typeface.BOLD))
                    description.append(StringSource.String(" "))
                    description.append(StringSource.String(type.description))
                    // The date is formatted as month/day/two-digit year without leading zeros, in
                    // US locale whatever the device locale.
                    val expiration = StringSource.Res(
                        R.string.myList_expiration_text,
                        arrayOf(SimpleDateFormat("M/d/yy", Locale.US).format(type.expirationDate))
                    )
                    // No progress bar when the offer has no progress data.
                    val progress = type.progress?.let {
                        ProgressBarUIModel.create(
                            ProgressBarUIModel.Type.from(it.type),
                            it.pendingBalance,
                            it.accumulatedBalance,
                            it.rewardThreshold
                        )
                    }
                    ListItem.Offer(
                        MyListItemUIModel(
                            item.id,
                            StringSource.String(item.title),
                            getAvailabilityDescription(item.type),
                            StringSource.AttributedString(description),
                            expiration,
                            type.isExpiringSoon,
                            ImageSource.UrlSource(type.imageUrl, R.drawable.ic_product_placeholder),
                            progress,
                            item.isChecked,
                            isEditing,
                            false
                        ) {
                            // The cast matches the `Offer` branch this row was built in, and it
                            // passes `offerId` instead of `item.id`.
                            inputs.itemTapped((item.type as ShoppingListItemModel.Type.Offer).offerId)
                        }
                    )
                }
            }
        }

        // In edit mode a trailing separator and a done button are added; the button calls
        // `editItemsTapped`, which flips edit mode back off.
        val doneEditing: List<ListItem> = if (isEditing) {
            listOf(
                ListItem.Separator(ListSeparatorUIModel.Size.MEDIUM, "editing", true),
                ListItem.Button(StringSource.Res(R.string.myList_doneEditing_button), inputs::editItemsTapped)
            )
        } else {
            emptyList()
        }

        // The list header comes first, so item rows follow it directly; the move offset depends on
        // this.
        return header + offerCells + doneEditing
    }

    /**
     * Included retailers take precedence: when both lists are non-empty, only the "only at" text
     * is built. At most two names are shown, and the rest are counted, for example five retailers
     * give two names plus a "more" text with 3.
     */
    private fun getAvailabilityDescription(type: ShoppingListItemModel.Type): StringSource? {
        if (type !is ShoppingListItemModel.Type.Offer) {
            return null
        }
        if (type.includedRetailers.isNotEmpty()) {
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
        // Reached when an offer lists no included and no excluded retailers.
        return null
    }
}
