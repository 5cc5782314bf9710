/*
 * Shows one retailer's details in a bottom sheet and tells its listener when the sheet should
 * close. In onAttach it subscribes to the presenter's retailer stream to bind the sheet view and
 * to its dismiss stream to send Event.Dismiss. It forwards taps to the presenter's inputs, and
 * every subscription is bound to scopeProvider. refresh is called last, so anything it emits
 * already has subscribers.
 */
package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.View
import autodispose2.autoDispose
import app.ui.binding.ControllerBottomSheetBinding
import app.permission.disabled.RetailerSearchHost
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import com.jakewharton.rxbinding4.view.clicks
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

internal class SubmitReceiptRetailerLinkedController(arguments: Bundle) :
    BindingListenerController<ControllerBottomSheetBinding>(
        arguments, ControllerBottomSheetBinding::inflate) {

    // Resolved from Koin, with the retailer id from the arguments as parameter
    val presenter: RetailerSearchHost by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy is not synchronized, so the first read must come from one thread; here that
        // first read happens in onAttach.
        KoinContextHandler.get().get<RetailerSearchHost> {
            parametersOf(args.getString("SubmitReceiptRetailerLinkedController_retailerId"))
        }
    }

    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        presenter.outputs.retailerStream.subscribeWithScope(scopeProvider) { details ->
            binding.bottomSheetView.bind(details)
        }
        presenter.outputs.dismissEventsObs.subscribeWithScope(scopeProvider) { listener?.onResult(Event.Dismiss) }

        binding.bottomSheetView.secondaryButtonTapped.autoDispose(scopeProvider).subscribe { presenter.inputs.onSecondaryButtonTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { presenter.inputs.onCloseButtonTapped() }
        // A tap on the container around the sheet counts as a close tap.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { presenter.inputs.onCloseButtonTapped() }

        presenter.refresh()
    }

    /**
     * These are the only results sent to the listener, and Dismiss is sent each time the dismiss
     * stream emits.
     */
    sealed class Event {
        object Dismiss : Event()
    }
}
