/*
 * Turns the account stream and the stored remaining-steps state into an optional reminder card,
 * and turns taps on that card into either state writes or outgoing events. Each emission of
 * combineLatest is mapped to a card in one of two layouts: confirmation when phone and payment
 * method are both set, and a checklist otherwise. The card's Got It, close and expand callbacks
 * write a new RemainingStepsStateModel back through setRemainingSteps, which feeds the same
 * pipeline. Checklist row taps go through private subjects, which are exposed as retryEvents and
 * refreshEvents. The data initializer reads interactor while the presenter is being constructed.
 */
package com.obletix.ciapp.account.view

import app.account.profile.ProfileCallbacks
import app.account.profile.ProfileDataProvider
import app.account.profile.ProfileHost
import app.account.repository.AccountRepository2
import app.ui.components.RemainingStepActionUIModel
import app.ui.components.RemainingStepsReminderUIModel
import app.resource.state.Optional
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.presenters.BasePresenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Acts as its own callbacks and data provider: both properties below return this same instance.
 */
class RemainingStepsReminderPresenter : BasePresenter(), ProfileHost, ProfileCallbacks, ProfileDataProvider {

    val interactor: AccountRepository2 by lazyInject()

    private val dismissTappedSubject = PublishSubject.create<Unit>()
    /**
     * PublishSubject keeps no past values, so a row tap made before anything subscribes to
     * retryEvents or refreshEvents is dropped.
     */
    private val payPalTappedProperty = PublishSubject.create<Unit>()
    private val verifyAccountTappedProperty = PublishSubject.create<Unit>()

    override val navigator: AppNavigator = AppNavigator.NoScreen
    override val callbacks = this
    override val dataProvider = this

    /**
     * Emits only after both repository streams have produced a value, then rebuilds on every
     * change to either. No account, or a dismissed complete setup, gives an empty Optional.
     */
    override val data: Observable<Optional<out RemainingStepsReminderUIModel>> = Observables
        .combineLatest(
            interactor.getUserAccountStream(),
            interactor.getRemainingSteps()
        )
        .map<Optional<out RemainingStepsReminderUIModel>> { (accountData, remainingSteps) ->
            Optional(
                value = accountData.value?.let { account ->

                    // A fully set-up account keeps its reminder only until it has been dismissed.
                    if (account.phone.isVerified && account.paymentMethod != null && remainingSteps.hideReminder) return@let null

                    // Each value is assigned exactly once in each branch below, so a new branch
                    // that leaves one unset will not compile.
                    val title: StringSource
                    val content: RemainingStepsReminderUIModel.Content
                    val icon: ImageSource
                    val theme: RemainingStepsReminderUIModel.Theme
                    val complementaryAction: RemainingStepsReminderUIModel.ComplementaryAction
                    // Because of the early return above, this layout is only reached while
                    // hideReminder is false.
                    if (account.phone.isVerified && account.paymentMethod != null) {
                        // Example: with pending 0, the title reads "You’re ready to get paid!" and
                        // the description is the longer PayPal explanation.
                        title =  if (account.lifetimeSavings.pending > 0)
                            StringSource.String("Your payout will be on its way\u00A0soon.")
                        else
                            StringSource.String("You’re ready to get paid!")

                        content = RemainingStepsReminderUIModel.Content.CallToAction(
                            description =
                            if (account.lifetimeSavings.pending > 0)
                                StringSource.String("We’ll notify you when you get cash back.")
                            else
                                StringSource.String("When you earn cash back, we’ll add it to your PayPal account. We’ll notify you when your cash back is available."),
                            buttonTitle = StringSource.String("Got It"),
                            buttonIcon = null,
                            action = {
                                interactor.setRemainingSteps(
                                    RemainingStepsStateModel(hideReminder = true, isExpanded = remainingSteps.isExpanded)
                                ).subscribe()
                            }
                        )

                        // The close control writes the same state as the Got It button, so either
                        // one dismisses the card.
                        complementaryAction =
                            RemainingStepsReminderUIModel.ComplementaryAction.Closeable {
                                interactor.setRemainingSteps(
                                    RemainingStepsStateModel(hideReminder = true, isExpanded = remainingSteps.isExpanded)
                                ).subscribe()
                            }
                        icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid)

                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme
                    } else {
                        title = if (account.lifetimeSavings.pending > 0)
                            StringSource.String("You've earned cash back, now\u00A0get paid")
                        else
                            StringSource.String("Get ready to get paid")

                        // The rows always appear in this order, and each is marked done by its own
                        // check. Both rows get an action lambda whatever their isDone value.
                        content = RemainingStepsReminderUIModel.Content.ListActions(
                            listOf(
                                RemainingStepActionUIModel(
                                    todoDescription = StringSource.String("Verify your SaverHub account"),
                                    doneDescription = StringSource.String("Account verified"),
                                    isDone = account.phone.isVerified,
                                    action = { verifyAccountTappedProperty.onNext(Unit) },
                                ),
                                RemainingStepActionUIModel(
                                    todoDescription = StringSource.String("Link your PayPal account"),
                                    doneDescription = StringSource.String("PayPal account linked"),
                                    isDone = account.paymentMethod != null,
                                    action = { payPalTappedProperty.onNext(Unit) },
                                ),
                            )
                        )

                        icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history)

                        // Example: phone verified, no payment method and pending 5 give the
                        // earned-cash-back title, the warning theme and no expand control. The
                        // same account with pending 0 gets the default theme and an expandable
                        // card.
                        theme =
                            if (account.lifetimeSavings.pending > 0)
                                RemainingStepsReminderUIModel.Theme.WarningTheme
                            else
                                RemainingStepsReminderUIModel.Theme.DefaultTheme

                        complementaryAction = if (account.lifetimeSavings.pending > 0)
                            RemainingStepsReminderUIModel.ComplementaryAction.None
                        else
                            RemainingStepsReminderUIModel.ComplementaryAction.Expandable(
                                isExpanded = remainingSteps.isExpanded,
                                expandTapped = {
                                    interactor.setRemainingSteps(
                                        RemainingStepsStateModel(hideReminder = remainingSteps.hideReminder, isExpanded = it)
                                    ).subscribe()
                                }
                            )
                    }

                    RemainingStepsReminderUIModel(
                        title = title,
                        icon = icon,
                        content = content,
                        complementaryAction = complementaryAction,
                        theme = theme
                    )
                }
            )
        }

    /**
     * Taps on the PayPal row surface here. hide() keeps callers from casting back to the subject
     * and emitting into it.
     */
    override val retryEvents: Observable<Unit> = payPalTappedProperty.hide()

    /**
     * Taps on the account-verification row surface here.
     */
    override val refreshEvents: Observable<Unit> = verifyAccountTappedProperty.hide()

    override fun notifyChanged() {
        dismissTappedSubject.onNext(Unit)
    }

}
