/*
 * Runs the forgot-password screen by turning view callbacks into Flowable streams. Email edits,
 * send-link taps and back taps go into PublishSubjects. The screen model is rebuilt from the
 * latest email validity once the presenter is attached. Each send tap takes the latest email and
 * makes one shared reset request on the io scheduler. That request feeds the progress,
 * error-dialog and success-message streams, and an EmailNotRegistered error is shown as if the
 * link had been sent.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.ProfileBundle
import app.account.presenter.contracts.ProfileView
import app.account.presenter.contracts.ProfileViewModels
import app.account.profile.ForgotPasswordUIModel
import app.account.repository.AccountRepository2
import app.resource.ErrorDialogUIModel
import app.dashboard.events.AppNavigator
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressStateMapError
import com.obletix.ciapp.ui.molecules.InputType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.withLatestFrom
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ForgotPasswordPresenter : BasePresenter(),
    ProfileBundle,
    ProfileView,
    ProfileViewModels {

    // region Dependencies
    private val passwordResetService: AccountRepository2 by lazyInject()
    // endregion

    // region Stateless UI
    override val navigator: AppNavigator = AppNavigator.ForgotPassword
    // endregion

    // region Events
    private val backTappedProperty = PublishSubject.create<Unit>()
    /**
     * Carries no data; a tap only does something once an email has been reported, because of
     * withLatestFrom below.
     */
    private val sendLinkButtonTappedProperty = PublishSubject.create<Unit>()
    /**
     * Each value pairs the typed email with the view's verdict on whether it is valid; the Boolean
     * enables the send button.
     */
    private val emailChangedProperty = PublishSubject.create<Pair<String, Boolean>>()
    // endregion

    override val navigationStream = backTappedProperty.toFlowable(BackpressureStrategy.DROP)
    override val deepLinkStream: Flowable<ForgotPasswordUIModel>

    override val progressStream: Flowable<ProgressState>
    override val userStream: Flowable<ErrorDialogUIModel>
    override val messageStream: Flowable<StringSource>

    init {
        // combineLatest emits nothing until both onAttachedProperty and emailChangedProperty have
        // emitted at least once, so no model is built before the first email report; after that
        // every email change rebuilds the whole model.
        this.deepLinkStream = Observables.combineLatest(onAttachedProperty, emailChangedProperty) { _, formValidationResult ->
            formValidationResult.second
        }.map { isFormValid ->
            ForgotPasswordUIModel(
                header = TitleHeaderUIModel(
                    title = StringSource.Res(R.string.forgotPasswordScreen_title_text),
                    subtitle = null,
                    titleImage = null,
                    isSquiggleImageVisible = true,
                    dotPatternXOffset = 0.74f
                ),
                description = StringSource.Res(R.string.forgotPasswordScreen_description_text),
                emailAddressTextInput = TextInputUIModel(
                    title = StringSource.Res(R.string.forgotPasswordScreen_emailAddress_text),
                    inputType = InputType.EMAIL,
                    validator = { emailAssertion() }
                ),
                sendLinkTitle = StringSource.Res(R.string.forgotPasswordScreen_sendLink_button_text),
                isLinkButtonEnabled = isFormValid
            )
        }.toFlowable(BackpressureStrategy.DROP)

        // Taps before any email change are dropped by withLatestFrom; second.first is the email
        // string. flatMap lets taps in quick succession run requests at the same time. share()
        // lets progress, dialog and message use one request per tap instead of each subscribing
        // and sending its own.
        val sendLink = sendLinkButtonTappedProperty.withLatestFrom(
            emailChangedProperty
        ).subscribeOn(Schedulers.io()).flatMap { formValidationResult ->
            passwordResetService.requestPasswordReset(
                formValidationResult.second.first
            )
        }.share()

        // Progress; an unregistered email counts as a successful send
        this.progressStream = sendLink.progressStateMapError {
            // EmailNotRegistered ends in SUCCESS so the screen looks the same as a real send;
            // every other error hides the indicator.
            if (it is AppException.M2ServerError && it.errorCode == M2ServerErrorCode.EmailNotRegistered) {
                ProgressState.SUCCESS
            } else {
                ProgressState.HIDDEN
            }
        }

        // Error dialog
        this.userStream = sendLink
            .errors()
            .filter { it !is AppException.M2ServerError ||
                    it.errorCode != M2ServerErrorCode.EmailNotRegistered
            }
            .map { error -> error.toDialogUIModel()
        }.toFlowable(BackpressureStrategy.DROP)

        // Success message, also shown for an unregistered email
        messageStream = Observable.merge<StringSource>(
            sendLink.successes().map {
                // Successes and EmailNotRegistered errors both map to the same sent text, so the
                // user can't tell whether the email is registered.
                StringSource.Res(R.string.forgotPasswordScreen_sentSuccess_text)
            },
            sendLink.errors()
                .filter {
                    // This filter is the exact opposite of the userStream filter, so each error
                    // goes either to the dialog or to the message, never both; the merged message
                    // is delayed one second.
                    it is AppException.M2ServerError &&
                            it.errorCode == M2ServerErrorCode.EmailNotRegistered
                }.map {
                    StringSource.Res(R.string.forgotPasswordScreen_sentSuccess_text)
                }
        ).delay(1, TimeUnit.SECONDS).toFlowable(BackpressureStrategy.DROP)
    }

    // region Interface implementation
    override val profileView: ProfileView = this

    /**
     * Called by the view for each edit; the view supplies the validity, which is not checked again
     * here.
     */
    override fun emailChanged(email: String, isValid: Boolean) {
        emailChangedProperty.onNext(Pair(email, isValid))
    }

    override val profileViewModels: ProfileViewModels = this

    /**
     * Repeated taps each start a new request, because nothing here ignores them while one is still
     * running.
     */
    override fun sendLinkTapped() {
        sendLinkButtonTappedProperty.onNext(Unit)
    }

    /**
     * Feeds navigationStream, which drops taps under DROP backpressure when downstream can't keep
     * up.
     */
    override fun backTapped() {
        backTappedProperty.onNext(Unit)
    }
    // endregion
}
