package com.obletix.ciapp.account.view

import android.view.View
import app.account.presenter.contracts.ProfileBundle
import app.ui.base.BindingController
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.setEnabledState
import app.ui.setText
import app.ui.showBasicDialog
import com.obletix.ciapp.common.showErrorDialog
import app.ui.subscribe
import autodispose2.autoDispose
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.databinding.AccountForgotPasswordControllerBinding
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks

/**
 * Collects an email for a reset link. Screen state comes from presenter outputs, and user input
 * goes to presenter.profileView.
 */
class ForgotPasswordController :
    BindingController<AccountForgotPasswordControllerBinding>(inflater = AccountForgotPasswordControllerBinding::inflate),
    ResultListener {

    val presenter: ProfileBundle by lazyInject()

    override fun onAttach(view: View) {
        updateBottomNav()

        presenter.outputs.uiModels()
            .subscribe(helper) { forgotPassword ->
                binding.titleHeaderView.bind(forgotPassword.header)
                binding.descriptionTextView.setText(forgotPassword.description)
                binding.emailTextInputView.setValidationState(forgotPassword.emailAddressTextInput)
                binding.sendLinkButton.setText(forgotPassword.sendLinkTitle)
                // Whether the button is enabled is decided by the presenter, not by local field
                // validity.
                binding.sendLinkButton.setEnabledState(forgotPassword.linkButtonEnabled)
            }

        presenter.outputs.backClicks()
            .subscribe(helper) {
                hideKeyboard()
                router.popController(this)
            }

        presenter.outputs.dialogMessages()
            .subscribe(helper) { message ->
                hideKeyboard()
                showBasicDialog(message)
            }

        presenter.outputs.progressStates()
            .subscribe(helper) { progressState ->
                updateProgressState(binding.root, binding.sendLinkButton, progressState)
            }

        presenter.outputs.errorDialogs()
            .subscribe(helper) { errorDialog ->
                showErrorDialog(errorDialog)
            }

        // Every edit sends the text with the field's current validity, so the presenter
        // re-evaluates on each change.
        binding.emailTextInputView.textChanges().autoDispose(helper)
            .subscribe { email -> presenter.profileView.showField(email, binding.emailTextInputView.isValid()) }
        binding.sendLinkButton.clicks().autoDispose(helper)
            .subscribe {
                hideKeyboard()
                presenter.profileView.showSaveSuccess()
            }

        // Called after all subscriptions are set up, so outputs produced while loading have
        // handlers.
        presenter.profileView.loadData()
    }

    override fun onResult(result: Any) {
        // Handle controller results
        when (result) {
            // Dismissing the dialog also closes this screen.
            DialogController.Result.Dismiss -> {
                router.popController(this)
            }
        }
    }

    /**
     * Back is always consumed here. The screen closes only when backClicks emits.
     */
    override fun handleBack(): Boolean {
        presenter.profileView.showSaveError()
        return true
    }
}
