/*
 * Binds a screen with a title, description, phone number input, two action buttons and a linked
 * disclaimer to streams from an injected presenter, and sends user actions back through
 * presenter.shoppingView. The phone number passed in goes through the controller's arguments to
 * the presenter's injection parameters. In onAttach every stream is subscribed with scopeProvider
 * before load() is called. The outcome leaves as a ControllerEvent passed to the optional result
 * listener.
 */
package com.obletix.ciapp.account.view

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.text.links.TextLinkSpan
import app.account.presenter.contracts.ShoppingBundle
import app.ui.base.BindingListenerController
import app.ui.binding.AccountRequestCodeControllerBinding
import app.ui.text.setText
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.showErrorDialog
import autodispose2.autoDispose
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import org.koin.core.parameter.parametersOf

class RequestCodeController(extras: Bundle) : BindingListenerController<AccountRequestCodeControllerBinding>(extras, inflateFunc = AccountRequestCodeControllerBinding::inflate) {
    /**
     * Stores the number under the same key that presenter reads; a null number is stored as null.
     */
    constructor(phoneNumber: String? = null): this(bundleOf(
        "RequestCode_phoneNumber" to phoneNumber
    ))

    // Results handed to the result listener of this controller
    sealed class ControllerEvent {
        object Back : ControllerEvent()
        data class CodeRequested(val verifyCode: VerifyCodeModel) : ControllerEvent()
    }

    /**
     * Resolved lazily on first access, so args must already hold the number; getString yields null
     * when none was given.
     */
    val presenter: ShoppingBundle by lazyInject { parametersOf(args.getString("RequestCode_phoneNumber")) }

    override fun onAttach(view: View) {
        updateBottomNav()
        // Toolbar navigation calls the same clear() as handleBack, so both back paths act alike.
        toolbar.setNavigationOnClickListener {
            presenter.shoppingView.clear()
        }
        presenter.shoppingViewModels.uiModel.subscribeWithScope(scopeProvider) { requestCode ->
            binding.titleHeaderView.bind(requestCode.header)
            binding.descriptionTextView.setText(requestCode.description)
            binding.phoneNumberInputText.bind(requestCode.phoneNumberTextInput)
            binding.sendSmsButton.setText(requestCode.smsButtonText)
            binding.receiveCallButton.setText(requestCode.phoneCallButtonText)
            // Both link spans are rebuilt on every uiModel emission; activity!! throws if the
            // controller has no activity at that moment.
            val termsOfUseLinkSpannable = TextLinkSpan(activity!!, onClick = presenter.shoppingView::showOptions)
            val privacyPolicyLinkSpannable = TextLinkSpan(activity!!, onClick = presenter.shoppingView::showSummary)
            // Segments are appended in reading order: submitting text, terms link, and-text,
            // privacy link, standard rates text.
            val string = AttributedString()
            string.append(requestCode.submittingText)
            string.append(requestCode.termsOfUseText, termsOfUseLinkSpannable)
            string.append(requestCode.andText)
            string.append(requestCode.privacyPolicyText, privacyPolicyLinkSpannable)
            string.append(requestCode.standardRatesText)
            binding.disclaimerTextView.setText(string)
            // One enableButtons flag drives both buttons.
            binding.sendSmsButton.isEnabled = requestCode.enableButtons
            binding.receiveCallButton.isEnabled = requestCode.enableButtons
        }
        // Each button has its own progress stream, so one can show progress while the other stays
        // idle.
        presenter.shoppingViewModels.sendSmsProgress.subscribeWithScope(scopeProvider) { state ->
            binding.root.updateProgressState(binding.sendSmsButton, state)
        }
        presenter.shoppingViewModels.receiveCallProgress.subscribeWithScope(scopeProvider) { state ->
            binding.root.updateProgressState(binding.receiveCallButton, state)
        }
        presenter.shoppingViewModels.dialogModel.subscribeWithScope(scopeProvider) { errorDialog -> showErrorDialog(errorDialog) }
        // Listener is nullable, so with no listener the close request is dropped.
        presenter.shoppingViewModels.closeRequests.subscribeWithScope(scopeProvider) { listener?.onResult(ControllerEvent.Back) }
        // Keyboard is hidden before the browser opens on top of this screen.
        presenter.shoppingViewModels.termsOfUseClicks.subscribeWithScope(scopeProvider) { webPage ->
            hideKeyboard()
            router.showWebBrowser(webPage, activity!!)
        }
        presenter.shoppingViewModels.verifyCodeModel.subscribeWithScope(scopeProvider) { result ->
            listener?.onResult(ControllerEvent.CodeRequested(result))
        }
        binding.sendSmsButton.clicks().autoDispose(scopeProvider).subscribe {
            hideKeyboard()
            presenter.shoppingView.showList()
        }

        binding.receiveCallButton.clicks().autoDispose(scopeProvider).subscribe {
            hideKeyboard()
            presenter.shoppingView.showEmpty()
        }
        // Each text change passes the text together with the input's validity at that moment.
        binding.phoneNumberInputText.textChanges.autoDispose(scopeProvider).subscribe { phoneNumber ->
            presenter.shoppingView.setFilter(phoneNumber, binding.phoneNumberInputText.isValid())
        }
        // Called last, after every subscription above is in place.
        presenter.shoppingView.load()
    }

    /**
     * Returning true consumes the back press and hands it to the presenter's clear().
     */
    override fun handleBack(): Boolean {
        presenter.shoppingView.clear()
        return true
    }
}
