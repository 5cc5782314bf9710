package com.obletix.ciapp.account.view

import android.view.LayoutInflater
import android.view.View
import autodispose2.autoDispose
import com.obletix.ciapp.BuildConfig
import com.obletix.ciapp.R
import app.account.presenter.contracts.SettingsBundle
import app.account.profile.AttachConsumer
import app.account.profile.RegisterCheckConsumer
import unnamed.RegisterFieldConsumer
import app.account.profile.RegisterNavigationConsumer
import com.obletix.ciapp.common.browser.showAppleAuthentication
import com.obletix.ciapp.common.browser.showWebBrowser
import app.auth.apple.Failure
import app.auth.apple.Success
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.core.inputActions
import app.ui.text.Value
import com.obletix.ciapp.core.setText
import com.obletix.ciapp.common.showErrorDialog
import com.obletix.ciapp.core.subscribe
import com.obletix.ciapp.core.updateEnabled
import com.obletix.ciapp.databinding.AccountControllerRegisterBinding
import com.obletix.ciapp.databinding.AccountViewRegisterExpandableContentBinding
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import app.ui.atoms.ExpansionButtonView
import app.text.links.TextLinkSpan
import com.jakewharton.rxbinding4.view.clicks

class RegisterController : BindingListenerController<AccountControllerRegisterBinding>(AccountControllerRegisterBinding::inflate),
    ResultListener {

    val presenter by lazyInject<SettingsBundle>()

    /**
     * Inflated lazily with no parent, so the same views and their state outlive detach and
     * re-attach, while the subscriptions on them are renewed in each onAttach.
     */
    val expansionContentBinding: AccountViewRegisterExpandableContentBinding by lazy {
        AccountViewRegisterExpandableContentBinding.inflate(LayoutInflater.from(context), null, false)
    }

    override fun onAttach(view: View) {
        setupController()

        presenter.settingsViewModels.entry.subscribe(scopeProvider) { entry ->

            binding.titleHeaderView.bind(entry.header)

            // Sign-In
            val signInLink = TextLinkSpan(
                context!!,
                link = Value.Res(R.color.color494746),
                normal = Value.Res(R.color.color787573),
                onClick = {
                    presenter.settingsView.showDeleteDialog()
                }
            )
            val signInString = AttributedString()
            signInString.append(entry.signInText)
            signInString.append(
                text = entry.signInSpanText,
                span = signInLink
            )

            binding.signInTextView.setText(signInString)

            // Apple login
            if (BuildConfig.FLAVOR != "prod") {
                binding.registerWithAppleButton.setText(entry.appleRegisterText)
            } else
                binding.registerWithAppleButton.visibility = View.GONE

            binding.registerWithFacebookButton.setText(entry.facebookRegisterText)
            binding.registerWithFacebookButton.clicks().autoDispose(scopeProvider).subscribe(
                AttachConsumer(
                    this
                )
            )

            expansionContentBinding.emailTextInputView.setValidationState(entry.email)
            expansionContentBinding.passwordValidatedTextInputView.setValidationState(entry.password)
            expansionContentBinding.zipTextInputView.setValidationState(entry.zip)
            // The expansion content is inflated once per controller and re-attached on every entry
            // emission, with the button view rebuilt each time.
            binding.signUpExpandableView.attachContent(
                ExpansionButtonView(context!!).apply { bind(entry.expansionButton) },
                expansionContentBinding.root
            )
            // The first argument tells the consumer which field changed: 0 email, 1 password, 2
            // zip.
            expansionContentBinding.emailTextInputView.textChanges()
                .autoDispose(scopeProvider)
                .subscribe(RegisterFieldConsumer(0, this))

            expansionContentBinding.passwordValidatedTextInputView.textChanges()
                .autoDispose(scopeProvider).subscribe(RegisterFieldConsumer(1, this))

            expansionContentBinding.zipTextInputView.textChanges()
                .autoDispose(scopeProvider).subscribe(RegisterFieldConsumer(2, this))

            // Only the zip field, the last input, forwards keyboard actions, so submitting from it
            // runs the register check.
            expansionContentBinding.zipTextInputView.inputActions()
                .autoDispose(scopeProvider)
                .subscribe(RegisterCheckConsumer(this))

            // A non-focusable button takes no focus on tap, so the first tap goes straight to the
            // click.
            expansionContentBinding.joinButton.isFocusable = false
            expansionContentBinding.joinButton.clicks().autoDispose(scopeProvider)
                .subscribe(RegisterNavigationConsumer(this))


            // Disclaimer
            val termsOfUserLink = TextLinkSpan(context!!, onClick = presenter.settingsView::termsOfUseTapped)
            val privacyPolicyLink = TextLinkSpan(context!!, onClick = presenter.settingsView::privacyPolicyTapped)
            val ccpaLink = TextLinkSpan(context!!, onClick = presenter.settingsView::ccpaTapped)
            // Pieces are appended in reading order, with plain text between the linked spans;
            // reordering the appends reorders the sentence.
            val disclaimerString = AttributedString()

            disclaimerString.append(entry.agreeToText)

            disclaimerString.append(
                text = entry.termsOfUserSpanText,
                span = termsOfUserLink
            )

            disclaimerString.append(entry.andText)

            disclaimerString.append(
                text = entry.privacyPolicySpanText,
                span = privacyPolicyLink
            )

            disclaimerString.append(entry.marketingEmailsText)

            disclaimerString.append(
                text = entry.ccpaSpanText,
                span = ccpaLink
            )

            disclaimerString.append(entry.californiaResidentsText)

            binding.disclaimerTextView.setText(disclaimerString)
        }

        // The join button follows the presenter's enabled flag rather than the field state
        // directly.
        presenter.settingsViewModels.joinEnabled.subscribe(scopeProvider) {
            expansionContentBinding.joinButton.updateEnabled(
                it
            )
        }
        presenter.settingsViewModels.state.subscribe(scopeProvider) {
            // Progress for the join and Facebook buttons is tracked by separate streams, so each
            // shows its own loading state.
            binding.root.updateProgressState(
                expansionContentBinding.joinButton,
                it
            )
        }
        presenter.settingsViewModels.facebookState.subscribe(scopeProvider) {
            binding.root.updateProgressState(
                binding.registerWithFacebookButton,
                it
            )
        }

        presenter.settingsViewModels.error.subscribe(scopeProvider) {
            showErrorDialog(
                this,
                it
            )
        }

        presenter.settingsViewModels.termsClicks.subscribe(scopeProvider) {
            // The keyboard is dismissed before leaving this screen so it does not stay over the
            // next one.
            hideKeyboard()
            listener?.onResult(Action.Terms)
        }

        presenter.settingsViewModels.privacyClicks.subscribe(scopeProvider) {
            hideKeyboard()
            listener?.onResult(Action.Privacy)
        }

        presenter.settingsViewModels.appleAuthClicks.subscribe(scopeProvider) {
            hideKeyboard()
            showAppleAuthentication(router, context!!, this)
        }

        presenter.settingsViewModels.backClicks.subscribe(scopeProvider) {
            hideKeyboard()
            listener?.onResult(Action.Back)
        }

        presenter.settingsViewModels.webPageClicks.subscribe(scopeProvider) {
            hideKeyboard()
            showWebBrowser(router, it,  context!!)
        }

        binding.closeImage.clicks().autoDispose(scopeProvider).subscribe { presenter.settingsView.clear() }
        binding.registerWithAppleButton.clicks().autoDispose(scopeProvider)
            .subscribe { presenter.settingsView.registerWithAppleTapped() }

        // Runs only after every subscription above is in place, so nothing emitted while loading
        // is missed.
        presenter.settingsView.load();
    }

    /**
     * Always consumes the back press; the presenter decides what hiding means.
     */
    override fun onBackPressed(): Boolean {
        presenter.settingsView.hide()
        return true
    }

    /**
     * Receives the outcome of the Apple flow started with this controller as listener; any other
     * result type is ignored.
     */
    override fun onResult(result: Any) {
        when (result) {
            is Success -> presenter.settingsView.showUserAccount(result.userAccount);
            is Failure -> presenter.settingsView.showError(result.throwable);
        }
    }

    override fun isToolbarEnabled() = false
    override val isBottomNavEnabled get() = false

    sealed class Action {
        object Terms : Action()
        object Privacy : Action()
        object Back : Action()
    }
}
