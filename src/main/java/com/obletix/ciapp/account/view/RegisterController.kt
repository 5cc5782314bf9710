/*
 * Runs the registration screen by linking a presenter's streams to a bound layout and turning taps
 * and text edits back into presenter calls. In onAttach, the content stream fills in the header,
 * the sign-in and disclaimer text, the social buttons and the email, password and zip form.
 * Separate streams drive the join button's enabled state, the progress indicators, errors and
 * navigation. Navigation results reach the listener as Action values. Apple sign-in outcomes
 * return through onResult, and every subscription is bound to scopeProvider.
 */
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
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.subscribeWithScope
import app.auth.apple.Failure
import app.auth.apple.Success
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import app.ui.text.Value
import app.ui.text.setText
import com.obletix.ciapp.common.showErrorDialog
import app.ui.binding.AccountControllerRegisterBinding
import app.ui.binding.AccountViewRegisterExpandableContentBinding
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import app.ui.atoms.ExpansionButtonView
import app.text.links.TextLinkSpan
import com.jakewharton.rxbinding4.view.clicks

class RegisterController : BindingListenerController<AccountControllerRegisterBinding>(inflateFunc = AccountControllerRegisterBinding::inflate),
    ResultListener {

    /**
     * Resolved on first access, so the presenter is fetched the first time onAttach reads it.
     */
    val presenter by lazyInject<SettingsBundle>()

    /**
     * Inflated once with no parent and kept for the controller's lifetime, so each content
     * emission rebinds and reattaches the same form views.
     */
    val expansionContentBinding: AccountViewRegisterExpandableContentBinding by lazy {
        AccountViewRegisterExpandableContentBinding.inflate(LayoutInflater.from(activity), null, false)
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        // Each content emission rebuilds the texts and re-subscribes the form listeners from that
        // entry.
        presenter.settingsViewModels.getContent().subscribeWithScope(scopeProvider) { entry ->

            binding.titleHeaderView.bind(entry.header)

            // Sign-In
            val signInLink = TextLinkSpan(
                activity!!,
                textColor = Value.ResValue(R.color.color494746),
                hoverColor = Value.ResValue(R.color.color787573),
                onClick = {
                    presenter.settingsView.onBackTapped()
                }
            )
            // The sign-in line is plain text followed by a tappable span that calls onBackTapped
            // on the presenter's view.
            val signInString = AttributedString()
            signInString.append(entry.signInText)
            signInString.append(entry.signInSpanText, signInLink)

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

            expansionContentBinding.emailTextInputView.bind(entry.email)
            expansionContentBinding.passwordValidatedTextInputView.bindTo(entry.password)
            expansionContentBinding.zipTextInputView.bind(entry.zip)
            // The form sits inside the expandable view, with a button bound from
            // entry.expansionButton acting as the toggle.
            binding.signUpExpandableView.attachContent(
                ExpansionButtonView(activity!!).apply { bind(entry.expansionButton) },
                expansionContentBinding.root
            )
            // Each text field reports its changes through a consumer tagged with a fixed index:
            // email 0, password 1, zip 2.
            expansionContentBinding.emailTextInputView.textChanges
                .autoDispose(scopeProvider)
                .subscribe(RegisterFieldConsumer<String>(0, this))

            expansionContentBinding.passwordValidatedTextInputView.textChanges
                .autoDispose(scopeProvider).subscribe(RegisterFieldConsumer<String>(1, this))

            expansionContentBinding.zipTextInputView.textChanges
                .autoDispose(scopeProvider).subscribe(RegisterFieldConsumer<String>(2, this))

            // An input action on the zip field, the last field, goes to the check consumer instead
            // of the field consumer.
            expansionContentBinding.zipTextInputView.inputActions()
                .autoDispose(scopeProvider)
                .subscribe(RegisterCheckConsumer(this))

            // Made non-focusable so that tapping join fires its click directly instead of first
            // taking focus.
            expansionContentBinding.joinButton.isFocusable = false
            expansionContentBinding.joinButton.clicks().autoDispose(scopeProvider)
                .subscribe(RegisterNavigationConsumer(this))


            // Disclaimer
            val termsOfUserLink = TextLinkSpan(activity!!, onClick = presenter.settingsView::openTermsOfUse)
            val privacyPolicyLink = TextLinkSpan(activity!!, onClick = presenter.settingsView::openPrivacyPolicy)
            val ccpaLink = TextLinkSpan(activity!!, onClick = presenter.settingsView::openCCPA)
            // The pieces are appended in reading order: agree text, Terms of Use link, "and" text,
            // Privacy Policy link, marketing text, CCPA link, California residents text.
            val disclaimerString = AttributedString()

            disclaimerString.append(entry.agreeToText)

            disclaimerString.append(entry.termsOfUserSpanText, termsOfUserLink)

            disclaimerString.append(entry.andText)

            disclaimerString.append(entry.privacyPolicySpanText, privacyPolicyLink)

            disclaimerString.append(entry.marketingEmailsText)

            disclaimerString.append(entry.ccpaSpanText, ccpaLink)

            disclaimerString.append(entry.californiaResidentsText)

            binding.disclaimerTextView.setText(disclaimerString)
        }

        // The join button is enabled only while the latest value from getCanSubmit is true.
        presenter.settingsViewModels.getCanSubmit().subscribeWithScope(scopeProvider) {
            expansionContentBinding.joinButton.isEnabled = it
        }
        presenter.settingsViewModels.getRegisterProgress().subscribeWithScope(scopeProvider) {
            binding.root.updateProgressState(
                expansionContentBinding.joinButton,
                it
            )
        }
        presenter.settingsViewModels.getFacebookProgress().subscribeWithScope(scopeProvider) {
            binding.root.updateProgressState(
                binding.registerWithFacebookButton,
                it
            )
        }

        presenter.settingsViewModels.getError().subscribeWithScope(scopeProvider) {
            showErrorDialog(it)
        }

        // The Registered, Close and Back streams all hide the keyboard first and then hand the
        // matching Action to the listener, if one is set.
        presenter.settingsViewModels.getRegistered().subscribeWithScope(scopeProvider) {
            hideKeyboard()
            listener?.onResult(Action.Registered)
        }

        presenter.settingsViewModels.getClose().subscribeWithScope(scopeProvider) {
            hideKeyboard()
            listener?.onResult(Action.Close)
        }

        // Emissions on the cancel stream open Apple authentication with this controller as the
        // result receiver, and the outcome comes back through onResult.
        presenter.settingsViewModels.getCancelStream().subscribeWithScope(scopeProvider) {
            hideKeyboard()
            router.showAppleAuthentication(activity!!, this)
        }

        presenter.settingsViewModels.getBackStream().subscribeWithScope(scopeProvider) {
            hideKeyboard()
            listener?.onResult(Action.Back)
        }

        presenter.settingsViewModels.getOpenLink().subscribeWithScope(scopeProvider) {
            hideKeyboard()
            router.showWebBrowser(it, activity!!)
        }

        binding.closeImage.clicks().autoDispose(scopeProvider).subscribe { presenter.settingsView.clear() }
        binding.registerWithAppleButton.clicks().autoDispose(scopeProvider)
            .subscribe { presenter.settingsView.onLoginWithAppleTapped() }

        // Called after every stream is subscribed, so values produced by the refresh reach
        // subscribers that are already in place.
        presenter.refresh()
    }

    /**
     * The back press is forwarded to the presenter as a cancel, and returning true reports it as
     * handled here.
     */
    override fun handleBack(): Boolean {
        presenter.settingsView.onCancelTapped()
        return true
    }

    /**
     * A Success passes its account to saveItem and a Failure passes its throwable to saveText,
     * while any other result type is ignored.
     */
    override fun onResult(result: Any) {
        when (result) {
            is Success -> presenter.settingsView.saveItem(result.userAccount)
            is Failure -> presenter.settingsView.saveText(result.throwable)
        }
    }

    override val isToolbarEnabled = false
    override val isBottomNavEnabled = false

    /**
     * These are the navigation outcomes passed to the listener through onResult.
     */
    sealed class Action {
        object Registered : Action()
        object Close : Action()
        object Back : Action()
    }
}
