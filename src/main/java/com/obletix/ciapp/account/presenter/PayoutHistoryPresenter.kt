package com.obletix.ciapp.account.presenter

import android.text.format.DateUtils
import app.shared.core.account.data.AccountRepository
import app.account.profile.ScreenItem
import app.account.presenter.contracts.PayoutDateComparator
import app.account.presenter.contracts.PayoutScreenStreams
import app.account.presenter.contracts.ShoppingViewActions
import app.account.presenter.contracts.VerifyCodeBundle
import app.resource.state.Optional
import app.shared.core.common.asDateInUTC
import app.shared.core.common.bannerErrors
import app.inappbrowser.BrowserConfig
import app.inappbrowser.ContactParamsBuilder
import app.shared.core.common.formatAsCurrency
import app.imageloader.ImageSource
import app.shared.core.common.inlineState
import app.dashboard.events.AppNavigator
import app.resource.state.ResourceState
import app.shared.core.common.toResourceState
import app.ui.atoms.InfoBoxUiModel
import app.ui.atoms.PayoutHistoryItemUiModel
import app.ui.atoms.PayoutHistoryItemUiModel.PayoutStatus
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.FetchedAccount
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PayoutTransactionResponseModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.common.presenters.BasePresenter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.GlobalContext
import java.util.Calendar
import java.util.Date

