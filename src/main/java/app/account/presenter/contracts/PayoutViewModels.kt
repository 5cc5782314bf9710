/*
 * HomeBundle exposes these as homeViewModels, the streams the login view observes; each Unit
 * stream carries only the moment to navigate.
 */
package app.account.presenter.contracts

import app.account.profile.LoginEntry
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * The login screen's content, form state, progress, errors and navigation signals.
 */
interface PayoutViewModels {
    fun loginEntry(): Flowable<LoginEntry>
    fun signInEnabled(): Flowable<Boolean>
    /**
     * Progress of the email and password sign-in; Facebook sign-in reports on its own stream
     * below.
     */
    fun signInProgress(): Flowable<ProgressState>
    fun facebookSignInProgress(): Flowable<ProgressState>
    fun errors(): Flowable<ErrorDialogUIModel>
    fun appleSignInEvents(): Flowable<Unit>
    fun forgotPasswordEvents(): Flowable<Unit>
    fun signUpEvents(): Flowable<Unit>
    fun closeEvents(): Flowable<Unit>
    fun backEvents(): Flowable<Unit>
}
