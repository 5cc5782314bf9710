/*
 * Shows a bottom sheet for location access turned off at the system level, wired in the same way
 * as the app-level sheet but backed by SystemLevelDisabledView. Sheet content comes from the view
 * model's content stream. Button taps and taps on the container go to the view model's actions.
 * The view model's closeTaps and settingsTaps pop this controller and then report Dismiss or Retry
 * to the listener.
 */
package com.obletix.ciapp.redeem.view

import android.view.View
import app.permission.disabled.SystemLevelDisabledView
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.subscribeWithScope
import autodispose2.autoDispose
import app.ui.binding.ControllerBottomSheetBinding
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

internal class LocationSystemLevelDisabledController : BindingListenerController<ControllerBottomSheetBinding>(inflateFunc = ControllerBottomSheetBinding::inflate) {

    /**
     * Looked up from Koin on first access without synchronization, so access should stay on the
     * thread that runs onAttach.
     */
    val viewModel: SystemLevelDisabledView by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<SystemLevelDisabledView>() }
    override val isToolbarEnabled get() = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        viewModel.state.content.subscribeWithScope(helper) { binding.bottomSheetView.bind(it) }
        viewModel.state.closeTaps.subscribeWithScope(helper) {
            // Close this sheet before telling the listener
            router.popController(this)
            listener?.onResult(Action.Dismiss)
        }
        viewModel.state.settingsTaps.subscribeWithScope(helper) {
            // The sheet is popped first, so the listener gets Retry after it has been removed from
            // the router.
            router.popController(this)
            listener?.onResult(Action.Retry)
        }
        binding.bottomSheetView.primaryButtonTapped.autoDispose(helper).subscribe { viewModel.actions.onSettingsTapped() }
        binding.bottomSheetView.closeTapped.autoDispose(helper).subscribe { viewModel.actions.onCloseTapped() }
        // A tap on the container outside the sheet dismisses it
        binding.container.clicks().autoDispose(helper).subscribe { viewModel.actions.onCloseTapped() }
        // Runs only after every subscription above is in place.
        viewModel.refresh()
    }

    sealed class Action {

        object Dismiss : Action()
        object Retry : Action()
    }
}
