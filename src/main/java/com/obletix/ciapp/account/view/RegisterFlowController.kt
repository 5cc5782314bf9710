package com.obletix.ciapp.account.view

import android.view.View
import app.ui.base.BindingListenerController
import app.ui.binding.ControllerFlowBinding

/**
 * Hosts the sign-up steps in a child router: RegisterController, then PermissionController (left
 * out when it has nothing to ask), then UserAuthenticatedController. Back tells the listener the
 * user is signed in, Close that the flow was left without an account.
 */
class RegisterFlowController : BindingListenerController<ControllerFlowBinding>(ControllerFlowBinding::inflate) {

    sealed class FlowResult {
        object Back : FlowResult()
        object Close : FlowResult()
    }

    override val isToolbarEnabled = false
    override val isBottomNavEnabled = false

    private val childRouter
        get() = getChildRouter(binding.childContent)

    override fun onAttach(view: View) {
        updateBottomNav()
        childRouter.setPopsLastView(false)
    }

    /** With no listener the flow takes itself off its router. */
    fun finish(result: FlowResult) {
        listener?.onResult(result) ?: router.popController(this)
    }
}
