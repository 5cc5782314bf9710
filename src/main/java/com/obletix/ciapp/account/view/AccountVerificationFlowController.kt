/*
 * Runs a two-step phone verification inside a child router. It opens on RequestCodeController,
 * swaps to VerifyCodeController once a code is requested, and swaps back with the phone number
 * when code entry reports Back. Both child screens get this controller as their listener, so their
 * events come back through onResult. Once the flow ends, the event goes to this controller's own
 * listener, or the controller pops itself when it has none.
 */
package com.obletix.ciapp.account.view

import android.os.Bundle
import android.view.View
import app.ui.base.BindingListenerController
import app.ui.binding.ControllerFlowBinding
import com.obletix.ciapp.common.pushTo

internal class AccountVerificationFlowController :
    BindingListenerController<ControllerFlowBinding>(
    inflateFunc = ControllerFlowBinding::inflate)
{
    sealed class FlowEvent {
        object ContinueFlow : FlowEvent()
        object ExitFlow : FlowEvent()
    }

    override val isBottomNavEnabled: Boolean
        get() = false

    override val isToolbarEnabled: Boolean
        get() = false

    fun childRouter() = getChildRouter(binding.childContent)

    override fun onAttach(view: View) {
        updateBottomNav()

        // With popsLastView off, back presses cannot pop the child router's last screen, so this
        // flow always keeps one step on show.
        childRouter().setPopsLastView(false)

        // The root is pushed only when the child router is empty, so reattaching does not stack a
        // second request screen on top of a restored one.
        if (!childRouter().hasRootController()) {
            childRouter().pushTo(RequestCodeController(), this, false, true)
        }
    }

    override fun onResult(result: Any) {
        when (result) {
            is RequestCodeController.ControllerEvent.Back -> {
                // Back from the first step reports ContinueFlow to the listener; without a
                // listener the controller just removes itself.
                listener?.onResult(AccountVerificationFlowController.FlowEvent.ContinueFlow)
                        ?: router.popController(this)
            }
            is RequestCodeController.ControllerEvent.CodeRequested -> {
                childRouter().pushTo(VerifyCodeController(result.verifyCode), this, replace = true)
            }
            is VerifyCodeController.ControllerEvent.Back -> {
                // The number goes in under the "RequestCode_phoneNumber" key, so the request
                // screen can start with the number the user entered before.
                childRouter().pushTo(RequestCodeController(Bundle().apply {
                    putString("RequestCode_phoneNumber", result.phoneNumber)
                }), this, replace = true)
            }
            is VerifyCodeController.ControllerEvent.Completed -> {
                listener?.onResult(AccountVerificationFlowController.FlowEvent.ExitFlow)
                        ?: router.popController(this)
            }
            else -> {
                // Any other result type throws IllegalStateException.
                error("Unmanaged result: $result")
            }
        }
    }
}
