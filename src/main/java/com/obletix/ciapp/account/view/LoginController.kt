/*
 * Builds the sign-in screen from the presenter's streams and sends user actions back to the
 * presenter. On attach it binds the login-entry model to the header, links, social buttons and
 * input fields. It then subscribes to the enablement, progress, error and navigation streams, and
 * calls viewAttached last, after every subscription is in place. Navigation that leaves the screen
 * goes to the listener as a LoginResult2, while the Apple sign-in outcome comes back through
 * onResult.
 */
package com.obletix.ciapp.account.view

import android.view.View
import autodispose2.autoDispose
import com.obletix.ciapp.R
import app.account.presenter.contracts.HomeBundle
import app.account.profile.ActivityLaunchConsumer
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.browser.showAppleAuthentication
import app.ui.binding.AccountControllerLoginBinding
import app.text.links.TextLinkSpan
import app.auth.apple.Failure
import app.auth.apple.Success
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.subscribeWithScope
import app.ui.text.setText
import com.jakewharton.rxbinding4.view.clicks
import unnamed.LoginFieldConsumer
import com.obletix.ciapp.common.showErrorDialog
import app.ui.text.Value
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class LoginController : BindingListenerController<AccountControllerLoginBinding>(inflateFunc = AccountControllerLoginBinding::inflate),
    ResultListener {

    /**
     * Outcomes handed to the listener; the parent flow maps each one to its own navigation.
     */
    sealed class LoginResult2 {
        object SignUp : LoginResult2()
        object Back : LoginResult2()
        object Close : LoginResult2()
    }

    /**
     * Resolved from the global Koin context on first access and reused afterwards; NONE mode takes
     * no lock.
     */
    val presenter: HomeBundle by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<HomeBundle>()
    }

    override val isToolbarEnabled = false
    override val isBottomNavEnabled = false

    /**
     * Kept so each new login-entry emission can drop the previous text-change subscription before
     * subscribing again.
     */
    private var emailTextDisposable: Disposable? = null
    private var passwordTextDisposable: Disposable? = null

    override fun onAttach(view: View) {
        updateBottomNav()

        binding.closeImage.setOnClickListener {
            presenter.homeView.closeTapped()
        }

        // The whole block runs again on every login-entry emission, so spans, texts and field
        // subscriptions are rebuilt each time.
        presenter.homeViewModels.loginEntry().subscribeWithScope(helper) {
            binding.titleHeaderView.bind(it.titleHeader)

            // activity!! throws if the model arrives while the controller has no activity.
            val destTextLinkSpan = TextLinkSpan(
                context = activity!!,
                textColor = Value.ResValue(R.color.color494746),
                hoverColor = Value.ResValue(R.color.color787573),
                onClick = { presenter.homeView.signUpTapped() }
            )
            // Plain prompt followed by a tappable link; the tap calls signUpTapped, and the
            // resulting signUpEvents emission below reports SignUp to the listener.
            binding.signUpTextView.setText(
                AttributedString().apply {
                    append(StringSource.Res(R.string.loginScreen_signUp_text))
                    append(
                        StringSource.Res(R.string.loginScreen_signUp_link_text),
                        destTextLinkSpan
                    )
                }
            )

            if ("prod" != "prod") {
                binding.signInWithAppleButton.setText(it.appleSignInText)
            } else {
                binding.signInWithAppleButton.visibility = View.GONE
            }

            binding.signInWithFacebookButton.setText(it.facebookSignInText)

            // Facebook taps go to a consumer built from this controller rather than straight to
            // the presenter.
            binding.signInWithFacebookButton.clicks()
                .autoDispose(helper)
                .subscribe(ActivityLaunchConsumer(this))

            binding.emailTextInputView.bind(it.emailInput)
            // Without this dispose, each re-emission would add another subscriber to the same
            // field alongside the autoDispose-scoped ones.
            emailTextDisposable?.dispose()
            emailTextDisposable = binding.emailTextInputView.textChanges
                .autoDispose(helper)
                .subscribe(LoginFieldConsumer<String>(0, this))

            binding.passwordTextInputView.bind(it.passwordInput)
            passwordTextDisposable?.dispose()
            passwordTextDisposable = binding.passwordTextInputView.textChanges
                .autoDispose(helper)
                .subscribe(LoginFieldConsumer<String>(1, this))

            val destTextLinkSpan2 = TextLinkSpan(
                context = activity!!,
                textColor = Value.ResValue(R.color.color494746),
                hoverColor = Value.ResValue(R.color.color787573),
                onClick = presenter.homeView::forgotPasswordTapped
            )
            // The entire text is the link; its tap leads through forgotPasswordEvents to pushing
            // ForgotPasswordController.
            binding.forgotPasswordTextView.setText(
                AttributedString().apply {
                    append(
                        StringSource.Res(R.string.loginScreen_forgotPassword_text),
                        destTextLinkSpan2
                    )
                }
            )
        }
        presenter.homeViewModels.signInEnabled().subscribeWithScope(helper) {
            binding.signInButton.isEnabled = it
        }

        // Signs in from the password field once both fields are valid
        binding.passwordTextInputView.inputActions()
            .autoDispose(helper)
            .subscribe {
                hideKeyboard()
                // The keyboard action bypasses the disabled sign-in button, so validity is checked
                // here; with either field invalid it only hides the keyboard.
                if (binding.emailTextInputView.isValid() && binding.passwordTextInputView.isValid()) {
                    presenter.homeView.signInTapped()
                }
            }

        // Events
        binding.signInButton.setOnClickListener {
            // No validity check is needed because signInEnabled keeps the button disabled until
            // the presenter allows it.
            hideKeyboard()
            presenter.homeView.signInTapped()
        }
        binding.signInWithAppleButton.clicks()
            .autoDispose(helper)
            .subscribe {
                presenter.homeView.appleSignInTapped()
            }

        presenter.homeViewModels.signInProgress().subscribeWithScope(helper) {
            // Shows progress on the sign-in button while the presenter reports true.
            binding.root.updateProgressState(binding.signInButton, it)
        }
        presenter.homeViewModels.facebookSignInProgress().subscribeWithScope(helper) {
            binding.root.updateProgressState(binding.signInWithFacebookButton, it)
        }
        presenter.homeViewModels.errors().subscribeWithScope(helper) {
            showErrorDialog(it)
        }
        presenter.homeViewModels.appleSignInEvents().subscribeWithScope(helper) {
            hideKeyboard()
            // Passing this as the result target makes the Apple outcome arrive in onResult.
            router.showAppleAuthentication(activity!!, this)
        }
        presenter.homeViewModels.forgotPasswordEvents().subscribeWithScope(helper) {
            router.pushController(ForgotPasswordController())
        }
        presenter.homeViewModels.signUpEvents().subscribeWithScope(helper) {
            hideKeyboard()
            // With no listener set, the event only hides the keyboard.
            listener?.onResult(LoginResult2.SignUp)
        }
        presenter.homeViewModels.closeEvents().subscribeWithScope(helper) {
            hideKeyboard()
            listener?.onResult(LoginResult2.Close)
        }
        presenter.homeViewModels.backEvents().subscribeWithScope(helper) {
            hideKeyboard()
            listener?.onResult(LoginResult2.Back)
        }

        presenter.homeView.viewAttached()
    }

    override fun onResult(result: Any) {
        // Success forwards the user account and Failure its throwable; any other result is
        // ignored.
        when (result) {
            is Success -> presenter.homeView.appleSignInSucceeded(result.userAccount)
            is Failure -> presenter.homeView.appleSignInFailed(result.throwable)
        }
    }

    override fun handleBack(): Boolean {
        // Back is always consumed here and left to the presenter, whose backEvents emission then
        // reports Back.
        presenter.homeView.backTapped()
        return true
    }

}
