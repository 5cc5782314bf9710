package com.obletix.ciapp.account.view

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.text.links.TextLinkSpan
import app.account.presenter.contracts.ShoppingBundle
import app.platform.main.ui.base.KotlinViewController2
import app.platform.main.ui.bindAttributedText
import app.platform.main.ui.bindButtonState
import app.platform.main.ui.bindText
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.showErrorDialog
import app.platform.main.ui.subscribeWithoutError
import autodispose2.autoDispose
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.databinding.AccountRequestCodeControllerBinding
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import org.koin.core.parameter.parametersOf

class RequestCodeController(extras: Bundle) : KotlinViewController2<AccountRequestCodeControllerBinding>(extras, AccountRequestCodeControllerBinding::inflate) {
    /**
     * The key must match the one read for the presenter parameters.
     */
    constructor(phoneNumber: String? = null): this(bundleOf(
        "RequestCode_phoneNumber" to phoneNumber
    ))

    // Results handed to the result listener of this controller
    sealed class ControllerEvent2 {
        object Back : ControllerEvent2()
        data class CodeRequested(val verifyCode: VerifyCodeModel) : ControllerEvent2()
    }

    /**
     * Created lazily on first use; the phone number comes from the bundle key written by the
     * secondary constructor and is null when none was given.
     */
    val presenter: ShoppingBundle by lazyInject { parametersOf(args.getString("RequestCode_phoneNumber")) }

    override fun onAttach(view: View) {
        updateBottomNav()
        // Same path as handleBack, so toolbar and system back behave alike.
        toolbar.setNavigationOnClickListener {
            presenter.shoppingView.clear()
        }
        presenter.shoppingViewModels.uiModels.subscribeWithoutError(scopeProvider) { requestCode ->
            binding.titleHeaderView.bind(requestCode.titleHeader)
            binding.descriptionTextView.bindText(requestCode.description)
            binding.phoneNumberInputText.configure(requestCode.phoneNumberInput)
            binding.sendSmsButton.bindText(requestCode.sendSmsButtonText)
            binding.receiveCallButton.bindText(requestCode.receiveCallButtonText)
            // The link spans are rebuilt on every UI model emission, each bound to the current
            // presenter handlers.
            val termsOfUseLinkSpannable = TextLinkSpan(context!!, onClick = presenter.shoppingView::termsOfUseTapped)
            val privacyPolicyLinkSpannable = TextLinkSpan(context!!, onClick = presenter.shoppingView::privacyPolicyTapped)
            val string = AttributedString()
            string.append(requestCode.disclaimerPrefix)
            string.appendSpanned(requestCode.termsOfUse, termsOfUseLinkSpannable)
            string.append(requestCode.disclaimerMiddle)
            string.appendSpanned(requestCode.privacyPolicy, privacyPolicyLinkSpannable)
            string.append(requestCode.disclaimerSuffix)
            binding.disclaimerTextView.bindAttributedText(string)
            // Both buttons share one state, so they are enabled or disabled together.
            binding.sendSmsButton.bindButtonState(requestCode.buttonState)
            binding.receiveCallButton.bindButtonState(requestCode.buttonState)
        }
        presenter.shoppingViewModels.smsProgress.subscribeWithoutError(scopeProvider) { state ->
            binding.root.updateProgressState(binding.sendSmsButton, state)
        }
        presenter.shoppingViewModels.callProgress.subscribeWithoutError(scopeProvider) { state ->
            binding.root.updateProgressState(binding.receiveCallButton, state)
        }
        presenter.shoppingViewModels.errorDialogs.subscribeWithoutError(scopeProvider) { errorDialog -> showErrorDialog(errorDialog) }
        presenter.shoppingViewModels.backEvents.subscribeWithoutError(scopeProvider) { resultListener?.onResult(ControllerEvent2.Back) }
        presenter.shoppingViewModels.webPages.subscribeWithoutError(scopeProvider) { webPage ->
            hideKeyboard()
            showWebBrowser(router, webPage, context!!)
        }
        presenter.shoppingViewModels.codeRequested.subscribeWithoutError(scopeProvider) { result ->
            resultListener?.onResult(ControllerEvent2.CodeRequested(result))
        }
        binding.sendSmsButton.clicks().autoDispose(scopeProvider).subscribe {
            hideKeyboard()
            presenter.shoppingView.showList()
        }

        binding.receiveCallButton.clicks().autoDispose(scopeProvider).subscribe {
            hideKeyboard()
            presenter.shoppingView.showEmpty()
        }
        // Validity is read from the input at each change and passed along with the text.
        binding.phoneNumberInputText.textChanges().autoDispose(scopeProvider).subscribe { phoneNumber ->
            presenter.shoppingView.setFilter(phoneNumber, binding.phoneNumberInputText.isValid())
        }
        // Called last, after every stream above is subscribed, so the first emissions of load
        // reach these handlers.
        presenter.shoppingView.load()
    }

    /**
     * Always consumes the back press; the result reaches the listener through backEvents rather
     * than here.
     */
    override fun handleBack(): Boolean {
        presenter.shoppingView.clear()
        return true
    }
}
