/*
 * Drives the forgot-password screen from presenter streams and sends user input back to the
 * presenter. The deep-link stream renders the header, text, email field and send button, and the
 * navigation stream closes the screen. Message and user streams open dialogs, and the progress
 * stream toggles the send button's loading state. Email edits, send taps and back presses go to
 * presenter.profileView. Every subscription is scoped to helper, and presenter.refresh() runs only
 * after all of them exist, so anything it pushes reaches the handlers.
 */
package com.obletix.ciapp.account.view

import android.view.View
import app.account.presenter.contracts.ProfileBundle
import app.ui.base.BindingController
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.text.setText
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.common.showErrorDialog
import autodispose2.autoDispose
import com.obletix.ciapp.common.views.DialogController
import app.ui.binding.AccountForgotPasswordControllerBinding
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks

class ForgotPasswordController :
    BindingController<AccountForgotPasswordControllerBinding>(inflateFunc = AccountForgotPasswordControllerBinding::inflate),
    ResultListener {

    val presenter: ProfileBundle by lazyInject()

    override fun onAttach(view: View) {
        updateBottomNav()

        presenter.profileViewModels.deepLinkStream
            .subscribeWithScope(helper) { forgotPassword ->
                binding.titleHeaderView.bind(forgotPassword.header)
                binding.descriptionTextView.setText(forgotPassword.description)
                binding.emailTextInputView.bind(forgotPassword.emailAddressTextInput)
                binding.sendLinkButton.setText(forgotPassword.sendLinkTitle)
                // Whether the button is enabled comes from the view model, not from any check made
                // here.
                binding.sendLinkButton.isEnabled = forgotPassword.isLinkButtonEnabled
            }

        presenter.profileViewModels.navigationStream
            .subscribeWithScope(helper) {
                // The keyboard is hidden before popping, so it does not stay open over the
                // previous screen.
                hideKeyboard()
                router.popController(this)
            }

        presenter.profileViewModels.messageStream
            .subscribeWithScope(helper) { message ->
                hideKeyboard()
                showDialog(DialogUIModel(description = message))
            }

        presenter.profileViewModels.progressStream
            .subscribeWithScope(helper) { progressState ->
                binding.root.updateProgressState(binding.sendLinkButton, progressState)
            }

        presenter.profileViewModels.userStream
            .subscribeWithScope(helper) { errorDialog ->
                showErrorDialog(errorDialog)
            }

        // Each edit sends the field's current validity with the text, and the presenter uses both
        // to build the next view model.
        binding.emailTextInputView.textChanges.autoDispose(helper)
            .subscribe { email -> presenter.profileView.emailChanged(email, binding.emailTextInputView.isValid()) }
        binding.sendLinkButton.clicks().autoDispose(helper)
            .subscribe {
                hideKeyboard()
                presenter.profileView.sendLinkTapped()
            }

        presenter.refresh()
    }

    override fun onResult(result: Any) {
        // Handle controller results
        when (result) {
            DialogController.Result.Dismiss -> {
                // Closing a dialog, such as the message dialog shown after a send, pops the
                // screen. Results of any other kind are ignored.
                router.popController(this)
            }
        }
    }

    /**
     * Back is always consumed here; the screen closes only when the presenter emits on
     * navigationStream.
     */
    override fun handleBack(): Boolean {
        presenter.profileView.backTapped()
        return true
    }
}
