package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.NotificationDisabledView
import app.ui.base.BindingListenerController
import app.core.common.ui.observe
import autodispose2.autoDispose
import com.obletix.ciapp.databinding.CommonControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

internal class NotificationAppLevelDisabledController : BindingListenerController<CommonControllerBottomSheetBinding>(CommonControllerBottomSheetBinding::inflate) {

    /**
     * Resolved from Koin on first access; NONE skips locking, so read it from one thread only.
     */
    val viewModel: NotificationDisabledView by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<NotificationDisabledView>() }
    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        viewModel.state.details().observe(helper) { binding.bottomSheetView.bind(it) }
        // Unlike the location sheets, nothing here pops this controller; the listener gets the
        // effect while the sheet is still shown.
        viewModel.state.dismissed().observe(helper) { listener?.applyEffect(Action.Dismiss) }
        viewModel.state.retried().observe(helper) { listener?.applyEffect(Action.Retry) }
        binding.bottomSheetView.primaryButtonTapped.autoDispose(helper).subscribe { viewModel.actions.retry() }
        binding.bottomSheetView.closeTapped.autoDispose(helper).subscribe { viewModel.actions.dismiss() }
        // A tap on the container outside the sheet dismisses it
        binding.container.clicks().autoDispose(helper).subscribe { viewModel.actions.dismiss() }
        // Start last, so the observers above already listen when the first state arrives.
        viewModel.actions.start()
    }

    /**
     * Two outcomes only, so a when over them can be exhaustive.
     */
    sealed class Action {

        object Dismiss : Action()
        object Retry : Action()
    }
}
