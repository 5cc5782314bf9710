/*
 * Loads the user's payout transactions and turns each loading state into a list of screen rows,
 * re-running the load on every attach or Retry tap. One shared payout stream drives both the
 * inline rows and the banner error messages. Tapping customer care, on a failed row or on the
 * footer, pushes a transaction id into a subject; that id is paired with the latest user account
 * and turned into a contact page config. Dates are shown in UTC, in one of two patterns chosen by
 * whether the year is the current one.
 */
package com.obletix.ciapp.account.presenter

import android.text.format.DateUtils
import app.account.repository.AccountRepository2
import app.account.profile.ScreenItem
import app.account.presenter.contracts.PayoutDateComparator
import app.account.presenter.contracts.PayoutScreenStreams
import app.account.presenter.contracts.ShoppingViewActions
import app.account.presenter.contracts.VerifyCodeBundle
import app.resource.state.Optional
import app.resource.state.bannerErrors
import app.inappbrowser.BrowserConfig
import app.inappbrowser.ContactParamsBuilder
import app.imageloader.ImageSource
import app.resource.state.inlineState
import app.dashboard.events.AppNavigator
import app.resource.state.ResourceState
import app.resource.state.toResourceState
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.PayoutHistoryItemUIModel
import app.ui.atoms.PayoutHistoryItemUIModel.PayoutStatus
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.formatCurrency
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
import org.koin.core.context.KoinContextHandler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The unchecked casts below turn the state's untyped value back into the payout list that the
 * repository stream delivers.
 */
