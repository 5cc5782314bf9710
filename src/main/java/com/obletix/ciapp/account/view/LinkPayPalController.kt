/*
 * Shows a form for linking a PayPal account, driven by a presenter resolved from Koin with the
 * screen context read from this controller's arguments. On attach it subscribes to the presenter's
 * view-model streams. Content emissions rebuild the header, the description with a tappable
 * registration link, three inputs and the button texts. Progress, error and web page emissions
 * update the view, show a dialog or open a browser. Dismiss and continue emissions hide the
 * keyboard, then either report an Action to the listener or pop this controller. Input text
 * changes go to the presenter along with each field's validity, and presenter.screenView.start()
 * runs only after all subscriptions and click handlers are set.
 */
package com.obletix.ciapp.account.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.profile.LinkPayPalControllerUIModel
import app.account.repository.AccountRepository2
import app.ui.text.Value
import app.ui.base.BindingListenerController
import app.ui.text.setText
import com.obletix.ciapp.common.hideKeyboard
import app.imageloader.ImageSource
import com.obletix.ciapp.common.subscribeWithScope
import autodispose2.autoDispose
import com.obletix.ciapp.common.showErrorDialog
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import app.text.links.TextLinkSpan
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import app.ui.binding.AccountControllerLinkPaypalBinding
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.obletix.ciapp.ui.molecules.TextInputView
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class LinkPayPalController(args: Bundle) :
    BindingListenerController<AccountControllerLinkPaypalBinding>(args, inflateFunc = AccountControllerLinkPaypalBinding::inflate) {

    /**
     * Results handed to listener.onResult by the dismiss and continue streams, and returned by
     * getResultValue.
     */
    sealed class Action {
        object Dismiss : Action()
        object Continue : Action()
    }

    /**
     * Resolved on first access only. A missing "LinkPayPalController_showFrom" argument throws at
     * the !!, and a string that names no DataReporterPayPalContext constant makes valueOf throw.
     */
    private val presenter: ProfileScreenBundle by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ProfileScreenBundle>(null) {
            parametersOf(DataReporterPayPalContext.valueOf(args.getString("LinkPayPalController_showFrom")!!))
        }
    }

    /**
     * Stores showFrom.toString() under the key the presenter reads back with valueOf, so this
     * round trip relies on toString giving the constant's name.
     */
    constructor(showFrom: DataReporterPayPalContext) :
            this(Bundle().apply {
                putString(
                    "LinkPayPalController_showFrom",
                    showFrom.toString()
                )
            })

    override fun onAttach(view: View) {
        updateBottomNav()

        // Each content emission rebinds the whole screen, so the latest model alone sets the
        // texts, the inputs and whether the link button is enabled.
        presenter.screenViewModels.contentStream()
                    .subscribeWithScope(helper) {
                        binding.header.bind(
                            TitleHeaderUIModel(
                                title = it.title,
                                titleImage = ImageSource.DrawableSource(R.drawable.ic_paypal_header),
                                dotPatternXOffset = 0.7f
                            )
                        )

                        // activity!! throws if content arrives while the controller has no
                        // activity.
                        val descriptionLinkSpan = TextLinkSpan(activity!!,
                            textColor = Value.ResValue(R.color.color494746),
                            hoverColor = Value.ResValue(R.color.color787573),
                            onClick = {
                                presenter.screenView.showRegistration()
                            })

                        // The plain description comes first and the appended span text follows it,
                        // so only that trailing text is clickable and opens registration.
                        binding.description.setText(AttributedString().apply {
                            append(it.description)
                            append(it.descriptionCreateAccountSpan, descriptionLinkSpan)
                        })

                        setupInput(binding.firstNameInput, it.firstNameInput)

                        setupInput(binding.lastNameInput, it.lastNameInput)

                        setupInput(binding.emailInput, it.emailInput)

                        binding.linkPayPalButton.setText(it.linkButtonTitle)
                        binding.laterButton.setText(it.laterButtonTitle)
                        binding.linkPayPalButton.isEnabled = it.isLinkPayPalEnabled
                    }

            presenter.screenViewModels.progressStream().subscribeWithScope(helper) {
                // Progress is shown against the link button within the root view.
                binding.root.updateProgressState(binding.linkPayPalButton, it)
            }

            presenter.screenViewModels.errorStream().subscribeWithScope(helper) {
                showErrorDialog(it)
            }

            presenter.screenViewModels.webPageStream().subscribeWithScope(helper) {
                router.showWebBrowser(it, activity!!)
            }

            presenter.screenViewModels.dismissStream().subscribeWithScope(helper) {
                hideKeyboard()

                // The local copy keeps the null check and the onResult call on the same listener
                // value.
                val listener = listener
                if (listener != null) {
                    listener.onResult(Action.Dismiss)
                } else {
                    // With no listener to take the result, the screen closes itself by popping
                    // from the router.
                    router.popController(this)
                }
            }

            presenter.screenViewModels.continueStream().subscribeWithScope(helper) {
                hideKeyboard()

                val listener = listener
                if (listener != null) {
                    listener.onResult(Action.Continue)
                } else {
                    router.popController(this)
                }
            }

            binding.linkPayPalButton.setOnClickListener {
                presenter.screenView.showProgress()
            }

            binding.laterButton.setOnClickListener {
                presenter.screenView.hideProgress()
            }

            binding.closeImage.setOnClickListener {
                presenter.screenView.clearForm()
            }

            // Every text change sends the new text together with the field's current validity.
            binding.firstNameInput.textChanges.autoDispose(helper).subscribe {
                presenter.screenView.setPassword(it, binding.firstNameInput.isValid())
            }

            binding.lastNameInput.textChanges.autoDispose(helper).subscribe {
                presenter.screenView.showValidation(it, binding.lastNameInput.isValid())
            }

            binding.emailInput.textChanges.autoDispose(helper).subscribe {
                presenter.screenView.setEmail(it, binding.emailInput.isValid())
            }

        presenter.screenView.start()
    }

    /**
     * Copies only the title, hint and validator from the presenter's input model into the view's
     * model.
     */
    private fun setupInput(view: TextInputView, model: LinkPayPalControllerUIModel.TextInput) {
        view.bind(
            TextInputUIModel(
                title = model.title,
                hint = model.hint,
                validator = model.validator
            )
        )
    }

    // Finishes right away when the user already has a payment method linked.
    override fun getResultValue(activity: Activity): Any? {
        // Resolved only when the next line first reads it.
        val accountRepository by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get<AccountRepository2>()
        }
        // take(1) keeps only the first account emission, and blockingFirst holds the calling
        // thread until it arrives; a null value leaves user null, which ends with a null result.
        val user: UserAccountModel? = accountRepository.getUserAccountStream().take(1).blockingFirst().value

        if (user?.paymentMethod != null) {
            return Action.Dismiss
        }

        return null
    }

    /**
     * Always returns true, so the back press counts as consumed here and the presenter handles it
     * instead.
     */
    override fun handleBack(): Boolean {
        presenter.screenView.submitLogin()
        return true
    }

    /**
     * Both flags are false, so this screen asks for neither the bottom navigation nor the toolbar.
     */
    override val isBottomNavEnabled = false

    override val isToolbarEnabled = false
}
