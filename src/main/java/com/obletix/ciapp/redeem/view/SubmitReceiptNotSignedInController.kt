/*
 * Shows a bottom sheet during receipt submission for a user who is not signed in, and reports
 * SignIn, ViewOffers or Dismiss to the listener. Sheet taps go to viewModel.screen. The view model
 * answers on viewModel.actions streams, which fill the sheet and produce the results, so every
 * result passes through the view model first.
 */
package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.SubmitReceiptHost
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.extensions.lazyInject
import autodispose2.autoDispose
import app.ui.binding.ControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks

class SubmitReceiptNotSignedInController :
    BindingListenerController<ControllerBottomSheetBinding>(inflateFunc = ControllerBottomSheetBinding::inflate) {

    // Results reported to the listener
    sealed class Action {
        object ViewOffers : Action()
        object SignIn : Action()
        object Dismiss : Action()
    }

    override val isBottomNavEnabled get() = false
    override val isToolbarEnabled = false

    val viewModel: SubmitReceiptHost by lazyInject()

    override fun onAttach(view: View) {
        updateBottomNav()

        viewModel.actions.content.subscribeWithScope(scopeProvider) {
            binding.bottomSheetView.bind(it)
        }
        viewModel.actions.closeButtonEvents.subscribeWithScope(scopeProvider) { listener?.onResult(Action.Dismiss) }
        // The primary button leads to SignIn, and the secondary button leads to ViewOffers.
        viewModel.actions.primaryEvents.subscribeWithScope(scopeProvider) { listener?.onResult(Action.SignIn) }
        viewModel.actions.secondaryEvents.subscribeWithScope(scopeProvider) { listener?.onResult(Action.ViewOffers) }

        binding.bottomSheetView.primaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.screen.onPrimaryButtonTapped() }
        binding.bottomSheetView.secondaryButtonTapped.autoDispose(scopeProvider).subscribe { viewModel.screen.onSecondaryButtonTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(scopeProvider).subscribe { viewModel.screen.onCloseButtonTapped() }
        // A click on the container outside the sheet is handled like the close button, so it ends
        // in Dismiss.
        binding.container.clicks().autoDispose(scopeProvider).subscribe { viewModel.screen.onCloseButtonTapped() }

        // Called last, after every output stream has a subscriber.
        viewModel.refresh()
    }
}
