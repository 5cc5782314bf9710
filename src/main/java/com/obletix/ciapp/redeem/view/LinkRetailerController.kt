/*
 * Shows the screen where a user links a retailer card and passes the user's actions to a presenter
 * resolved from Koin with the retailer id from the arguments. On attach it subscribes to each
 * presenter stream, so retailer content, button state, progress, errors and navigation events
 * reach the views on the main thread. Taps, keyboard actions and text edits go back through
 * presenter.linkView. presenter.refresh() is called only after every stream and listener is set
 * up. Close and PayPal requests leave as Outcome values through the listener.
 */
package com.obletix.ciapp.redeem.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.isVisible
import autodispose2.autoDispose
import com.obletix.ciapp.R
import com.obletix.ciapp.common.browser.showWebBrowser
import app.ui.base.BindingListenerController
import app.ui.text.Value
import app.ui.text.setText
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.showErrorDialog
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.databinding.RedeemControllerLinkRetailerBinding
import app.permission.disabled.LinkRetailerContract
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import app.text.links.TextLinkSpan
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class LinkRetailerController(
    arguments: Bundle
) : BindingListenerController<RedeemControllerLinkRetailerBinding>(arguments, RedeemControllerLinkRetailerBinding::inflate) {

    // Resolved from Koin on first access, with the retailer id from the controller arguments.
    private val presenter: LinkRetailerContract by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE skips locking, so the first access must not race; here the
        // presenter is reached only from lifecycle, click and main-thread observer callbacks.
        KoinContextHandler.get().get<LinkRetailerContract> { parametersOf(args.getString(KEY_RETAILER_ID)) }
    }

    override val isBottomNavEnabled get() = false

    override val isToolbarEnabled = false

    /**
     * Back is always consumed here: instead of popping, the presenter is told of the back
     * press.
     */
    override fun handleBack(): Boolean {
        presenter.linkView.backPressed()
        return true
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        presenter.linkEvents.retailerUpdates
            .observe { linkRetailer ->
                binding.titleHeaderView.bind(linkRetailer.header)
                binding.descriptionTextView.setText(linkRetailer.description)
                binding.cardNumberTextInputView.bind(linkRetailer.textInput)
                // Only the website part carries a TextLinkSpan, so only that text is tappable and
                // calls websiteTapped; the no-card text before it stays plain.
                binding.contactOptionText.setText(AttributedString().apply {
                    append(linkRetailer.noCardText)
                    append(
                        linkRetailer.websiteText,
                        TextLinkSpan(
                            activity!!,
                            Value.ResValue(R.color.color21827A),
                            underlined = false,
                            onClick = presenter.linkView::websiteTapped
                        )
                    )
                })
                // Visibility is set after the text on each update, so the whole line hides when
                // the retailer has no website, even though the text is still built.
                binding.contactOptionText.isVisible = linkRetailer.isWebsitePresent
                binding.noteTextView.setText(AttributedString().apply {
                    // Only the note prefix is bold; the rest of the note is appended without a
                    // span.
                    append(linkRetailer.noteSpanText, StyleSpan(Typeface.BOLD))
                    append(linkRetailer.noteText)
                })
                binding.linkCardButton.setText(linkRetailer.linkCardButtonTitle)
            }
        // The emitted boolean is used directly as the button's enabled flag, without being
        // inverted.
        presenter.linkEvents.loadingChanges
            .observe { enabled ->
                binding.linkCardButton.isEnabled = enabled
            }
        presenter.linkEvents.progressStates
            .observe { state ->
                binding.root.updateProgressState(binding.linkCardButton, state)
            }
        // Each emission on this stream is treated as an error and opens its own dialog.
        presenter.linkEvents.retailerEvents
            .observe { error ->
                showErrorDialog(error)
            }
        presenter.linkEvents.openEvents
            .observe {
                // The keyboard is hidden before the listener is told; if no listener is set, the
                // outcome is dropped.
                hideKeyboard()
                listener?.onResult(Outcome.PayPalRequested)
            }
        presenter.linkEvents.closeEvents
            .observe {
                hideKeyboard()
                listener?.onResult(Outcome.Completed)
            }
        // The web page opens on this controller's router, above the current screen, not through
        // the listener.
        presenter.linkEvents.linkStatusUpdates
            .observe { webPage ->
                hideKeyboard()
                router.showWebBrowser(webPage, activity!!)
            }

        binding.closeImage.setOnClickListener {
            presenter.linkView.closeButtonTapped()
        }
        binding.linkCardButton.setOnClickListener {
            // The keyboard is hidden first, so it is closed before the presenter handles the tap.
            hideKeyboard()
            presenter.linkView.linkCardButtonTapped()
        }
        // Each input event hides the keyboard, but the link tap is sent only while the card number
        // passes validation.
        binding.cardNumberTextInputView.inputActions()
            .autoDispose(helper)
            .subscribe {
                hideKeyboard()
                // The validity check runs at action time against the field's current state.
                if (binding.cardNumberTextInputView.isValid()) {
                    presenter.linkView.linkCardButtonTapped()
                }
            }
        // Every text change goes straight to the presenter, which keeps the latest identifier for
        // the link request.
        binding.cardNumberTextInputView.textChanges
            .autoDispose(helper)
            .subscribe(presenter.linkView::proxyIdentifierChanged)

        // This runs after all subscriptions, so nothing the presenter emits in response arrives
        // before its observers exist.
        presenter.refresh()
    }

    /** The presenter's streams come from background threads; the views take them on the main thread. */
    private fun <T : Any> Flowable<T>.observe(onNext: (T) -> Unit) =
        observeOn(AndroidSchedulers.mainThread()).subscribeWithScope(helper, onNext)

    /**
     * The parent flow controller turns these into its own next step: Completed ends the flow,
     * PayPalRequested pushes the PayPal screen.
     */
    sealed class Outcome {
        object Completed : Outcome()
        object PayPalRequested : Outcome()
    }
}

/**
 * This key is internal because the flow controller builds this screen's Bundle with it.
 */
internal const val KEY_RETAILER_ID: String = "LinkRetailerController_retailerId"
