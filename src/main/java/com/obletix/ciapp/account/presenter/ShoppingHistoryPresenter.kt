/*
 * Presenter for the shopping history screen, which turns repository data and view callbacks into
 * Flowables for the view to render. Each attach or retry starts a load on the io scheduler, and
 * its resource state is shared by three consumers: the item list, the banner error messages and
 * the deep-link lookup. The item list shows a loading or error box, or the transactions sorted and
 * split into inquired rows and all other rows. Taps arrive through relays and leave as streams,
 * and a shopping-trip deep link waits for the first successful load before it emits its id.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.ShoppingDateComparator
import app.account.presenter.contracts.TransactionBundle
import app.account.presenter.contracts.TransactionFinder
import app.account.presenter.contracts.TransactionIdMapper
import app.account.presenter.contracts.TransactionView
import app.account.presenter.contracts.TransactionViewModelsExt
import app.account.profile.DetailItem
import app.account.profile.ShoppingHistoryMoreInfoUIModel
import app.account.repository.AccountRepository2
import app.resource.state.bannerErrors
import app.resource.state.inlineState
import app.resource.state.toResourceState
import app.ui.text.Value
import app.ui.text.format
import app.dashboard.events.AppNavigator
import app.deeplink.model.Destination
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.inappbrowser.ContactParamsBuilder
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter
import app.resource.PairFirstMapper
import app.resource.SuccessFilter
import app.resource.state.ResourceState
import app.rx.bridge.Relay
import app.ui.atoms.InfoBoxUIModel
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionUIModel
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.formatCurrency
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The unchecked-cast suppression covers the casts of Success and Obsolete values to
 * List<ShoppingTransactionModel> in the item mapping.
 */
