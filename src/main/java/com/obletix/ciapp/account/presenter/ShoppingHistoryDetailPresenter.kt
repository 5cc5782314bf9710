/*
 * Builds the detail screen for one shopping transaction: a single fetched, replayed transaction
 * feeds the toolbar, the sectioned list and the context for two user actions. The list sorts the
 * transaction's rewards by status into needs-attention, processing, declined and approved
 * sections, placed between a retailer header and a contact footer. The presenter serves as its own
 * inputs, so taps and dialog results go into relays and a subject. They come out as a dialog
 * model, a resubmission request or a contact-page config. Resubmission runs tap, then dialog, then
 * dialog result, and it goes through only after a user account and a transaction have both been
 * emitted.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.DialogBundle
import app.account.presenter.contracts.DialogView
import app.account.presenter.contracts.DialogViewModels
import app.account.profile.ListItem
import app.account.profile.ListItem.ListButton
import app.account.profile.ListItem.ListHeader
import app.account.profile.ListItem.ListSeparator
import app.account.profile.ListItem.LoyaltyCardHeader
import app.account.profile.ListItem.RedemptionOffer
import app.account.profile.ListItem.RedemptionReceipt
import app.account.profile.ListItem.TitleHeader
import app.account.repository.AccountRepository2
import app.resource.state.Optional
import app.inappbrowser.BrowserConfig
import app.inappbrowser.ContactParamsBuilder
import app.ui.text.dp
import app.dashboard.events.AppNavigator
import app.dashboard.events.ShoppingHistoryKind
import app.ui.text.format
import app.resource.state.ResourceState
import app.imageloader.ImageSource
import app.imageloader.ImageTransformation
import app.rx.bridge.Relay
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionOfferUIModel
import app.ui.text.Value
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.data
import com.obletix.ciapp.common.formatCurrency
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import kotlin.Triple
import org.koin.core.context.KoinContextHandler
import io.reactivex.rxjava3.kotlin.withLatestFrom
import unnamed.OfferComparator

/**
 * transactionId selects which transaction is fetched on each attach, and the presenter exposes
 * itself as both its inputs and its outputs.
 */
