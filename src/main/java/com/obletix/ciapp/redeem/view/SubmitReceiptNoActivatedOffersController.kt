/*
 * Shows a bottom sheet after a receipt is submitted with no activated offers, and reports
 * ViewOffers or Dismiss to the listener. Taps on the sheet go to viewModel.actions. The view model
 * answers on viewModel.state streams, which fill the sheet and produce the results, so no tap
 * reaches the listener directly.
 */
package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.ReceiptNoOffersView
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.extensions.lazyInject
import autodispose2.autoDispose
import app.ui.binding.ControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks

class SubmitReceiptNoActivatedOffersController :
    BindingListenerController<ControllerBottomSheetBinding>(inflateFunc = ControllerBottomSheetBinding::inflate) {

    // Results reported to the listener
    sealed class Action {
        object ViewOffers : Action()
        object Dismiss : Action()
    }

    override val isBottomNavEnabled get() = false
    override val isToolbarEnabled = false

    val viewModel: ReceiptNoOffersView by lazyInject()

    override fun onAttach(view: View) {
        updateBottomNav()

        viewModel.state.content.subscribeWithScope(scopeProvider) {
            binding.bottomSheetView.bind(it)
        }
        viewModel.state.closeTaps.subscribeWithScope(scopeProvider) { listener?.onResult(Action.Dismiss) }
        viewModel.state.primaryButtonTaps.subscribeWithScope(scopeProvider) { listener?.onResult(Action.ViewOffers) }

        binding.bottomSheetView.primaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.onPrimaryButtonTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.onCloseTapped() }
        // A click on the container outside the sheet counts as a close tap, so it also ends in
        // Dismiss.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { viewModel.actions.onCloseTapped() }

        // Called last, once the content and result streams are already subscribed.
        viewModel.refresh()
    }
}
