/*
 * Builds the Redeem tab's retailers screen. It turns view taps, attach events, the stored tutorial
 * flag, the user account and location permission state into one list of section UI models, plus
 * streams for navigation and error messages. The view calls the overrides at the bottom of the
 * class, and each one pushes into a private subject. The init block wires those subjects into the
 * overridden Flowables. Retailers reload on each attach or retry, and that one shared request
 * feeds both the section list and the error stream. combineLatest rebuilds the whole list whenever
 * any input changes and hands the body to cellsForRetailers and createNearbyStoresSection.
 * Retailer data and the nearby state only start flowing after attach is called.
 */
package com.obletix.ciapp.redeem.presenter

import android.app.Activity
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.permission.LocationGateway
import app.permission.PermissionChecker
import app.permission.PermissionState
import app.permission.disabled.RetailersContract
import app.permission.disabled.RetailersScreenEvents
import app.permission.disabled.RetailersView
import app.redeem.domain.RetailerApi
import app.resource.state.Optional
import app.resource.state.ResourceState
import app.result.Resource
import app.rx.bridge.Relay
import app.storage.PreferenceStorage
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.ListItemUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.components.HeaderAccountUIModel
import app.ui.components.ListItemContainerUIModel
import app.ui.components.ScreenTitle
import app.ui.components.TutorialUIModel
import app.ui.navigation.NavigationTab
import app.ui.offers.ScreenHeaderUIModel
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.formatCurrency
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.toRetailerCellUiModel
import com.obletix.ciapp.redeem.view.RetailersSectionUIModel
import com.obletix.ciapp.redeem.view.binder.RequestLocationButtonUIModel
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import location.LocationProviderContract