class ShoppingHistoryDetailPresenter(private val transactionId: String) : BasePresenter(),
    DialogBundle, DialogView, DialogViewModels {

    /**
     * The value is resolved from Koin on first access, with no synchronization. The initializer of
     * resubmissionStream calls getUserAccountStream while the presenter is being constructed, so
     * this resolves during construction and a Koin context must already exist by then.
     */
    val accountService: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<AccountRepository2>()
    }

    override val navigator: AppNavigator = AppNavigator.ShoppingHistory

    private val textSubject = Relay<String>()
    private val resubmitTapSubject = Relay<Unit>()
    private val contactTapSubject = Relay<Unit>()
    /**
     * A PublishSubject keeps no past values, so a dialog result sent before resubmitRequest is
     * subscribed is lost.
     */
    private val dialogResultSubject = PublishSubject.create<DialogController.Result>()

    // Single transaction source shared by every output stream.
    private val transaction = onAttachedProperty.observeOn(Schedulers.io()).switchMap {
        // The transaction is fetched again on each attach, on the io scheduler.
        accountService.getShoppingTransaction(transactionId)
    }.replay(1).refCount()

    /**
     * Each transaction emission becomes one toolbar model. LATEST keeps only the newest model when
     * the view is not requesting.
     */
    private val header = transaction.data().map(HeaderMapper).toFlowable(BackpressureStrategy.LATEST)

    override fun toolbarModel(): Flowable<ToolbarUIModel> = header

    /**
     * The whole list is rebuilt from scratch for every transaction emission, so it always reflects
     * the latest fetch.
     */
    private val transactionsStream: Flowable<List<ListItem>> = transaction.data().map {
        // The title header uses the long date pattern, while the toolbar uses the abbreviated "MMM
        // d, yyyy".
        val transactionInfo = TitleHeader(
            ImageSource.UrlSource(it.retailerLogoImageUrl),
            StringSource.String(it.retailerDisplayName),
            StringSource.String(format(it.tripDate, "MMMM d, yyyy"))
        )
        val infoList = when (val type = it.transactionType) {
            is ShoppingTransactionModel.TransactionType.Receipt -> {
                // One ReceiptDetailScreen event is posted every time the list is rebuilt,
                // whatever the number of receipts.
                setState(AppNavigator.ShoppingHistoryDetail(ShoppingHistoryKind.Receipt))
                // State precedence is processing, then inquired, then position. With three
                // receipts on a transaction that is neither processing nor inquired, the first is
                // PROCESSED and the other two are HIDDEN. If the transaction is processing, all
                // three are PROCESSING.
                type.receipts.mapIndexed { index, receipt ->
                    val state = when {
                        it.isProcessing -> RedemptionReceiptUIModel.State.PROCESSING
                        it.isInquired -> RedemptionReceiptUIModel.State.INQUIRED
                        index == 0 -> RedemptionReceiptUIModel.State.PROCESSED
                        else -> RedemptionReceiptUIModel.State.HIDDEN
                    }
                    // Only the first image URL is shown, with 4dp rounded corners. A receipt with
                    // no URLs falls back to the tinted receipt drawable.
                    RedemptionReceipt(
                        RedemptionReceiptUIModel(
                            image = receipt.imageUrls.firstOrNull()?.let { url ->
                                ImageSource.UrlSource(
                                    url,
                                    transformation = ImageTransformation.RoundedRectangleTransformation(4.dp)
                                )
                            } ?: ImageSource.DrawableSource(R.drawable.ic_receipt, R.color.color787573),
                            state = state,
                            submissionDate = StringSource.Res(
                                R.string.shoppingHistoryDetailScreen_receiptSubmitted_text, arrayOf(
                                    format(receipt.uploadDate, "MMM d, yyyy h:mm a")
                                )
                            ),
                            buttonTapped = null
                        )
                    )
                }
            }
            is ShoppingTransactionModel.TransactionType.LoyaltyCard -> {
                // The loyalty branch also posts its state on every rebuild and contributes exactly
                // one header item.
                setState(AppNavigator.ShoppingHistoryDetail(ShoppingHistoryKind.LoyaltyTrip))
                listOf(
                    LoyaltyCardHeader(
                        ImageSource.DrawableSource(R.drawable.ic_loyalty_card),
                        StringSource.Res(R.string.shoppingHistoryDetailScreen_loyaltyTypeTitle_text)
                    )
                )
            }
        }

        val needsAttention = ListHeader(
            ProfileListHeaderUIModel(
                StringSource.Res(R.string.shoppingHistoryDetailScreen_needsAttentionHeader_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_redemption_inquired),
                color = Value.ResValue(R.color.colorDB0000)
            )
        )
        // Each status group follows the same pattern: filter by status, sort, and, if the result
        // is non-empty, prefix a medium separator and the section header. Two inquired rewards
        // yield four items (separator, header, two offers), while zero yield nothing, so the
        // section header never appears alone.
        val needsAttentionInfoList = it.rewards.filter { reward ->
            reward.rewardStatus is ShoppingTransactionModel.RewardStatus.Inquired
        }.sortedWith(
            OfferComparator(0)
        ).takeIf { items -> items.isNotEmpty() }?.let { inquiredOffers ->
            listOf(
                ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
                needsAttention
            ) + inquiredOffers.map { reward ->
                RedemptionOffer(reward.rewardModel())
            }
        } ?: emptyList()
        // The resubmit button appears only when the needs-attention section has items, and it is
        // placed right after that section.
        val resubmit = needsAttentionInfoList.takeIf { items -> items.isNotEmpty() }?.let {
            ListButton(
                ListButtonUIModel(
                    icon = ImageSource.DrawableSource(
                        R.drawable.ic_capture_receipt,
                        R.color.color787573
                    ),
                    title = StringSource.Res(
                        R.string.shoppingHistoryDetailScreen_resubmitReceiptButton
                    ),
                    style = ListButtonUIModel.Style.GROUPED,
                    buttonTapped = cellActions::resubmitReceiptTapped
                )
            )
        }


        val processing = ListHeader(
            ProfileListHeaderUIModel(
                StringSource.Res(R.string.shoppingHistoryDetailScreen_processingHeader_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_redemption_processing)
            )
        )
        // The processing, declined and approved groups repeat the inquired pattern, each with its
        // own comparator argument and header.
        val processingInfoList = it.rewards.filter { reward ->
            reward.rewardStatus is ShoppingTransactionModel.RewardStatus.Processing
        }.sortedWith(
            OfferComparator(1)
        ).takeIf { items -> items.isNotEmpty() }?.let { processingOffers ->
            listOf(
                ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
                processing

            ) + processingOffers.map { reward ->
                RedemptionOffer(reward.rewardModel())
            }
        } ?: emptyList()

        val declined = ListHeader(
            ProfileListHeaderUIModel(
                StringSource.Res(R.string.shoppingHistoryDetailScreen_declinedHeader_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_redemption_declined)
            )
        )
        val declinedInfoList = it.rewards.filter { reward ->
            reward.rewardStatus is ShoppingTransactionModel.RewardStatus.Declined
        }.sortedWith(
            OfferComparator(2)
        ).takeIf { items -> items.isNotEmpty() }?.let { declinedOffers ->
            listOf(
                ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
                declined

            ) + declinedOffers.map { reward ->
                RedemptionOffer(reward.rewardModel())
            }
        } ?: emptyList()

        val approved = ListHeader(
            ProfileListHeaderUIModel(
                StringSource.Res(R.string.shoppingHistoryDetailScreen_approvedHeader_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_redemption_approved)
            )
        )
        val approvedInfoList = it.rewards.filter { reward ->
            reward.rewardStatus is ShoppingTransactionModel.RewardStatus.Accepted
        }.sortedWith(
            OfferComparator(3)
        ).takeIf { items -> items.isNotEmpty() }?.let { approvedOffers ->
            listOf(
                ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
                approved

            ) + approvedOffers.map { reward ->
                RedemptionOffer(reward.rewardModel())
            }
        } ?: emptyList()

        // The total row appears only under a non-empty approved section. Its amount comes from the
        // transaction's totalRewardValue formatted as USD, not from summing the listed rewards.
        val totalCredited = approvedInfoList.takeIf { items -> items.isNotEmpty() }?.let { _ ->
            ListItem.TotalCredited(
                title = StringSource.Res(R.string.shoppingHistoryDetailScreen_totalCredited_text),
                amount = StringSource.String(it.totalRewardValue.formatCurrency("USD"))

            )
        }

        // The button's tap goes through cellActions. That property is declared further down, but
        // this map lambda only runs on emission, after construction has assigned it.
        val contactUs = ListButton(
            ListButtonUIModel(
                title = StringSource.Res(R.string.shoppingHistoryDetailScreen_contactCustomerCare_button),
                titleHeader = StringSource.Res(R.string.shoppingHistoryDetailScreen_contactCustomerCareHeader_text),
                style = ListButtonUIModel.Style.PLAIN,
                buttonTapped = cellActions::contactCustomerCareTapped
            )
        )
        // Sections are joined in a fixed order. A loyalty trip with one approved reward gives nine
        // items: title, loyalty header, separator, approved header, offer, total, medium
        // separator, contact button, large separator.
        listOf(
            ListSeparator(ListSeparatorUIModel.Size.MEDIUM),
            contactUs,
            ListSeparator(ListSeparatorUIModel.Size.LARGE)
        ).let { footerInfoList ->
            listOf(transactionInfo) +
                    infoList +
                    needsAttentionInfoList +
                    (resubmit?.let(::listOf) ?: emptyList()) +
                    processingInfoList +
                    declinedInfoList +
                    approvedInfoList +
                    (totalCredited?.let(::listOf) ?: emptyList()) +
                    footerInfoList
        }
    }.toFlowable(BackpressureStrategy.LATEST)

    override fun sections(): Flowable<List<ListItem>> = transactionsStream
    /**
     * The presenter serves as its own outputs through this alias.
     */
    private val analyticsEvents: DialogViewModels = this
    override val outputs: DialogViewModels
        get() = analyticsEvents

    /**
     * Each resubmit tap emits a fresh dialog offering camera and gallery. The Custom tags set here
     * are the keys that resubmitRequest matches against. DROP discards dialogs the view is not
     * ready to take.
     */
    private val dialogStream: Flowable<DialogUIModel> = resubmitTapSubject.map {
        DialogUIModel(
            description = StringSource.Res(R.string.shoppingHistoryDetailScreen_resubmissionDialogDescription_text),
            actions = listOf(
                DialogUIModel.Action(
                    StringSource.Res(R.string.shoppingHistoryDetailScreen_resubmissionDialogCamera_button),
                    DialogController.Result.Custom("button.camera")
                ),
                DialogUIModel.Action(
                    StringSource.Res(R.string.shoppingHistoryDetailScreen_resubmissionDialogGallery_button),
                    DialogController.Result.Custom("button.gallery")
                )
            )
        )
    }.toFlowable(BackpressureStrategy.DROP)

    override fun dialogModel(): Flowable<DialogUIModel> = dialogStream

    private val messageStream: Flowable<String> = textSubject.toFlowable(BackpressureStrategy.DROP)

    override fun offerId(): Flowable<String> = messageStream

    private val cellActions: DialogView = this
    override val inputs: DialogView
        get() = cellActions

    /**
     * Dialog results are matched by equality against Custom values built from the same two
     * strings. Any other result, such as a dismissal, maps to null.
     */
    private val resubmitRequest = dialogResultSubject.flatMap {
        val mode = when (it) {
            DialogController.Result.Custom("button.camera") -> {
                VelnemexSDKHelperContract.ResubmissionMode.CAMERA
            }
            DialogController.Result.Custom("button.gallery") -> {
                VelnemexSDKHelperContract.ResubmissionMode.GALLERY
            }
            else -> {
                null
            }
        }
        // The flatMap with just or empty works as a filter and a map together, so only camera and
        // gallery results go on to resubmission.
        if (mode != null) Observable.just(mode) else Observable.empty<VelnemexSDKHelperContract.ResubmissionMode>()
    }
    /**
     * The output carries the receipt submission id, the user's Velnemex token and the chosen mode,
     * in that order.
     */
    private val resubmissionStream: Flowable<Triple<Int?, String?, VelnemexSDKHelperContract.ResubmissionMode>> =
        resubmitRequest.withLatestFrom(accountService.getUserAccountStream(), transaction.data()) { mode, account, transaction -> Triple(mode, account, transaction) }
            .map(ShoppingHistoryDetailPresenter.ResubmitRequestMapper)
            .toFlowable(BackpressureStrategy.DROP)

    override fun gotoResubmission() = resubmissionStream

    /**
     * Each contact tap takes a single current account value, then pairs it with the latest
     * transaction. A tap before any transaction has arrived produces nothing.
     */
    private val contactCustomerCareStream: Flowable<BrowserConfig> =
        contactTapSubject.flatMap { accountService.getUserAccountStream().take(1L) }
            .withLatestFrom(transaction.data()) { account, transaction -> Pair(account, transaction) }
            .map(AnalyticsMapper).toFlowable(BackpressureStrategy.DROP)

    override fun webPage(): Flowable<BrowserConfig> = contactCustomerCareStream

    override fun viewLoaded() = refresh()

    /**
     * Pushing into the relay's subject makes dialogStream emit a new resubmission dialog.
     */
    override fun resubmitReceiptTapped() {
        resubmitTapSubject.getSubject().onNext(Unit)
    }

    override fun contactCustomerCareTapped() {
        contactTapSubject.getSubject().onNext(Unit)
    }

    /**
     * Results are forwarded unfiltered, and resubmitRequest decides which of them lead anywhere.
     */
    override fun onDialogResult(result: DialogController.Result) {
        dialogResultSubject.onNext(result)
    }

    object HeaderMapper : Function<ShoppingTransactionModel, ToolbarUIModel> {
        /**
         * The toolbar shows the retailer name with the abbreviated trip date.
         */
        override fun apply(t: ShoppingTransactionModel) = ToolbarUIModel(
            title = StringSource.String(t.retailerDisplayName),
            complementaryTitle = StringSource.String(format(t.tripDate, "MMM d, yyyy")),
        )
    }

    /**
     * Builds the parameters for the contact-us page from the user and the transaction. All values
     * are strings, and the optional transaction date is omitted when absent.
     */
    object AnalyticsMapper :
        Function<Pair<Optional<UserAccountModel>, ShoppingTransactionModel>, BrowserConfig> {
        override fun apply(pair: Pair<Optional<UserAccountModel>, ShoppingTransactionModel>): BrowserConfig {
            val (optionalUser, transaction) = pair
            val builder = ContactParamsBuilder()
            builder.withFirstMessage("Transaction details")
            builder.withUser(optionalUser)

            // The when is exhaustive over the two transaction types, so a new type would need a
            // value here before this compiles.
            builder.params["transaction_type"] = when (transaction.transactionType) {
                is ShoppingTransactionModel.TransactionType.LoyaltyCard -> "loyalty card"
                is ShoppingTransactionModel.TransactionType.Receipt -> "receipt"
            }

            builder.params["transaction_id"] = transaction.id

            // Without a transaction date the key is left out instead of being sent empty.
            transaction.transactionDate?.let {
                builder.params["transaction_date"] = it.time.toString()
            }

            builder.params["trip_date"] = transaction.tripDate.time.toString()

            builder.params["retailer_display_name"] = transaction.retailerDisplayName

            builder.params["banner_oms_pid"] = transaction.bannerOMSPid.toString()

            // Status precedence is inquired, then processing, then declined, then approved. A
            // transaction flagged both inquired and approved reports "inquired", and one with no
            // flag set reports an empty string.
            builder.params["transaction_status"] = when {
                transaction.isInquired -> "inquired"
                transaction.isProcessing -> "processing"
                transaction.isDeclined -> "declined"
                transaction.isApproved -> "approved"
                else -> ""
            }

            // The key is always sent, always with an empty value.
            builder.params["cashback_status"] = ""

            return BrowserConfig.ContactUs(builder.params)
        }
    }

    /**
     * Reorders the combined (mode, account, transaction) triple into (submission id, token, mode),
     * the shape gotoResubmission emits.
     */
    object ResubmitRequestMapper :
        Function<Triple<VelnemexSDKHelperContract.ResubmissionMode, Optional<UserAccountModel>, ShoppingTransactionModel>, Triple<Int?, String?, VelnemexSDKHelperContract.ResubmissionMode>> {
        override fun apply(t: Triple<VelnemexSDKHelperContract.ResubmissionMode, Optional<UserAccountModel>, ShoppingTransactionModel>):
                Triple<Int?, String?, VelnemexSDKHelperContract.ResubmissionMode> {
            // This requires a present user. For a LoyaltyCard transaction the submission id is
            // null, and for an absent user the !! throws and the stream errors.
            return Triple(
                (t.third.transactionType as? ShoppingTransactionModel.TransactionType.Receipt)?.submissionId,
                t.second.value!!.velnemexJwtToken,
                t.first
            )
        }

    }

    /**
     * Converts one reward into the offer cell model. The offer type decides the progress bar and
     * the savings style, and the reward status decides the displayed state.
     */
    private fun ShoppingTransactionModel.Reward.rewardModel(): RedemptionOfferUIModel {
        val progress = when (offerType) {
            is ShoppingTransactionModel.OfferType.Continuity -> {
                // A progress bar needs all three continuity fields, and its total is pending plus
                // accumulated. Pending 2 and accumulated 3 give a bar with total 5. If any field
                // is null, the bar is left out.
                if (offerType.type != null && offerType.pendingBalance != null && offerType.accumulatedBalance != null) {
                    ProgressBarUIModel.create(
                        ProgressBarUIModel.Type.from(offerType.type),
                        offerType.pendingBalance,
                        offerType.accumulatedBalance,
                        offerType.pendingBalance + offerType.accumulatedBalance
                    )
                } else {
                    null
                }
            }
            is ShoppingTransactionModel.OfferType.Coupon -> {
                null
            }
        }
        // Coupon savings keep a null purchase condition as null, while continuity savings replace
        // it with an empty string. Accepted rewards show their credited value, and processing
        // rewards show Pending with no reason.
        return RedemptionOfferUIModel(
            title = StringSource.String(offerBrand),
            image = ImageSource.UrlSource(offerImage, R.drawable.ic_product_placeholder),
            savings = when (offerType) {
                is ShoppingTransactionModel.OfferType.Coupon -> RedemptionOfferUIModel.Savings.Coupons(
                    StringSource.String(offerSummary),
                    offerPurchaseCondition?.let { StringSource.String(it) }
                )
                is ShoppingTransactionModel.OfferType.Continuity -> RedemptionOfferUIModel.Savings.Continuity(
                    StringSource.String(offerSummary),
                    StringSource.String(offerPurchaseCondition ?: "")
                )
            },
            state = when (rewardStatus) {
                is ShoppingTransactionModel.RewardStatus.Inquired -> RedemptionOfferUIModel.State.Inquired(
                    StringSource.String(rewardStatus.reason)
                )
                is ShoppingTransactionModel.RewardStatus.Accepted -> RedemptionOfferUIModel.State.Credited(
                    rewardStatus.rewardValue
                )
                is ShoppingTransactionModel.RewardStatus.Declined -> RedemptionOfferUIModel.State.Declined(
                    StringSource.String(rewardStatus.reason)
                )
                is ShoppingTransactionModel.RewardStatus.Processing -> RedemptionOfferUIModel.State.Pending
            },
            progress = progress,
            itemTapped = null
        )
    }
}
