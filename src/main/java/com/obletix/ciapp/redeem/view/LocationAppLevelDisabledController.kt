package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.AppLevelDisabledView
import app.ui.base.BindingListenerController
import app.core.common.ui.observe
import autodispose2.autoDispose
import com.obletix.ciapp.databinding.CommonControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

internal class LocationAppLevelDisabledController : BindingListenerController<CommonControllerBottomSheetBinding>(CommonControllerBottomSheetBinding::inflate) {

    /**
     * Resolved from Koin on first access; NONE skips locking, so read it from one thread only.
     */
    val viewModel: AppLevelDisabledView by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AppLevelDisabledView>() }
    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        viewModel.state.details().observe(helper) { binding.bottomSheetView.bind(it) }
        viewModel.state.dismissed().observe(helper) {
            // Close this sheet before telling the listener
            router.popController(this)
            listener?.applyEffect(Action.Dismiss)
        }
        // Same order as dismissal: the sheet is popped before the listener is told to retry.
        viewModel.state.retried().observe(helper) {
            router.popController(this)
            listener?.applyEffect(Action.Retry)
        }
        binding.bottomSheetView.primaryButtonTapped.autoDispose(helper).subscribe { viewModel.actions.retry() }
        binding.bottomSheetView.closeTapped.autoDispose(helper).subscribe { viewModel.actions.dismiss() }
        // A tap on the container outside the sheet dismisses it
        binding.container.clicks().autoDispose(helper).subscribe { viewModel.actions.dismiss() }
        // Start last, so the observers above are already subscribed when the first state arrives.
        viewModel.actions.start()
    }

    /**
     * The only two outcomes the listener receives, so a when over them can be exhaustive.
     */
    sealed class Action {

        object Dismiss : Action()
        object Retry : Action()
    }
}
