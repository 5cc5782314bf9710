package com.obletix.ciapp.account.view

import android.view.View
import autodispose2.autoDispose
import com.obletix.ciapp.R
import app.account.presenter.contracts.HomeBundle
import app.account.profile.ActivityLaunchConsumer
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.browser.showAppleAuthentication
import com.obletix.ciapp.databinding.AccountControllerLoginBinding
import app.text.links.TextLinkSpan
import app.auth.apple.Failure
import app.auth.apple.Success
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.ui.observe
import com.obletix.ciapp.ui.push
import com.obletix.ciapp.ui.setAttributedText
import com.obletix.ciapp.ui.setEnabled
import com.obletix.ciapp.ui.setText
import com.obletix.ciapp.common.showErrorDialog
import app.ui.text.ResValue
import com.obletix.ciapp.ui.validity
import f.n.d.q.n
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.GlobalContext

/**
 * Login screen. It reports SignUp, Back or Close to its listener through LoginResult2, and
 * receives Apple sign-in results through onResult.
 */
class LoginController : BindingListenerController<AccountControllerLoginBinding>(AccountControllerLoginBinding::inflate),
    ResultListener {

    sealed class LoginResult2 {
        object SignUp : LoginResult2()
        object Back : LoginResult2()
        object Close : LoginResult2()
    }

    /**
     * Resolved from Koin on first access. LazyThreadSafetyMode.NONE adds no locking, so this must
     * not be first read from two threads at once.
     */
    private val presenter: HomeBundle by lazy(LazyThreadSafetyMode.NONE) {
        GlobalContext.get().koin.get<HomeBundle>()
    }

    override fun isToolbarEnabled(): Boolean = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()

        binding.closeImage.setOnClickListener {
            presenter.homeView.clearBadge()
        }

        // This block runs on every loginEntry emission. The spans, listeners and subscriptions
        // created inside it are therefore created again each time.
        presenter.homeViewModels.loginEntry().observe(helper) {
            binding.titleHeaderView.bind(it.titleHeader)

            val destTextLinkSpan = TextLinkSpan(
                context = context!!,
                linkTextColor = ResValue(R.color.color494746),
                pressedLinkTextColor = ResValue(R.color.color787573),
                onClick = { presenter.homeView.showRefresh() }
            )
            setAttributedText(
                binding.signUpTextView,
                AttributedString().apply {
                    append(StringSource.Res(R.string.loginScreen_signUp_text))
                    append(
                        StringSource.Res(R.string.loginScreen_signUp_link_text),
                        destTextLinkSpan
                    )
                }
            )

            if ("prod" != "prod") {
                setText(binding.signInWithAppleButton, it.appleSignInText)
            } else {
                binding.signInWithAppleButton.visibility = View.GONE
            }

            setText(binding.signInWithFacebookButton, it.facebookSignInText)

            // Facebook button events go to ActivityLaunchConsumer, which receives this controller.
            n.a(binding.signInWithFacebookButton)
                .autoDispose(helper)
                .subscribe(ActivityLaunchConsumer(this))

            binding.emailTextInputView.setValidationState(it.emailInput)
            binding.emailTextInputView.textChanges()
                .subscribe(LoginFieldConsumer(0, this))

            binding.passwordTextInputView.setValidationState(it.passwordInput)
            binding.passwordTextInputView.textChanges()
                .subscribe(LoginFieldConsumer(1, this))

            val destTextLinkSpan2 = TextLinkSpan(
                context = context!!,
                linkTextColor = ResValue(R.color.color494746),
                pressedLinkTextColor = ResValue(R.color.color787573),
                onClick = presenter.homeView::forgotPasswordTapped
            )
            setAttributedText(
                binding.forgotPasswordTextView,
                AttributedString().apply {
                    append(
                        StringSource.Res(R.string.loginScreen_forgotPassword_text),
                        destTextLinkSpan2
                    )
                }
            )
        }
        presenter.homeViewModels.signInEnabled().observe(helper) {
            setEnabled(binding.signInButton, it)
        }

        // Signs in from the password field once both fields are valid
        binding.passwordTextInputView.validity()
            .autoDispose(helper)
            .subscribe {
                hideKeyboard(this)
                // The email field is checked too because this stream comes only from the password
                // field.
                if (binding.emailTextInputView.isValid() && binding.passwordTextInputView.isValid()) {
                    presenter.homeView.signInTapped()
                }
            }

        // Events
        binding.signInButton.setOnClickListener {
            hideKeyboard(this)
            presenter.homeView.signInTapped()
        }
        n.a(binding.signInWithAppleButton)
            .autoDispose(helper)
            .subscribe {
                presenter.homeView.appleSignInTapped()
            }

        // Each sign-in path has its own progress stream, so only the matching button shows
        // progress.
        presenter.homeViewModels.signInProgress().observe(helper) {
            updateProgressState(
                rootView = binding.root,
                actionView = binding.signInButton,
                progressState = it
            )
        }
        presenter.homeViewModels.facebookSignInProgress().observe(helper) {
            updateProgressState(
                rootView = binding.root,
                actionView = binding.signInWithFacebookButton,
                progressState = it
            )
        }
        presenter.homeViewModels.errors().observe(helper) {
            showErrorDialog(this, it)
        }
        presenter.homeViewModels.appleSignInEvents().observe(helper) {
            hideKeyboard(this)
            // The Apple result comes back through onResult because this controller is passed as
            // the listener.
            showAppleAuthentication(router, context!!, this)
        }
        presenter.homeViewModels.forgotPasswordEvents().observe(helper) {
            router.push(ForgotPasswordController())
        }
        presenter.homeViewModels.signUpEvents().observe(helper) {
            hideKeyboard(this)
            // If there is no listener, the result is dropped.
            listener?.onResult(LoginResult2.SignUp)
        }
        presenter.homeViewModels.closeEvents().observe(helper) {
            hideKeyboard(this)
            listener?.onResult(LoginResult2.Close)
        }
        presenter.homeViewModels.backEvents().observe(helper) {
            hideKeyboard(this)
            listener?.onResult(LoginResult2.Back)
        }

        // This is called only after every observer above is registered, so anything it causes to
        // emit has somewhere to go.
        presenter.homeView.viewAttached()
    }

    /**
     * Only Success and Failure are handled. Any other result is ignored.
     */
    override fun onResult(result: Any) {
        when (result) {
            is Success -> presenter.homeView.showUserAccount(result.userAccount)
            is Failure -> presenter.homeView.showError(result.throwable)
        }
    }

    /**
     * Back is always consumed here and left to the presenter. Actual navigation arrives later
     * through backEvents as LoginResult2.Back.
     */
    override fun handleBack(): Boolean {
        presenter.homeView.backTapped()
        return true
    }

}
