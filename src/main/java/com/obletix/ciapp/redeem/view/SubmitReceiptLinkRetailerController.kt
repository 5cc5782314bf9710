/*
 * Shows a bottom sheet for one retailer, whose id comes from the controller's arguments, and
 * relays its outcome to a listener. The presenter streams retailer details into the sheet and
 * emits dismiss and link events, which become Event.Dismissed and Event.Submitted results. The
 * sheet's buttons and taps on the container feed presenter inputs. All subscriptions are made on
 * attach, before presenter.refresh is called.
 */
package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.View
import autodispose2.autoDispose
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import app.ui.binding.ControllerBottomSheetBinding
import app.permission.disabled.PermissionPromptView
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class SubmitReceiptLinkRetailerController(arguments: Bundle) :
    BindingListenerController<ControllerBottomSheetBinding>(
        arguments,
        ControllerBottomSheetBinding::inflate
    ) {

    /**
     * Results sent to the listener; both are objects, so receivers match them with is.
     */
    sealed class Event {
        object Dismissed : Event()
        object Submitted : Event()
    }

    /**
     * Built on first use with the retailer id from args; if the key is absent, getString passes
     * null as the parameter.
     */
    val presenter: PermissionPromptView by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PermissionPromptView>(null) {
            parametersOf(args.getString("SubmitReceiptLinkRetailerController_retailerId"))
        }
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        presenter.outputs.retailerStream.subscribeWithScope(scopeProvider) { details ->
            binding.bottomSheetView.bind(details)
        }

        presenter.outputs.dismissEventsObs.subscribeWithScope(scopeProvider) {
            // When no listener is set, the event is dropped.
            listener?.onResult(Event.Dismissed)
        }

        presenter.outputs.linkButtonEventsObs.subscribeWithScope(scopeProvider) {
            listener?.onResult(Event.Submitted)
        }

        binding.bottomSheetView.primaryButtonTapped
            .autoDispose(scopeProvider)
            .subscribe {
                presenter.inputs.onLinkButtonTapped()
            }

        binding.bottomSheetView.tertiaryButtonTapped
            .autoDispose(scopeProvider)
            .subscribe {
                presenter.inputs.onTertiaryButtonTapped()
            }

        binding.bottomSheetView.closeTapped
            .autoDispose(scopeProvider)
            .subscribe {
                presenter.inputs.onCloseButtonTapped()
            }

        // A tap on the container is handled the same as the close button.
        binding.container.clicks()
            .autoDispose(scopeProvider)
            .subscribe {
                presenter.inputs.onCloseButtonTapped()
            }

        presenter.refresh()
    }

    override val isBottomNavEnabled: Boolean get() = false
    override val isToolbarEnabled: Boolean get() = false
}