@Suppress("UNCHECKED_CAST")
class PayoutHistoryPresenter : BasePresenter(), VerifyCodeBundle, ShoppingViewActions,
    PayoutScreenStreams {

    override val webPage: Flowable<BrowserConfig>
    override val sectionItems: Flowable<List<ScreenItem>>
    override val errorMessage: Flowable<StringSource>
    override val toolbarModel = Flowable.just(
        ToolbarUIModel(StringSource.Res(R.string.payoutHistoryScreen_screenTitle_text), ImageSource.DrawableSource(R.drawable.ic_payout_history))
    )

    /**
     * The presenter serves as both its own view actions and its own stream holder.
     */
    override val verifyView: ShoppingViewActions
        get() = this
    override val verifyViewModels: PayoutScreenStreams
        get() = this
    override val navigator: AppNavigator = AppNavigator.PayoutStatus

    /**
     * The first access happens during init, when webPage asks for the account stream, so the NONE
     * mode's lack of locking only matters on the constructing thread.
     */
    private val repository: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<AccountRepository2>()
    }
    /**
     * Carries a failed payout's transaction id, or an empty string from the footer button;
     * DeclinedPayoutEventMapper tells the two apart by whether the id is empty.
     */
    private val contactCustomerCareTapped = PublishSubject.create<String>()
    /**
     * Fed by the Retry button in the error box; each emission re-runs the payout load.
     */
    private val retryTapped = PublishSubject.create<Unit>()

    init {
        // Each attach or retry starts a fresh load, and switchMap drops the previous repository
        // subscription so only the newest load reaches the screen. share lets sectionItems and
        // errorMessage use one upstream subscription while both are subscribed, rather than
        // querying the repository twice.
        val payouts = Observable.merge(onAttachedProperty, retryTapped)
            .observeOn(Schedulers.io())
            .switchMap {
                repository.getPayoutTransactionsStream()
            }
            .toResourceState()
            .share()

        sectionItems = payouts
            .inlineState()
            .map {
                // Success and Obsolete both render the carried list; an error becomes a single
                // info box whose Retry button feeds retryTapped, and loading shows one placeholder
                // box.
                when (it) {
                    is ResourceState.Success<*> -> buildCells(it.value as List<PayoutTransactionModel>)
                    is ResourceState.Obsolete<*> -> buildCells(it.value as List<PayoutTransactionModel>)
                    is ResourceState.Error<*> -> listOf(
                        ScreenItem.InfoBoxItem(
                            InfoBoxUIModel(
                                description = it.throwable.presentableErrorMessage(),
                                actionButtons = listOf(InfoBoxUIModel.ActionButton(
                                    title = StringSource.String("Retry"),
                                    buttonTapped = { retryTapped.onNext(Unit) }
                                ))
                            )
                        )
                    )
                    is ResourceState.Loading<*> -> listOf(
                        ScreenItem.InfoBoxItem(
                            InfoBoxUIModel(
                                title = StringSource.String("Loading"),
                                description = StringSource.String("Retrieving data")
                            )
                        )
                    )
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // withLatestFrom drops taps made before the account stream has produced a value; after
        // that, each tap pairs its id with the most recent account.
        webPage = contactCustomerCareTapped
            .withLatestFrom(repository.getUserAccountStream())
            .map(DeclinedPayoutEventMapper)
            .toFlowable(BackpressureStrategy.DROP)

        // Built on the same shared payouts stream, so the banner errors and the inline rows come
        // from one load.
        errorMessage = payouts
            .bannerErrors()
            .map(ServerErrorMessageMapper)
            .toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * The screen's entry point; it delegates to the base presenter's refresh.
     */
    override fun load() = refresh()

    /**
     * An empty list gives one empty-state box; otherwise the result is one row per payout in
     * comparator order plus one footer, so three payouts give four items.
     */
    private fun buildCells(models: List<PayoutTransactionModel>): List<ScreenItem> {
        return if (models.isEmpty()) {
            listOf(
                ScreenItem.InfoBoxItem(
                    InfoBoxUIModel(description = StringSource.Res(R.string.payoutHistoryScreen_emptyState_text))
                )
            )
        } else {
            val cells = models.sortedWith(PayoutDateComparator())
                .map {
                    // Only failed rows get a customer-care action, which sends that row's own id;
                    // pending rows carry no date.
                    val status = when (it.status) {
                        PayoutTransactionModel.Status.SUCCESS -> PayoutStatus.Success(
                            creditedDate = it.tripDate.formatTripDate(),
                            isToday = it.tripDate.isToday()
                        )
                        PayoutTransactionModel.Status.FAILED -> PayoutStatus.Failed(
                            failedDate = it.tripDate.formatTripDate(),
                            customerCareTapped = {
                                contactCustomerCareTapped.onNext(it.id)
                            }
                        )
                        PayoutTransactionModel.Status.PENDING -> PayoutStatus.Pending
                    }
                    // The amount is always formatted as USD, whatever the payout's origin.
                    ScreenItem.PayoutItem(
                        PayoutHistoryItemUIModel(
                            amount = StringSource.String(it.amount.formatCurrency("USD")),
                            status = status
                        )
                    )
                }
            // The footer's button sends an empty id, so the contact page opens without transaction
            // parameters.
            cells + ScreenItem.FooterItem(
                StringSource.Res(R.string.payoutHistoryScreen_footer_text),
                StringSource.Res(R.string.payoutHistoryScreen_contactCustomerCare_button)
            ) { contactCustomerCareTapped.onNext("") }
        }
    }

    /**
     * Turns a tapped id plus the latest account into a contact page config, passing the user on as
     * the Optional it receives.
     */
    object DeclinedPayoutEventMapper : Function<Pair<String, Optional<UserAccountModel>>, BrowserConfig> {
        override fun apply(value: Pair<String, Optional<UserAccountModel>>): BrowserConfig {
            val transactionId = value.first
            val optionalUser = value.second

            val builder = ContactParamsBuilder()
            builder.withFirstMessage("Payout")
            builder.withUser(optionalUser)

            // An empty id comes from the footer's contact button.
            if (transactionId.isNotEmpty()) {
                // Only row taps add these two params; a footer tap yields just the first message
                // and the user.
                builder.params["transaction_id"] = transactionId
                builder.params["payout_status"] = "declined"
            }

            return BrowserConfig.ContactUs(builder.params)
        }
    }

    /**
     * Used on banner errors so they show the same presentable text as the inline error box.
     */
    object ServerErrorMessageMapper : Function<Throwable, StringSource> {
        override fun apply(throwable: Throwable): StringSource {
            return throwable.presentableErrorMessage()
        }
    }

    /**
     * The year is compared in the device's default time zone, then the text is printed in UTC: a
     * current-year date shows the full month name and a two-digit day, and an older one shows
     * numeric month/day/four-digit year.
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

    private fun isCurrentYear(date: Calendar): Boolean = Calendar.getInstance().get(Calendar.YEAR) == date.get(Calendar.YEAR)
    private fun Date.isToday(): Boolean = DateUtils.isToday(this.time)

    /**
     * Creates a new formatter on each call; Locale.US fixes English month names, and UTC fixes
     * which calendar day is printed.
     */
    private fun Date.asDateInUTC(format: String): String =
        SimpleDateFormat(format, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(this)

}