class RetailersPresenter : BasePresenter(), RetailersContract, RetailersView,
    RetailersScreenEvents {

    /**
     * This is queried for system location, permission and location updates. It is also read
     * directly each time the section list is built, so its answers at that moment decide what the
     * nearby section shows.
     */
    val locationChecker: LocationProviderContract by lazyInject()
    /**
     * Used here to ask for the fine-location permission and to observe the result; permissionState
     * is only used to read the current state.
     */
    private val permissionChecker: LocationGateway by lazyInject()
    /**
     * Read only by isAppLevelDisabled, to detect a permanent denial.
     */
    private val permissionState: PermissionChecker by lazyInject()
    /**
     * Supplies the retailer list, single retailers by id and the user account. It also runs the
     * deletion call (linkState) and the retailer-tap call (linkChain).
     */
    private val interactor: RetailerApi by lazyInject()
    override val navigator: AppNavigator = AppNavigator.Retailers
    private val settingsStore: PreferenceStorage by lazyInject()

    // The automatic opening of the tutorial screen is active only once
    private val tutorialOpenedOnce = settingsStore.getWithDefault(
        "Redeem.Tutorial.Auto.Opened.Once.Bool", Boolean::class.java, true
    )

    /**
     * Holds whether the tutorial is visible. It starts from the stored flag, which defaults to
     * true when nothing is stored. The subscription in init writes every value back, so once the
     * tutorial is hidden it stays hidden on later launches.
     */
    private val tutorialStatusProperty = BehaviorSubject.createDefault(tutorialOpenedOnce)
    private val locationSystemLevelDisabledProperty = PublishSubject.create<Unit>()
    private val locationAppLevelDisabledProperty = PublishSubject.create<Unit>()
    /**
     * Carries the activity on each attach. It starts the retailer reload, resets the editing state
     * and restarts the location-permission chain.
     */
    private val onAttachProperty = PublishSubject.create<Activity>()
    private val infoTappedProperty = Relay<Unit>()
    private val settingsTappedProperty = Relay<Unit>()
    private val accountTappedProperty = Relay<Unit>()
    private val toggleTutorialTappedProperty = PublishSubject.create<Unit>()
    private val hideTutorialTappedProperty = PublishSubject.create<Unit>()
    private val learnMoreTappedProperty = Relay<Unit>()
    private val retailersSearchProperty = Relay<Unit>()
    /**
     * Section ids from edit taps, fed to the scan that decides which section, if any, is in
     * editing mode.
     */
    private val editTappedProperty = PublishSubject.create<String>()
    /**
     * Retailer ids to delete. The same id can arrive again before an earlier deletion for it
     * finishes.
     */
    private val deleteRetailerTappedProperty = PublishSubject.create<String>()
    private val linkCardTappedProperty = Relay<String>()
    private val submitReceiptTappedProperty = Relay<String>()
    /**
     * Chain alias and list position; the handler in init uses only the alias.
     */
    private val retailerTappedProperty = PublishSubject.create<Pair<String, Int>>()
    /**
     * Consumed twice: by the subscription in init that reports disabled location, and inside
     * locationPermissionChanged, where a tap starts a permission request.
     */
    private val requestLocationTappedProperty = PublishSubject.create<Activity>()
    private val retryTappedProperty = PublishSubject.create<Unit>()

    /**
     * The presenter acts as both its own event sink and its own view. UI models built below
     * therefore hold callbacks such as retailersView::retryTapped that route straight back into
     * these subjects.
     */
    override val events: RetailersScreenEvents = this
    override val retailersView: RetailersView = this

    override val toggleTutorialTapped: Flowable<Unit>
    override val hideTutorialTapped: Flowable<Unit>
    override val locationSystemLevelDisabled: Flowable<Unit>
    override val locationAppLevelDisabled: Flowable<Unit>
    override val sectionsChanges: Flowable<List<RetailersSectionUIModel>>
    override val errorMessages: Flowable<StringSource>
    override val linkCardTapped: Flowable<String>
    override val submitReceiptTapped: Flowable<String>
    override val settingsTapped: Flowable<Unit>
    override val infoTapped: Flowable<Unit>
    override val accountTapped: Flowable<Unit>
    override val retailersSearch: Flowable<Unit>
    override val learnMoreTapped: Flowable<BrowserConfig>

    init {
        // The flip runs as a side effect inside map, using the latest status, so it only happens
        // while the view is subscribed to toggleTutorialTapped. For example, with status true a
        // tap pushes false, and the emitted item is just Unit.
        toggleTutorialTapped = toggleTutorialTappedProperty
            .withLatestFrom(tutorialStatusProperty)
            .map { (_, status) ->
                tutorialStatusProperty.onNext(!status)
            }.toFlowable(BackpressureStrategy.DROP)

        // Forces the tutorial hidden. As with the toggle, the write only runs while this Flowable
        // has a subscriber.
        hideTutorialTapped = hideTutorialTappedProperty
            .map {
                tutorialStatusProperty.onNext(false)
            }.toFlowable(BackpressureStrategy.DROP)

        // Persists every status change under the same key read at construction. BehaviorSubject
        // replays its current value on subscribe, so the starting value is written back at once.
        tutorialStatusProperty.subscribe { opened ->
            settingsStore.put(
                "Redeem.Tutorial.Auto.Opened.Once.Bool", opened
            )
        }

        // Retailers are reloaded on every attach and every Retry tap (the stream of the one before,
        // which follows the store, is left). share() lets the section list and the error stream
        // use one request chain instead of two.
        val retailers = Observable.merge(onAttachProperty, retryTappedProperty)
            .observeOn(Schedulers.io())
            .switchMap {
                // switchMap drops the previous request's stream whenever a new attach or retry
                // arrives, so only the newest load reaches the screen.
                interactor.getRetailers()
            }.doOnNext { result ->
                // Notify the dashboard of the retailers' names
                if (result is ResourceState.Success) {
                    // Only loyalty-card and receipt links are reported. Retailers in any other
                    // link state appear in neither list, and Loading or Error results post
                    // nothing.
                    val loyaltyCardRetailers = arrayListOf<String>()
                    val receiptRetailers = arrayListOf<String>()
                    result.value.forEach { retailer ->
                        val userLinkState = retailer.userLinkState
                        if (userLinkState is RetailerModel.UserLinkState.LoyaltyCard) {
                            loyaltyCardRetailers.add(retailer.name)
                        } else if (userLinkState is RetailerModel.UserLinkState.Receipt) {
                            receiptRetailers.add(retailer.name)
                        }
                    }
                    postEvent(FlowEvent.LinkedRetailersRefreshed(loyaltyCardRetailers, receiptRetailers))
                }
            }
            .share()

        // Tapping the section being edited, or attaching the view, ends the editing
        val isEditingSection = Observable.merge(onAttachProperty.map { "" }, editTappedProperty)
            .scan("") { editedSectionId, sectionId ->
                if (sectionId == "" || editedSectionId == sectionId) "" else sectionId
            }
            .cache()

        // Deletion runs on the io scheduler. RemoveCard is posted first, once the retailer is
        // found. flatMap, unlike switchMap, lets several deletions run at once, and each result is
        // paired with its id so loading and errors are tracked per retailer. share() lets the
        // loading set and errorMessages use a single request per tap.
        val deleteRetailers = deleteRetailerTappedProperty
            .observeOn(Schedulers.io())
            .doOnNext { retailerId ->
                firstRetailer(retailerId) { retailer -> postEvent(FlowEvent.RemoveCard(retailer)) }
            }
            .flatMap { retailerId ->
                interactor.linkState(retailerId).map { retailerId to it }
            }
            .share()

        // Ids of the retailers whose deletion is in progress
        val deleteRetailersLoading = deleteRetailers.map { (id, result) -> id to (result is Resource.Loading) }
            .scan(LinkedHashSet<String>()) { loadingIds, state ->
                if (state.second) {
                    // The set is seeded empty, and that one mutable instance is changed and
                    // re-emitted each time. A Loading result adds the id and any other result
                    // removes it. For example, Loading for "a" gives {a}, and the next non-Loading
                    // result for "a" gives {}.
                    loadingIds.add(state.first)
                } else {
                    loadingIds.remove(state.first)
                }
                loadingIds
            }
            .cache()

        // These only relay the signals pushed by the requestLocationTapped subscription further
        // down.
        locationSystemLevelDisabled = locationSystemLevelDisabledProperty.toFlowable(BackpressureStrategy.DROP)
        locationAppLevelDisabled = locationAppLevelDisabledProperty.toFlowable(BackpressureStrategy.DROP)

        // Emits Unit once up front and again on permission and location changes. Its value is
        // ignored; it only makes the section list rebuild. The initial emission matters because
        // combineLatest emits nothing until every source has emitted.
        val nearbySectionStateChanged = locationPermissionChanged()

        // Generate UI models from the data
        sectionsChanges = Observable.combineLatest(
            retailers.distinctUntilChanged(),
            interactor.getUserAccount(),
            isEditingSection,
            deleteRetailersLoading,
            nearbySectionStateChanged,
            tutorialStatusProperty
        ) { retailersState: ResourceState<List<RetailerModel>>, userAccount: Optional<UserAccountModel>, editedSectionId: String,
            deleteRetailersLoading: Set<String>, _: Unit, showTutorialTapped: Boolean ->

            val account = userAccount.value
            // No account gives the logged-out header. A logged-in account with total savings of
            // exactly 0.0 gets a null balance instead of a formatted zero; a value like 12.5 is
            // formatted in USD.
            val headerState: HeaderAccountUIModel.HeaderAccountState = if (account != null) {
                val balance = if (account.lifetimeSavings.totalSavings != 0.0) {
                    account.lifetimeSavings.totalSavings.formatCurrency("USD")
                } else null
                HeaderAccountUIModel.HeaderAccountState.LoggedIn(balance)
            } else {
                HeaderAccountUIModel.HeaderAccountState.LoggedOutState
            }

            // The account header always comes first, whatever state the retailers are in.
            val headerCells = listOf(
                RetailersSectionUIModel.AccountHeader(
                    ScreenHeaderUIModel(
                        HeaderAccountUIModel(headerState),
                        ScreenTitle.RetailersTitle,
                        NavigationTab.Redeem
                    )
                )
            ) as List<RetailersSectionUIModel>

            // Tutorial cells sit right after the header, but only while the tutorial status is
            // true.
            val tutorialCells: List<RetailersSectionUIModel> = if (showTutorialTapped) {
                listOf(
                    RetailersSectionUIModel.Tutorial(
                        TutorialUIModel(
                            StringSource.Res(R.string.retailers_tutorialViewTitle_text),
                            ListItemContainerUIModel(
                                listOf(
                                    ListItemUIModel(
                                        StringSource.Res(R.string.retailers_tutorialViewDescription_text),
                                        Value.ResValue(android.R.color.white),
                                        null
                                    )
                                )
                            )
                        )
                    )
                )
            } else emptyList()

            // Success and Obsolete both show the retailer list. Loading and Error replace the
            // whole body with a separator and an info box, while the header and tutorial stay.
            val cells: List<RetailersSectionUIModel> = when (retailersState) {
                is ResourceState.Success -> {
                    // editedSectionId comes from the scan: the seed and every attach give "".
                    // Tapping "1" gives "1", tapping "1" again gives "", and tapping "2" while "1"
                    // is being edited switches to "2". deleteRetailersLoading is passed in as
                    // expandedSectionIds.
                    cellsForRetailers(retailersState.value, editedSectionId, deleteRetailersLoading, account?.zipCode)
                }
                is ResourceState.Obsolete -> {
                    cellsForRetailers(retailersState.value, editedSectionId, deleteRetailersLoading, account?.zipCode)
                }
                is ResourceState.Loading -> {
                    listOf(
                        RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        RetailersSectionUIModel.InfoBox(
                            InfoBoxUIModel(
                                title = StringSource.String("Loading"),
                                description = StringSource.String("Retrieving retailers")
                            )
                        )
                    )
                }
                is ResourceState.Error -> {
                    // Shows the presentable message with a Retry button that goes back through
                    // retryTapped. The same error also reaches errorMessages through the shared
                    // retailers stream.
                    val detail = InfoBoxUIModel(
                        description = retailersState.throwable.presentableErrorMessage(),
                        actionButtons = listOf(
                            InfoBoxUIModel.ActionButton(StringSource.String("Retry"), retailersView::retryTapped)
                        )
                    )
                    listOf(
                        RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XSMALL, "header"),
                        RetailersSectionUIModel.InfoBox(detail)
                    )
                }
            }

            // Final order: account header, optional tutorial, then the body for the current
            // retailers state.
            headerCells + tutorialCells + cells
        }.toFlowable(BackpressureStrategy.DROP)

        // Each tap posts FavoriteRetailer for the tapped retailer before linkChain runs.
        // flatMapCompletable lets several selections run at once.
        retailerTappedProperty
            .flatMapCompletable { (chainAlias, _) ->
                firstRetailer(chainAlias) { retailer -> postEvent(FlowEvent.FavoriteRetailer(retailer)) }
                // FavoriteRetailer is posted from firstRetailer's own subscription once the
                // retailer loads, independent of linkChain's progress. onErrorComplete stops one
                // failed link from ending this stream. The stream is subscribed here for the
                // presenter's lifetime and does not report link errors.
                interactor.linkChain(chainAlias).onErrorComplete()
            }
            .subscribe()

        // Error messages from loading and from deleting retailers
        errorMessages = Observable.merge(
            retailers.ofType(ResourceState.Error::class.java).map { it.throwable },
            deleteRetailers
                .map { it.second }
                .ofType(Resource.Error::class.java)
                .map { it.throwable }
        ).map { it.presentableErrorMessage() }.toFlowable(BackpressureStrategy.DROP)

        // Only reports why location cannot be used. System location being off takes precedence
        // over a permanent denial. In every other case nothing is sent here, and the permission
        // request itself starts inside locationPermissionChanged.
        requestLocationTappedProperty.subscribe { activity ->
            if (!locationChecker.isLocationEnabled()) {
                locationSystemLevelDisabledProperty.onNext(Unit)
            } else if (locationChecker.isAppLevelDisabled(activity)) {
                locationAppLevelDisabledProperty.onNext(Unit)
            }
        }

        // The FlowEvent is posted asynchronously, once firstRetailer finds the retailer. The id
        // itself goes to the view straight away.
        linkCardTapped = linkCardTappedProperty
            .doOnNext {
                firstRetailer(it) { retailer -> postEvent(FlowEvent.LinkRetailerTapped(retailer)) }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // Also fed by the unlisted-store info boxes, which pass that store's id.
        submitReceiptTapped = submitReceiptTappedProperty
            .doOnNext { retailerId ->
                firstRetailer(retailerId) { retailer -> postEvent(FlowEvent.SubmitReceiptTapped(retailer)) }
            }
            .toFlowable(BackpressureStrategy.DROP)

        settingsTapped = settingsTappedProperty.toFlowable(BackpressureStrategy.DROP)
        infoTapped = infoTappedProperty.toFlowable(BackpressureStrategy.DROP)
        accountTapped = accountTappedProperty.toFlowable(BackpressureStrategy.DROP)

        // Each search-bar tap posts RetailerSearchOpened while the event is passed on to the view.
        retailersSearch = retailersSearchProperty
            .doOnNext { postEvent(FlowEvent.RetailerSearchOpened) }
            .toFlowable(BackpressureStrategy.DROP)

        // Maps every tap to the HowItWorks browser config. The tutorial is hidden for each config
        // delivered downstream, after the DROP stage, so a dropped tap does not hide it.
        learnMoreTapped = learnMoreTappedProperty
            .map { BrowserConfig.HowItWorks as BrowserConfig }
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { hideTutorialTapped() }
    }

    // Waits for a pending or newly requested location permission while location is not usable yet
    private fun locationPermissionChanged(): Observable<Unit> = onAttachProperty
        .observeOn(Schedulers.io())
        .switchMap { activity ->
            if (!locationChecker.isLocationEnabled()) {
                // Location off, permission already granted, or a permanent denial: there is
                // nothing to wait for. never() keeps this branch silent until the next attach
                // replaces it.
                Observable.never<Unit>()
            } else if (locationChecker.hasPermission()) {
                Observable.never<Unit>()
            } else if (locationChecker.isAppLevelDisabled(activity)) {
                Observable.never<Unit>()
            } else {
                // If a request was already made, its state is followed, but only grants pass on.
                // Without an earlier request there is nothing pending.
                val permissionPending = if (permissionChecker.hasRequested("android.permission.ACCESS_FINE_LOCATION")) {
                    QLog.logDebug("Presenter") { "Pending location permission request found, waiting for result" }
                    permissionChecker.observeState("android.permission.ACCESS_FINE_LOCATION", activity)
                        .map { state -> state == PermissionState.PermissionGranted }
                        .filter { granted -> granted }
                } else {
                    Observable.empty<Boolean>()
                }
                // Results of new requests are not filtered: a grant or a denial both reload the
                // retailers (their location stream starts anew, now with the permission) and ask
                // for a location update, whose emissions trigger the rebuild.
                Observable.merge(
                    permissionPending,
                    requestLocationTappedProperty.flatMap {
                        // Each request-location tap asks for fine location through the activity
                        // that was tapped.
                        permissionChecker.requestPermission("android.permission.ACCESS_FINE_LOCATION", it).toObservable()
                    }
                )
                    .share()
                    .map { Unit }
                    .doOnNext(retryTappedProperty::onNext)
                    .flatMap { locationChecker.getLocationUpdates().toObservable().map { Unit } }
            }
        }
        .startWith(Observable.just(Unit))

    /**
     * Builds the retailer body for Success and Obsolete in a fixed order: search bar,
     * receipt-linked section, card-linked section, nearby section, all unlinked stores, then the
     * unlisted-store box. selectMode is the id of the section being edited, and expandedSectionIds
     * holds the ids being deleted. Both are used only for the two linked sections.
     */
    private fun cellsForRetailers(
        retailers: List<RetailerModel>,
        selectMode: String,
        expandedSectionIds: Set<String>,
        zipCode: String?
    ): List<RetailersSectionUIModel> {

        // Search
        val header = SearchBarUIModel(
            hint = StringSource.Res(R.string.retailers_searchHint_text),
            tabInfo = NavigationTab.Redeem,
            searchBarTapped = retailersView::searchTapped
        )
        // The search bar's tap callback goes back into searchTapped and so into retailersSearch.
        val searchCells = listOf(
            RetailersSectionUIModel.Spacer,
            RetailersSectionUIModel.Search(header),
            RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.MEDIUM, "header")
        )

        // Linked stores with receipts
        val linkedSectionId1 = "1"
        val linkedSectionTitle1 = StringSource.Res(R.string.retailers_myReceiptStoresTitle_text)
        val linkedSectionIcon1 = ImageSource.DrawableSource(R.drawable.ic_receipt)
        // Receipt-linked retailers, sorted by name. The header carries id "1", the value compared
        // with selectMode.
        val linkedStoresWithReceipt = retailers
            .filter { it.userLinkState is RetailerModel.UserLinkState.Receipt }
            .sortedBy { it.name }

        // This section is in editing mode only when selectMode is "1". A selectMode of "2" edits
        // the card section instead, and "" edits neither.
        val isLinkedListExpanded1 = selectMode == linkedSectionId1

        val cells1 = linkedStoresWithReceipt.map {
            it.toRetailerCellUiModel(isLinkedListExpanded1, it.id in expandedSectionIds)
        }

        // An empty receipt list drops the whole section, header and separator included. Otherwise
        // the first cell's isEditing decides whether the button reads Done or Edit.
        val cells2: List<RetailersSectionUIModel> = if (cells1.isEmpty()) emptyList() else {
            val isEditing = cells1.first().isEditing
            val text = if (isEditing) StringSource.Res(R.string.common_doneList_button)
            else StringSource.Res(R.string.common_editList_button)
            listOf(
                RetailersSectionUIModel.Header(
                    ListHeaderUIModel(
                        title = linkedSectionTitle1,
                        complementaryItem = ListHeaderUIModel.ComplementaryItem.Button(text),
                        icon = linkedSectionIcon1,
                        id = linkedSectionId1,
                        iconTint = Value.HexValue("#FFA000"),
                        subtitle = null
                    ),
                    cells1
                ),
                RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XLARGE, linkedSectionId1)
            )
        }

        // Linked stores with card
        val linkedSectionId2 = "2"
        val linkedSectionTitle2 = StringSource.Res(R.string.retailers_myLinkedStoresTitle_text)
        val linkedSectionIcon2 = ImageSource.DrawableSource(R.drawable.ic_loyalty_card)
        val linkedSectionDescription2 = StringSource.Res(R.string.retailers_myLinkedStoresSubtitle_text)
        // Card-linked retailers follow the same rules as the receipt section, using id "2" and
        // adding a subtitle.
        val linkedStoresWithCard = retailers
            .filter { it.userLinkState is RetailerModel.UserLinkState.LoyaltyCard }
            .sortedBy { it.name }

        val isLinkedListExpanded2 = selectMode == linkedSectionId2

        val cells3 = linkedStoresWithCard.map {
            it.toRetailerCellUiModel(isLinkedListExpanded2, it.id in expandedSectionIds)
        }

        val cells4: List<RetailersSectionUIModel> = if (cells3.isEmpty()) emptyList() else {
            val isEditing = cells3.first().isEditing
            val text = if (isEditing) StringSource.Res(R.string.common_doneList_button)
            else StringSource.Res(R.string.common_editList_button)
            listOf(
                RetailersSectionUIModel.Header(
                    ListHeaderUIModel(
                        title = linkedSectionTitle2,
                        complementaryItem = ListHeaderUIModel.ComplementaryItem.Button(text),
                        icon = linkedSectionIcon2,
                        id = linkedSectionId2,
                        iconTint = Value.HexValue("#FFA000"),
                        subtitle = linkedSectionDescription2
                    ),
                    cells3
                ),
                RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XLARGE, linkedSectionId2)
            )
        }

        // Only the first retailer flagged isUnlistedStore is used, both for the nearby empty-state
        // action and for the closing info box. It is kept out of the all-stores list.
        val unlistedRetailer = retailers.firstOrNull { it.isUnlistedStore }

        // Nearby stores
        val cells5 = createNearbyStoresSection(retailers, zipCode, unlistedRetailer)

        // All other stores
        val allStoresList = retailers
            .filter { it.userLinkState is RetailerModel.UserLinkState.Unlinked && !it.isUnlistedStore }
            .map { it.toRetailerCellUiModel(false, false) }
            .sortedBy { it.name }

        // The all-stores header is always present, even with no unlinked retailers. Its cells are
        // sorted by the mapped cell's name.
        val cells7 = listOf(
            RetailersSectionUIModel.Header(
                ListHeaderUIModel(
                    title = StringSource.Res(R.string.retailers_allStoresTitle_text),
                    complementaryItem = ListHeaderUIModel.ComplementaryItem.Empty
                ),
                allStoresList
            )
        )

        // Unlisted store
        val cells8 = unlistedRetailer?.let { unlistedStore ->
            listOf(
                RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XLARGE, "all_stores"),
                RetailersSectionUIModel.InfoBox(
                    InfoBoxUIModel(
                        title = StringSource.Res(R.string.unlistedRetailer_title_label),
                        description = StringSource.Res(R.string.unlistedRetailer_description_label),
                        actionButtons = listOf(
                            InfoBoxUIModel.ActionButton(
                                StringSource.Res(R.string.unlistedRetailer_uploadReceipt_button)
                            ) {
                                submitReceiptTapped(unlistedStore.id)
                            }
                        ),
                        style = InfoBoxUIModel.InfoBoxStyle.AccentStyle(NavigationTab.Redeem.accentColor)
                    )
                )
            )
        } ?: emptyList()

        // Sections with nothing to show are empty lists, so flatten simply skips them.
        return listOf(
            searchCells,
            cells2,
            cells4,
            cells5,
            cells7,
            cells8
        ).flatten()
    }

    /**
     * Produces the nearby block in one of three forms. Without location or zip code, it shows only
     * a request button. With a zip code, it lists stores under a zip title and adds a
     * use-current-location button. With location, it lists stores under a location title. Every
     * form ends with the same separator.
     */
    private fun createNearbyStoresSection(
        retailers: List<RetailerModel>,
        zipCode: String?,
        unlistedStore: RetailerModel?
    ): List<RetailersSectionUIModel> {
        val section = ArrayList<RetailersSectionUIModel>()
        // Device location counts only when it is both enabled and permitted. Otherwise a non-empty
        // zip code stands in. For example, location off with zip "12345" lists stores under the
        // zip title, while location off with a null or "" zip shows only the request button.
        val hasLocation = locationChecker.isLocationEnabled() && locationChecker.hasPermission()
        // Without location the user's zip code is used, if there is one
        val useZipCode = !hasLocation && !zipCode.isNullOrEmpty()

        // Neither a location nor a zip code: the request button is the only content before the
        // closing separator.
        if (!hasLocation && !useZipCode) {
            section.add(
                RetailersSectionUIModel.RequestLocationButton(
                    StringSource.Res(R.string.retailersScreen_showNearbyStores_button_text),
                    RequestLocationButtonUIModel.Size.MEDIUM
                )
            )
        } else {
            // Nearby stores are taken from each retailer's isNearby flag. The header is added even
            // when this list is empty.
            val nearbyStores = retailers
                .filter { it.isNearby }
                .map { it.toRetailerCellUiModel(false, false) }
                .sortedBy { it.name }

            val nearbySectionTitle = if (useZipCode) {
                // useZipCode is true only for a non-empty zipCode, so the !! cannot hit null here
                // or in the messages below.
                StringSource.Res(R.string.retailers_nearbyStoresUsingZipCodeTitle_text, arrayOf(zipCode!!))
            } else {
                StringSource.Res(R.string.retailers_nearbyStoresUsingLocationTitle_text, arrayOf<Any?>())
            }

            section.add(
                RetailersSectionUIModel.Header(
                    ListHeaderUIModel(
                        title = nearbySectionTitle,
                        complementaryItem = ListHeaderUIModel.ComplementaryItem.Empty,
                        icon = ImageSource.DrawableSource(R.drawable.ic_location),
                        iconTint = Value.ResValue(R.color.colorFFA000)
                    ),
                    nearbyStores
                )
            )

            // With no nearby stores, the message depends on two things: whether a zip code is
            // used, and whether an unlisted store exists. Only the unlisted-store variants offer
            // an upload-receipt action, and it goes through submitReceiptTapped.
            if (nearbyStores.isEmpty()) {
                val message: StringSource.Res
                val action: InfoBoxUIModel.ActionButton?
                if (unlistedStore != null) {
                    message = if (useZipCode) {
                        StringSource.Res(R.string.retailers_nearbyStoresNoStoresFoundZip_text, arrayOf(zipCode!!))
                    } else {
                        StringSource.Res(R.string.retailers_nearbyStoresNoStoresFound_text)
                    }
                    action = InfoBoxUIModel.ActionButton(
                        StringSource.Res(R.string.unlistedRetailer_uploadReceipt_button)
                    ) {
                        submitReceiptTapped(unlistedStore.id)
                    }
                } else {
                    message = if (useZipCode) {
                        StringSource.Res(R.string.retailers_nearbyStoresNoStoresFoundNoUnlistedZip_text, arrayOf(zipCode!!))
                    } else {
                        StringSource.Res(R.string.retailers_nearbyStoresNoStoresFoundNoUnlisted_text)
                    }
                    action = null
                }
                section.add(
                    RetailersSectionUIModel.InfoBox(
                        InfoBoxUIModel(
                            description = message,
                            actionButtons = action?.let { listOf(it) } ?: emptyList(),
                            style = InfoBoxUIModel.InfoBoxStyle.AccentStyle(NavigationTab.Redeem.accentColor)
                        )
                    )
                )
            }

            // When a zip code is used, the user is offered their current location. The button gets
            // Size.NONE when no stores were found and MEDIUM otherwise.
            if (useZipCode) {
                val size = if (nearbyStores.isEmpty()) RequestLocationButtonUIModel.Size.NONE
                else RequestLocationButtonUIModel.Size.MEDIUM
                section.add(
                    RetailersSectionUIModel.RequestLocationButton(
                        StringSource.Res(R.string.retailersScreen_useCurrentLocation_button_text),
                        size
                    )
                )
            }
        }

        section.add(RetailersSectionUIModel.Separator(ListSeparatorUIModel.Size.XLARGE, "nearby_stores"))
        return section
    }

    /**
     * These view callbacks only push into the matching subject; the handling lives in the chains
     * built in init.
     */
    override fun retryTapped() {
        retryTappedProperty.onNext(Unit)
    }

    override fun accountTapped() {
        accountTappedProperty.accept(Unit)
    }

    override fun hideTutorialTapped() {
        hideTutorialTappedProperty.onNext(Unit)
    }

    override fun settingsTapped() {
        settingsTappedProperty.accept(Unit)
    }

    override fun searchTapped() {
        retailersSearchProperty.accept(Unit)
    }

    override fun requestLocationTapped(activity: Activity) {
        requestLocationTappedProperty.onNext(activity)
    }

    override fun linkCardTapped(retailerId: String) {
        linkCardTappedProperty.accept(retailerId)
    }

    override fun submitReceiptTapped(retailerId: String) {
        submitReceiptTappedProperty.accept(retailerId)
    }

    override fun editTapped(sectionId: String) {
        editTappedProperty.onNext(sectionId)
    }

    override fun infoTapped() {
        infoTappedProperty.accept(Unit)
    }

    override fun learnMoreTapped() {
        learnMoreTappedProperty.accept(Unit)
    }

    override fun toggleTutorialTapped() {
        toggleTutorialTappedProperty.onNext(Unit)
    }

    /**
     * refresh() runs before the attach event. The event then starts the reload, the editing reset
     * and the location-permission chain for this activity.
     */
    override fun attach(activity: Activity) {
        refresh()
        onAttachProperty.onNext(activity)
    }

    override fun deleteRetailerTapped(retailerId: String) {
        deleteRetailerTappedProperty.onNext(retailerId)
    }

    /**
     * The position is carried along but dropped by the handler in init.
     */
    override fun retailerTapped(chainAlias: String, position: Int) {
        retailerTappedProperty.onNext(Pair(chainAlias, position))
    }

    /**
     * Posted straight to the dashboard, without going through any stream.
     */
    override fun submissionCompleted(chainAlias: String, offerCount: Int) {
        postEvent(FlowEvent.SubmitReceiptCompleted(chainAlias, offerCount))
    }

    /** Location is blocked for this app: its permission was denied for good. */
    private fun LocationProviderContract.isAppLevelDisabled(activity: Activity) =
        permissionState.checkState("android.permission.ACCESS_FINE_LOCATION", activity) == PermissionState.Denied.Permanent

    /** Hands the retailer with [retailerId], once loaded, to [onRetailer] on the main thread. */
    private fun firstRetailer(retailerId: String, onRetailer: (RetailerModel) -> Unit) {
        // Loading and Error states are skipped, and the subscription ends after the first Success.
        // If none arrives, onRetailer is never called. The callback runs on the main thread
        // whatever thread called this, for example the io scheduler during deletes.
        interactor.getRetailer(retailerId)
            .ofType(ResourceState.Success::class.java)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onRetailer(it.value as RetailerModel) }
    }
}
