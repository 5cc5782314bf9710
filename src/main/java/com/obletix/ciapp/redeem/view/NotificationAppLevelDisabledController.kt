/*
 * Shows a bottom sheet for notifications that are turned off, backed by NotificationDisabledView.
 * onAttach binds the content stream to the sheet and sends taps on the primary button, the close
 * button and the outside container to the view model's actions. The view model's closeTaps and
 * settingsTaps become Dismiss or Retry results for the listener. Unlike the location sheets, this
 * controller does not pop itself from the router in these handlers.
 */
package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.NotificationDisabledView
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import autodispose2.autoDispose
import app.ui.binding.ControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

internal class NotificationAppLevelDisabledController : BindingListenerController<ControllerBottomSheetBinding>(inflateFunc = ControllerBottomSheetBinding::inflate) {

    /**
     * Resolved lazily from Koin with no locking, on first access during onAttach.
     */
    val viewModel: NotificationDisabledView by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<NotificationDisabledView>() }
    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        viewModel.state.content.subscribeWithScope(helper) { binding.bottomSheetView.bind(it) }
        // Only the listener is told here; if listener is null, the tap has no visible effect from
        // this controller.
        viewModel.state.closeTaps.subscribeWithScope(helper) { listener?.onResult(Action.Dismiss) }
        viewModel.state.settingsTaps.subscribeWithScope(helper) { listener?.onResult(Action.Retry) }
        binding.bottomSheetView.primaryButtonTapped.autoDispose(helper).subscribe { viewModel.actions.onSettingsTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(helper).subscribe { viewModel.actions.onCloseTapped() }
        // A tap on the container outside the sheet dismisses it
        binding.container.clicks().autoDispose(helper).subscribe { viewModel.actions.onCloseTapped() }
        // Called last, once the content and tap subscriptions already exist.
        viewModel.refresh()
    }

    sealed class Action {

        object Dismiss : Action()
        object Retry : Action()
    }
}