class PayoutHistoryPresenter : BasePresenter(), VerifyCodeBundle, ShoppingViewActions,
    PayoutScreenStreams {

    val declinedPayoutEvents: Flowable<BrowserConfig>
    val payoutCells: Flowable<List<ScreenItem>>
    val errorMessage: Flowable<StringSource>
    val screenData = Flowable.just(
        ToolbarUIModel(StringSource.Res(R.string.payoutHistoryScreen_screenTitle_text), ImageSource.DrawableSource(R.drawable.ic_payout_history))
    )

    val contract: ShoppingViewActions = this
    val navigator: PayoutScreenStreams = this

    override val verifyView: ShoppingViewActions
        get() = contract
    override val verifyViewModels: PayoutScreenStreams
        get() = navigator
    override val screen = AppNavigator.PayoutHistoryScreen

    /**
     * First resolved by the verifyStream call in init, during construction and before any
     * io-thread read, so the unsynchronized lazy mode holds.
     */
    private val repository: AccountRepository by lazy(LazyThreadSafetyMode.NONE) {
        GlobalContext.get().koin.get<AccountRepository>()
    }
    private val contactCustomerCareTapped = PublishSubject.create<String>()
    private val retryTapped = PublishSubject.create<Unit>()

    init {
        // Each trigger or Retry tap starts a new fetch, and switchMap drops the stream of any
        // fetch still running.
        val payouts = Observable.merge(trigger, retryTapped)
            .observeOn(Schedulers.io())
            .switchMap {
                repository.payoutTransactionsStream()
            }
            .toResourceState()
            .share()

        payoutCells = payouts
            .inlineState()
            .map {
                // Obsolete still carries data, so it renders the same cells as Success rather than
                // a loading box.
                when (it) {
                    is ResourceState.Success -> buildCells(it.value)
                    is ResourceState.Obsolete -> buildCells(it.value)
                    is ResourceState.Error -> listOf(
                        ScreenItem.InfoBoxItem(
                            InfoBoxUiModel(
                                mainMessage = it.error.presentableErrorMessage(),
                                actionButtons = listOf(InfoBoxUiModel.ActionButton(
                                    buttonText = StringSource.String("Retry"),
                                    onClick = { retryTapped.onNext(Unit) }
                                ))
                            )
                        )
                    )
                    is ResourceState.Loading -> listOf(
                        ScreenItem.InfoBoxItem(
                            InfoBoxUiModel(
                                headerText = StringSource.String("Loading"),
                                mainMessage = StringSource.String("Retrieving data")
                            )
                        )
                    )
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // A contact tap made before verifyStream has emitted anything is dropped by
        // withLatestFrom.
        declinedPayoutEvents = contactCustomerCareTapped
            .withLatestFrom(repository.verifyStream())
            .map(DeclinedPayoutEventMapper)
            .toFlowable(BackpressureStrategy.DROP)

        errorMessage = payouts
            .bannerErrors()
            .map(ServerErrorMessageMapper)
            .toFlowable(BackpressureStrategy.DROP)
    }

    override fun userAccountStream(): Flowable<BrowserConfig> {
        return declinedPayoutEvents
    }

    override fun currencyStream(): Flowable<ToolbarUIModel> {
        return screenData
    }

    override fun messageStream(): Flowable<StringSource> {
        return errorMessage
    }

    override fun transactionsStream(): Flowable<List<ScreenItem>> {
        return payoutCells
    }

    private fun buildCells(models: List<PayoutTransactionModel>): List<ScreenItem> {
        // An empty result shows a single info box, and the footer with the contact button is left
        // out.
        return if (models.isEmpty()) {
            listOf(
                ScreenItem.InfoBoxItem(
                    InfoBoxUiModel(mainMessage = StringSource.Res(R.string.payoutHistoryScreen_emptyState_text))
                )
            )
        } else {
            val cells = models.sortedWith(PayoutDateComparator())
                .map {
                    val status = when (it.status) {
                        PayoutTransactionResponseModel.PayoutStatus.SUCCESS -> PayoutStatus.Success(
                            tripDate = it.tripDate.formatTripDate(),
                            isPaidToday = it.tripDate.isToday()
                        )
                        PayoutTransactionResponseModel.PayoutStatus.DECLINED -> PayoutStatus.Failed(
                            tripDate = it.tripDate.formatTripDate(),
                            onContactClicked = {
                                contactCustomerCareTapped.onNext(it.id!!)
                            }
                        )
                        PayoutTransactionResponseModel.PayoutStatus.PENDING -> PayoutStatus.Pending
                    }
                    ScreenItem.PayoutItem(
                        PayoutHistoryItemUiModel(
                            amount = StringSource.String(it.amount.formatAsCurrency("USD")),
                            status = status
                        )
                    )
                }
            cells + ScreenItem.FooterItem(
                StringSource.Res(R.string.payoutHistoryScreen_footer_text),
                StringSource.Res(R.string.payoutHistoryScreen_contactCustomerCare_button)
            ) { contactCustomerCareTapped.onNext("") }
        }
    }

    /**
     * Receives the tapped transaction id paired with the latest value from verifyStream.
     */
    object DeclinedPayoutEventMapper : Function<Pair<String, Optional<out FetchedAccount>>, BrowserConfig> {
        override fun apply(value: Pair<String, Optional<out FetchedAccount>>): BrowserConfig {
            val transactionId = value.first
            val optionalUser = value.second

            val builder = ContactParamsBuilder()
            builder.withFirstMessage("Payout")
            builder.withUser(optionalUser)

            // An empty id comes from the footer's contact button.
            if (transactionId.isNotEmpty()) {
                builder.params["transaction_id"] = transactionId
                builder.params["payout_status"] = "declined"
            }

            return BrowserConfig.ContactUs(builder.params)
        }
    }

    object ServerErrorMessageMapper : Function<Throwable, StringSource> {
        override fun apply(throwable: Throwable): StringSource {
            return throwable.presentableErrorMessage()
        }
    }

    /**
     * Same-year dates use the month name with a zero-padded day; other years use numeric
     * month/day/year with the full year.
     */
    private fun Date.formatTripDate(): StringSource {
        val instance = Calendar.getInstance().apply { time = this@formatTripDate }
        val format = if (isCurrentYear(instance)) {
            "MMMM dd"
        } else {
            "M/d/yyyy"
        }

        return StringSource.String(this.asDateInUTC(format))
    }

    /**
     * The year comparison uses the default time zone, while the date text is formatted in UTC.
     */
    private fun isCurrentYear(date: Calendar): Boolean = Calendar.getInstance().get(Calendar.YEAR) == date.get(Calendar.YEAR)
    /**
     * DateUtils.isToday compares against the device's local day.
     */
    private fun Date.isToday(): Boolean = DateUtils.isToday(this.time)
}
