package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.SubmitReceiptHost
import app.ui.base.BindingListenerController
import app.ui.subscribeToView
import autodispose2.autoDispose
import com.obletix.ciapp.databinding.CommonControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks

class SubmitReceiptNotSignedInController :
    BindingListenerController<CommonControllerBottomSheetBinding>(CommonControllerBottomSheetBinding::inflate) {

    // Results reported to the listener
    sealed class Action {
        object ViewOffers : Action()
        object SignIn : Action()
        object Dismiss : Action()
    }

    override val isBottomNavEnabled get() = false
    override fun isToolbarEnabled(): Boolean = false

    val viewModel: SubmitReceiptHost by lazyInject()

    override fun onAttach(view: View) {
        // Applies the overrides above, so the bottom nav stays hidden.
        updateBottomNav()

        viewModel.state.bottomSheet.subscribeToView(scopeProvider) {
            binding.bottomSheetView.render(it)
        }
        // With no listener attached, results are dropped.
        viewModel.state.dismiss.subscribeToView(scopeProvider) { listener?.onResult(Action.Dismiss) }
        viewModel.state.signInTapped.subscribeToView(scopeProvider) { listener?.onResult(Action.SignIn) }
        viewModel.state.viewOffers.subscribeToView(scopeProvider) { listener?.onResult(Action.ViewOffers) }

        // Button taps only reach the view model. Results reach the listener solely through the
        // state streams above, so the view model decides when SignIn or ViewOffers is reported.
        binding.bottomSheetView.primaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.signIn() }
        binding.bottomSheetView.secondaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.viewOffersTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { viewModel.actions.dismiss() }
        // Container taps dismiss through the same path as the close button.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { viewModel.actions.dismiss() }

        // Requested last, after all state subscriptions exist, so the emissions it triggers are
        // observed.
        viewModel.actions.refreshBottomSheet()
    }
}