@Suppress("UNCHECKED_CAST")
class ShoppingHistoryPresenter :
    DeepLinkablePresenter(),
    TransactionBundle,
    TransactionView,
    TransactionViewModelsExt {

    /**
     * Resolved on first use, which is the first history load or the first customer care tap.
     */
    private val accountRepository: AccountRepository2 by lazyInject()
    private var navigationState = AppNavigator.Default

    /**
     * Each relay turns one view callback into a stream that a getter exposes.
     */
    private val closeRelay = Relay<Unit>()
    private val customerCareRelay = Relay<Unit>()
    private val transactionTappedRelay = Relay<String>()
    /**
     * Each emission here joins the attach trigger and starts a new history load, which is how
     * retryTapped reloads.
     */
    private val cancelSubject = PublishSubject.create<Unit>()

    /**
     * The presenter serves as its own view and view model, so the method references passed into UI
     * models call back into this class.
     */
    override val transactionView: TransactionView = this
    override val transactionViewModels: TransactionViewModelsExt = this

    /**
     * A constant toolbar model that emits once and completes.
     */
    private val currencyStream: Flowable<ToolbarUIModel> =
        Flowable.just(
            ToolbarUIModel(
                title = StringSource.Res(R.string.shoppingHistoryScreen_screenTitle_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history)
            )
        )
    /**
     * The more-info box emits once, and its two buttons route to customerCareTapped and faqTapped.
     */
    private val transactionStream: Flowable<ShoppingHistoryMoreInfoUIModel> =
        Flowable.just(
            ShoppingHistoryMoreInfoUIModel(
                button = StringSource.Res(R.string.shoppingHistoryScreen_moreInfo_button),
                description = StringSource.Res(R.string.shoppingHistoryScreen_moreInfoDescription_text),
                actions = listOf(
                    InfoBoxUIModel.ActionButton(
                        title = StringSource.Res(R.string.shoppingHistoryScreen_contactCustomerCare_button),
                        buttonTapped = transactionView::customerCareTapped
                    ),
                    InfoBoxUIModel.ActionButton(
                        title = StringSource.Res(R.string.shoppingHistoryScreen_seeFAQ_button),
                        buttonTapped = transactionView::faqTapped
                    )
                )
            )
        )

    /**
     * Each attach and each retry starts a fresh history load. switchMap drops a load still in
     * flight when a newer trigger arrives, and replay(1).refCount() lets the list, the error
     * messages and the deep links all use one upstream subscription and hands the latest state to
     * late subscribers.
     */
    private val transactions =
        onAttachedProperty.mergeWith(cancelSubject)
            .observeOn(Schedulers.io())
            .switchMap { accountRepository.getShoppingTransactionsStream() }
            .toResourceState()
            .replay(1)
            .refCount()

    /**
     * Maps each inline resource state to the rows to display; LATEST keeps only the newest list
     * when the view lags.
     */
    private val itemsStream: Flowable<List<DetailItem>> =
        transactions
            .inlineState()
            .map {
                // Loading shows a placeholder box, and Error shows the message with a Retry button
                // wired to retryTapped. Success and Obsolete both render rows from the list they
                // carry.
                when (it) {
                    is ResourceState.Loading<*> -> listOf(
                        DetailItem.InfoBox(
                            InfoBoxUIModel(
                                title = StringSource.String("Loading"),
                                description = StringSource.String("Retrieving data")
                            )
                        )
                    )

                    is ResourceState.Error<*> -> listOf(
                        DetailItem.InfoBox(
                            InfoBoxUIModel(
                                description = it.throwable.presentableErrorMessage(),
                                actionButtons = listOf(
                                    InfoBoxUIModel.ActionButton(
                                        title = StringSource.String("Retry"),
                                        buttonTapped = transactionView::retryTapped
                                    )
                                )
                            )
                        )
                    )

                    is ResourceState.Success<*> -> (it.value as List<ShoppingTransactionModel>).getTransactionCells()
                    is ResourceState.Obsolete<*> -> (it.value as List<ShoppingTransactionModel>).getTransactionCells()
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)

    // Transaction ids requested through deep links, emitted once the transaction is loaded
    private val deepLinkToTransactionDetail: Observable<String> =
        deepLinkProperty
            .flatMap { deepLink ->
                val query = deepLink.query
                // Only shopping trip queries go on. Any other deep link emits nothing. Each id
                // then waits for the first successful load and is looked up in it.
                if (query is Destination.ShoppingTrip) Observable.just(query.id)
                else Observable.empty<String>()
            }
            .flatMap { id ->
                transactions
                    .map(PairFirstMapper)
                    .flatMap(SuccessFilter)
                    .take(1)
                    .flatMap(TransactionFinder(id))
                    .map(TransactionIdMapper(id))
            }

    /**
     * Errors shown as banners rather than inline; DROP discards messages the subscriber has not
     * requested.
     */
    private val messageStream: Flowable<StringSource> =
        transactions.bannerErrors()
            .map { it.presentableErrorMessage() }
            .toFlowable(BackpressureStrategy.DROP)

    /**
     * take(1) reads only the current user for each tap, so a later account update cannot open the
     * browser again.
     */
    private val customerCareStream: Flowable<BrowserConfig> =
        customerCareRelay.flatMap {
            accountRepository.getUserAccountStream().take(1)
        }.map { optionalUser ->
            val builder = ContactParamsBuilder()
            // The first message, the user and an empty transaction_type go into the contact
            // parameters passed to BrowserConfig.ContactUs.
            builder.withFirstMessage("Redemption history")
            builder.withUser(optionalUser)
            builder.params["transaction_type"] = ""
            BrowserConfig.ContactUs(builder.params) as BrowserConfig
        }.toFlowable(BackpressureStrategy.DROP)

    /**
     * Emits on both close requests and FAQ taps, since faqTapped feeds this relay.
     */
    private val closeStream: Flowable<Unit> =
        closeRelay.toFlowable(BackpressureStrategy.DROP)

    /**
     * Despite the name, this stream carries transaction ids, from row taps and from resolved deep
     * links.
     */
    private val titleStream: Flowable<String> =
        transactionTappedRelay
            .mergeWith(deepLinkToTransactionDetail)
            .toFlowable(BackpressureStrategy.DROP)

    /**
     * Builds the rows for a loaded list. For example, three transactions with one inquired give:
     * separator, red needs-attention header, the inquired row, separator, other-redemptions
     * header, then the two remaining rows. If none are inquired, only the plain rows appear, with
     * no headers.
     */
    private fun List<ShoppingTransactionModel>.getTransactionCells(): List<DetailItem> {
        val items = sortedWith(ShoppingDateComparator())
            .map { transaction ->
                val type = when (transaction.transactionType) {
                    is ShoppingTransactionModel.TransactionType.Receipt -> RedemptionUIModel.TransactionType.ReceiptType
                    is ShoppingTransactionModel.TransactionType.LoyaltyCard -> RedemptionUIModel.TransactionType.LoyaltyCardType
                }
                // Inquired takes priority over processing, so an inquired transaction that is also
                // processing still shows as Inquired.
                val state = when {
                    transaction.isInquired -> RedemptionUIModel.State.Inquired(
                        credited = if (transaction.showCredit) {
                            // The credited amount shows only when showCredit is set; otherwise
                            // Inquired carries null.
                            transaction.totalRewardValue.formatCurrency("USD")
                        } else {
                            null
                        }
                    )
                    transaction.isProcessing -> RedemptionUIModel.State.Processing

                    else -> RedemptionUIModel.State.Finished(transaction.totalRewardValue.formatCurrency("USD"))
                }
                // The trip date is formatted with the pattern "MMMM dd", and a tap sends the row
                // id to transactionTapped.
                RedemptionUIModel(
                    id = transaction.id,
                    submissionDate = StringSource.String(format(transaction.tripDate, "MMMM dd")),
                    retailer = StringSource.String(transaction.retailerDisplayName),
                    transactionType = type,
                    state = state,
                    itemTapped = transactionView::transactionTapped
                )
            }

        // An empty list gives a single info box with the empty message in place of any headers.
        if (items.isEmpty()) return listOf(
            DetailItem.InfoBox(
                InfoBoxUIModel(
                    title = StringSource.Res(R.string.shoppingHistoryScreen_emptyMessage_text)
                )
            )
        )

        // Both filters keep the date order from the sort, so each group stays sorted.
        val needsAttention = items.filter { it.state is RedemptionUIModel.State.Inquired }
        val others = items.filter { it.state !is RedemptionUIModel.State.Inquired }

        // The needs-attention block is null when no row is inquired, so listOfNotNull drops it.
        val needsAttentionItems = if (needsAttention.isNotEmpty()) listOf(
            DetailItem.ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
            DetailItem.ListHeader(
                ProfileListHeaderUIModel(
                    title = StringSource.Res(R.string.shoppingHistoryScreen_needsAttentionHeader_text),
                    color = Value.ResValue(R.color.colorDB0000)
                )
            )
        ) + needsAttention.map { DetailItem.Redemption(it) }
        else null

        // The second header appears only when both groups have rows; with no inquired rows the
        // others stand alone without a header.
        val otherRedemptionsHeader = if (needsAttention.isNotEmpty() && others.isNotEmpty())
            listOf(
                DetailItem.ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
                DetailItem.ListHeader(
                    ProfileListHeaderUIModel(title = StringSource.Res(R.string.shoppingHistoryScreen_otherRedemptionsHeader_text))
                )
            )
        else null

        // listOfNotNull removes the missing blocks and flatten joins the rest in display order.
        return listOfNotNull(
            needsAttentionItems,
            otherRedemptionsHeader,
            others.map { DetailItem.Redemption(it) },
        ).flatten()
    }

    override fun getItemsStream(): Flowable<List<DetailItem>> = itemsStream
    override fun getTransactionStream(): Flowable<ShoppingHistoryMoreInfoUIModel> = transactionStream

    override fun getCurrencyStream(): Flowable<ToolbarUIModel> =
        currencyStream

    override fun getTitleStream(): Flowable<String> =
        titleStream

    /**
     * Pushes into cancelSubject, which switchMap turns into a fresh load that drops any load still
     * running.
     */
    override fun retryTapped() {
        cancelSubject.onNext(Unit)
    }

    /**
     * Row taps feed the title stream as ids.
     */
    override fun transactionTapped(id: String) {
        transactionTappedRelay.accept(id)
    }

    override fun getMessageStream(): Flowable<StringSource> =
        messageStream

    override fun getCloseStream(): Flowable<Unit> =
        closeStream

    override fun getUserAccountStream(): Flowable<BrowserConfig> =
        customerCareStream

    override val navigator: AppNavigator get() = navigationState

    /**
     * Attachment is delegated to the base presenter's refresh.
     */
    override fun onViewAttached() = refresh()

    /**
     * Each tap starts one user lookup in customerCareStream.
     */
    override fun customerCareTapped() {
        customerCareRelay.accept(Unit)
    }

    /**
     * FAQ taps are sent to the close relay, so they surface on the close stream.
     */
    override fun faqTapped() {
        closeRelay.accept(Unit)
    }
}
