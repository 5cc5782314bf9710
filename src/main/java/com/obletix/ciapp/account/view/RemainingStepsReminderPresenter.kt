package com.obletix.ciapp.account.view

import app.account.profile.ProfileCallbacks
import app.account.profile.ProfileDataProvider
import app.account.profile.ProfileHost
import app.shared.core.account.repository.AccountRepository
import app.ui.components.RemainingStepActionUIModel
import app.ui.components.RemainingStepsReminderUiModel
import app.resource.state.Optional
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.subjects.PublishSubject

class RemainingStepsReminderPresenter : ProfileHost, ProfileCallbacks, ProfileDataProvider {

    val interactor: AccountRepository by lazyInject()

    private val dismissTappedSubject = PublishSubject.create<Unit>()
    private val payPalTappedProperty = PublishSubject.create<Unit>()
    private val verifyAccountTappedProperty = PublishSubject.create<Unit>()

    override val navigator: AppNavigator = AppNavigator.PayoutSetup
    /**
     * The presenter serves as its own callbacks and data provider.
     */
    override val callbacks = this
    override val dataProvider = this

    /**
     * Emits only after both repository streams have produced a value, then rebuilds on every
     * change to either. No account, or a dismissed complete setup, gives an empty Optional. DROP
     * discards models that arrive while downstream has no demand.
     */
    override val data: Flowable<Optional<RemainingStepsReminderUiModel>> = Observables
        .combineLatest(
            interactor.userAccountStream,
            interactor.remainingSteps
        )
        .map { (accountData, remainingSteps) ->
            Optional(
                value = accountData.value?.let { account ->

                    // A fully set-up account keeps its reminder only until it has been dismissed.
                    if (account.phone.isVerified && account.paymentMethod != null && remainingSteps.hideReminder) return@let null

                    // Each value is assigned exactly once in whichever branch runs, so every
                    // branch must set all five.
                    val title: StringSource
                    val content: RemainingStepsReminderUiModel.Content
                    val icon: ImageSource
                    val theme: RemainingStepsReminderUiModel.Theme
                    val complementaryAction: RemainingStepsReminderUiModel.ComplementaryAction
                    // Same check as the early return, so a fully set-up account only reaches this
                    // branch while hideReminder is false.
                    if (account.phone.isVerified && account.paymentMethod != null) {
                        title =  if (account.lifetimeSavings.pending > 0)
                            // The non-breaking space keeps the last two words on one line.
                            StringSource.String("Your payout will be on its way\u00A0soon.")
                        else
                            StringSource.String("You’re ready to get paid!")

                        // Both "Got It" and the close button write hideReminder = true, which the
                        // early return above checks, and carry over isExpanded so the saved expand
                        // state is kept.
                        content = RemainingStepsReminderUiModel.Content.CallToAction(
                            message =
                            if (account.lifetimeSavings.pending > 0)
                                StringSource.String("We’ll notify you when you get cash back.")
                            else
                                StringSource.String("When you earn cash back, we’ll add it to your PayPal account. We’ll notify you when your cash back is available."),
                            actionText = StringSource.String("Got It"),
                            icon = null,
                            actionClicked = {
                                interactor.startStepsFlow(
                                    RemainingStepsStateModel(hideReminder = true, isExpanded = remainingSteps.isExpanded)
                                ).c()
                            }
                        )

                        complementaryAction =
                            RemainingStepsReminderUiModel.ComplementaryAction.Closeable {
                                interactor.startStepsFlow(
                                    RemainingStepsStateModel(hideReminder = true, isExpanded = remainingSteps.isExpanded)
                                ).c()
                            }
                        icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid)

                        theme = RemainingStepsReminderUiModel.Theme.DefaultTheme
                    } else {
                        title = if (account.lifetimeSavings.pending > 0)
                            StringSource.String("You've earned cash back, now\u00A0get paid")
                        else
                            StringSource.String("Get ready to get paid")

                        // Steps are listed verify first, then PayPal. Each shows its done text
                        // once its account field is set.
                        content = RemainingStepsReminderUiModel.Content.ListActions(
                            listOf(
                                RemainingStepActionUIModel(
                                    title = StringSource.String("Verify your SaverHub account"),
                                    actionedTitle = StringSource.String("Account verified"),
                                    isActioned = account.phone.isVerified,
                                    actionClicked = { verifyAccountTappedProperty.onNext(Unit) },
                                ),
                                RemainingStepActionUIModel(
                                    title = StringSource.String("Link your PayPal account"),
                                    actionedTitle = StringSource.String("PayPal account linked"),
                                    isActioned = account.paymentMethod != null,
                                    actionClicked = { payPalTappedProperty.onNext(Unit) },
                                ),
                            )
                        )

                        icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history)

                        // Pending cash back with setup unfinished switches to the warning theme.
                        theme =
                            if (account.lifetimeSavings.pending > 0)
                                RemainingStepsReminderUiModel.Theme.WarningTheme
                            else
                                RemainingStepsReminderUiModel.Theme.DefaultTheme

                        // With pending cash back the steps stay fixed on screen with no expand or
                        // collapse control. Otherwise the toggle shows the saved isExpanded state.
                        complementaryAction = if (account.lifetimeSavings.pending > 0)
                            RemainingStepsReminderUiModel.ComplementaryAction.None
                        else
                            RemainingStepsReminderUiModel.ComplementaryAction.Expandable(
                                isExpanded = remainingSteps.isExpanded,
                                stateChanged = {
                                    interactor.startStepsFlow(
                                        RemainingStepsStateModel(hideReminder = remainingSteps.hideReminder, isExpanded = it)
                                    ).c()
                                }
                            )
                    }

                    RemainingStepsReminderUiModel(
                        title = title,
                        icon = icon,
                        content = content,
                        complementaryAction = complementaryAction,
                        theme = theme
                    )
                }
            )
        }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * A tap on the PayPal step leaves through retryEvents and a tap on the verify step through
     * refreshEvents. Taps made while nothing requests them are dropped.
     */
    override val retryEvents: Flowable<Unit> = payPalTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    override val refreshEvents: Flowable<Unit> = verifyAccountTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    override fun notifyChanged() {
        dismissTappedSubject.onNext(Unit)
    }

}
