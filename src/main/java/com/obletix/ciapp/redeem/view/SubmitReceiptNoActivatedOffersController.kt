package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.ReceiptNoOffersView
import app.ui.base.BindingListenerController
import app.ui.subscribeToView
import autodispose2.autoDispose
import com.obletix.ciapp.databinding.CommonControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks

class SubmitReceiptNoActivatedOffersController :
    BindingListenerController<CommonControllerBottomSheetBinding>(CommonControllerBottomSheetBinding::inflate) {

    // Results reported to the listener
    sealed class Action {
        object ViewOffers : Action()
        object Dismiss : Action()
    }

    override val isBottomNavEnabled get() = false
    override fun isToolbarEnabled(): Boolean = false

    val viewModel: ReceiptNoOffersView by lazyInject()

    override fun onAttach(view: View) {
        // Applies the overrides above, which hide the bottom nav while this sheet is attached.
        updateBottomNav()

        viewModel.state.bottomSheet.subscribeToView(scopeProvider) {
            binding.bottomSheetView.render(it)
        }
        viewModel.state.dismiss.subscribeToView(scopeProvider) { listener?.onResult(Action.Dismiss) }
        viewModel.state.viewOffers.subscribeToView(scopeProvider) { listener?.onResult(Action.ViewOffers) }

        // The primary button only asks the view model to activate offers. The listener gets
        // ViewOffers later, when the view model emits viewOffers.
        binding.bottomSheetView.primaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.activateOffers() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.dismiss() }
        // Tapping the container dismisses the same way as the close button does, through the view
        // model.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { viewModel.actions.dismiss() }

        // Requested last, once every state subscription is in place, so the resulting sheet
        // updates reach them.
        viewModel.actions.refreshBottomSheet()
    }
}
