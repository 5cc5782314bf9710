/*
 * Drives a screen that shows the linked PayPal account's email and asks for confirmation before
 * acting on it. A tap pushes into one subject that becomes the dialog stream. The dialog's answer
 * comes back through onDialogResult into a second subject: the unlink choice starts the repository
 * call and the cancel choice leads to navigation. The shared result of that call feeds progress,
 * error dialogs and the end of the account stream, and one second after success it also leads to
 * navigation.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.UserAuthenticatedBinding
import app.account.presenter.contracts.UserAuthenticatedStreams
import app.account.presenter.contracts.UserAuthenticatedView
import app.account.profile.UnlinkPayPalUIModel
import app.account.repository.AccountRepository2
import app.resource.state.Optional
import app.resource.ErrorDialogUIModel
import app.dashboard.events.AppNavigator
import app.imageloader.ImageSource.DrawableSource
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class UnlinkPayPalPresenter : BasePresenter(),
    UserAuthenticatedBinding,
    UserAuthenticatedView,
    UserAuthenticatedStreams {

    /**
     * Read inside init to build items, so whatever backs lazyInject must be able to supply it
     * while this presenter is being constructed.
     */
    private val interactor: AccountRepository2 by lazyInject()

    override val navigator: AppNavigator = AppNavigator.UnlinkPayPal

    /**
     * PublishSubjects emit only to current subscribers, so a tap before the view subscribes to
     * dialogs produces no dialog.
     */
    private val unlinkTappedProperty = PublishSubject.create<Unit>()
    /**
     * Both the unlink action and the cancel navigation filter this one subject; a result matching
     * neither button is ignored.
     */
    private val dialogResultSubject = PublishSubject.create<DialogController.Result>()

    /**
     * The view's input contract and its stream contract are both served by this object.
     */
    override val presenter: UserAuthenticatedView get() = this
    override val viewModels: UserAuthenticatedStreams get() = this

    override val items: Flowable<UnlinkPayPalUIModel>
    override val dialogs: Flowable<DialogUIModel>
    override val progress: Flowable<ProgressState>
    override val userState: Flowable<ErrorDialogUIModel>
    override val navigation: Flowable<Unit>

    /**
     * unlink is shared so that progress, errors, successes and the takeUntil below observe one
     * upstream, and each confirmation calls interactor.resendVerificationCode() once rather than
     * once per subscriber. Because flatMap is used, overlapping confirmations each start their own
     * call. items keeps only the latest account value under backpressure. navigation merges a
     * cancel choice with a success delayed by one second, and that delay runs on RxJava's
     * computation scheduler by default.
     */
    init {
        /*
            Main Actions
         */
        val unlink =
            dialogResultSubject.filter(ButtonResultPredicate.unlinkPredicate)
                .flatMap { interactor.resendVerificationCode() }
                .share()

        /*
            Model
         */
        // The account stream ends once the unlink has succeeded
        items = interactor.getUserAccountStream()
            .takeUntil(unlink.successes())
            .map(ScreenModelMapper.instance)
            .toFlowable(BackpressureStrategy.LATEST)

        // Each tap maps to a fresh confirmation dialog; under DROP, taps arriving while the view
        // has no outstanding demand are lost.
        dialogs = unlinkTappedProperty
            .map(ConfirmationDialogMapper.instance)
            .toFlowable(BackpressureStrategy.DROP)
        // Comes from the shared unlink stream, so it only reflects attempts that were confirmed in
        // the dialog.
        progress = unlink.progressState()
        userState = unlink.errors()
            .map(ErrorDialogMapper.instance)
            .toFlowable(BackpressureStrategy.DROP)

        /*
            Navigation
         */
        navigation = Flowable.merge(
            dialogResultSubject.filter(ButtonResultPredicate.cancelPredicate)
                .map(ResultToUnitMapper.instance)
                .toFlowable(BackpressureStrategy.DROP),
            unlink.successes().delay(1, TimeUnit.SECONDS).toFlowable(BackpressureStrategy.DROP)
        )
    }

    /**
     * Delegates to the base class refresh() each time the view attaches.
     */
    override fun attach() = refresh()

    override fun onUnlinkClicked() {
        unlinkTappedProperty.onNext(Unit)
    }

    /**
     * Only results equal to the two Custom values built in ConfirmationDialogMapper have any
     * effect.
     */
    override fun onDialogResult(result: DialogController.Result) {
        dialogResultSubject
            .onNext(result)
    }

    /**
     * Each mapper here is stateless, so its companion instance is reused for every emission.
     */
    private class ErrorDialogMapper : Function<Throwable, ErrorDialogUIModel> {
        override fun apply(t: Throwable): ErrorDialogUIModel {
            return t.toDialogUIModel()
        }

        companion object {
            val instance = ErrorDialogMapper()
        }
    }

    private class ScreenModelMapper : Function<Optional<UserAccountModel>, UnlinkPayPalUIModel> {
        override fun apply(t: Optional<UserAccountModel>): UnlinkPayPalUIModel {
            val user = t.value

            // Throws IllegalStateException for a missing account or a non-PayPal payment method,
            // which ends items with that error. Passing the check lets the compiler treat
            // paymentMethod as PayPalAccount, so its email can be read below.
            if (user == null || user.paymentMethod !is UserAccountModel.PaymentMethod.PayPalAccount) {
                error("user null or paypment != paypal")
            }

            return UnlinkPayPalUIModel(
                logo = DrawableSource(R.drawable.ic_paypal_header),
                description = StringSource.Res(R.string.unlinkPayPalScreen_description_text),
                email = StringSource.String(user.paymentMethod.email),
                unlinkButton = StringSource.Res(R.string.unlinkPayPalScreen_unlink_button),
            )
        }

        companion object {
            val instance = ScreenModelMapper()
        }
    }

    /**
     * The Custom strings here are the ones ButtonResultPredicate compares against, so changing one
     * side without the other silences that button. Unlink gets the WARNING style, while cancel
     * keeps the default.
     */
    private class ConfirmationDialogMapper : Function<Unit, DialogUIModel> {
        override fun apply(t: Unit): DialogUIModel {
            return DialogUIModel(
                description = StringSource.Res(R.string.unlinkPayPalScreen_confirmation_text),
                actions = listOf(
                    DialogUIModel.Action(
                        title = StringSource.Res(R.string.unlinkPayPalScreen_confirm_button),
                        result = DialogController.Result.Custom("button.unlink"),
                        style = DialogUIModel.ActionStyle.WARNING
                    ),
                    DialogUIModel.Action(
                        title = StringSource.Res(R.string.common_dialogCancel_button),
                        result = DialogController.Result.Custom("button.cancel")
                    )
                )
            )
        }

        companion object {
            val instance = ConfirmationDialogMapper()
        }
    }

    /**
     * Drops which result arrived, since navigation needs only a signal.
     */
    private class ResultToUnitMapper : Function<DialogController.Result, Unit> {
        override fun apply(t: DialogController.Result) {
            return Unit
        }

        companion object {
            val instance = ResultToUnitMapper()
        }
    }

    /**
     * A kind of 0 matches the cancel result, and any other kind, such as 1 for unlinkPredicate,
     * matches the unlink result. For example, Custom("button.unlink") passes unlinkPredicate and
     * fails cancelPredicate.
     */
    private class ButtonResultPredicate(private val kind: Int) : Predicate<DialogController.Result> {

        override fun test(t: DialogController.Result): Boolean {
            return when (kind) {
                0 -> t == DialogController.Result.Custom("button.cancel")
                else -> t == DialogController.Result.Custom("button.unlink")
            }
        }

        companion object {
            val cancelPredicate = ButtonResultPredicate(0)
            val unlinkPredicate = ButtonResultPredicate(1)
        }
    }
}
