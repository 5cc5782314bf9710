package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.View
import autodispose2.autoDispose
import com.obletix.ciapp.databinding.CommonControllerBottomSheetBinding
import app.permission.disabled.RetailerSearchHost
import app.ui.base.BindingListenerController
import com.obletix.ciapp.ui.bind
import com.jakewharton.rxbinding4.view.clicks
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

/**
 * Bottom sheet whose buttons and outside taps are forwarded to the presenter, and which reports
 * dismissal to the listener.
 */
internal class SubmitReceiptRetailerLinkedController(arguments: Bundle) :
    BindingListenerController<CommonControllerBottomSheetBinding>(
        arguments, CommonControllerBottomSheetBinding::inflate) {

    // Resolved from Koin, with the retailer id from the arguments as parameter
    val presenter: RetailerSearchHost by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerSearchHost> {
            parametersOf(args.getString("SubmitReceiptRetailerLinkedController_retailerId"))
        }
    }

    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    /**
     * onShown comes last, so anything the presenter emits in response already has subscribers.
     */
    override fun onAttach(view: View) {
        updateBottomNav()
        bind(presenter.searchActions.bottomSheetDetails, scopeProvider) { details ->
            binding.bottomSheetView.bind(details)
        }
        // Does nothing when no listener is set.
        bind(presenter.searchActions.dismissRequests, scopeProvider) { listener?.onEvent(Event.Dismiss) }

        binding.bottomSheetView.secondaryButtonTapped.autoDispose(scopeProvider).subscribe { presenter.searchScreen.onSecondaryButtonTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { presenter.searchScreen.onCloseTapped() }
        // A tap on the container outside the sheet counts as closing it.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { presenter.searchScreen.onCloseTapped() }

        presenter.searchScreen.onShown()
    }

    sealed class Event {
        object Dismiss : Event()
    }
}
