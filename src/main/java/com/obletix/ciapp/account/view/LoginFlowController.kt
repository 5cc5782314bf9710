/*
 * Hosts the login screen in a child router and turns its results into flow-level navigation. The
 * login screen is pushed once as root. Its SignUp result starts the register flow, and its Back
 * and Close results go to this flow's listener, or pop this flow when there is none.
 */
package com.obletix.ciapp.account.view

import android.view.View
import com.bluelinelabs.conductor.Controller
import app.ui.binding.ControllerFlowBinding
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.pushTo
import com.obletix.ciapp.common.startFlow

class LoginFlowController : BindingListenerController<ControllerFlowBinding>(
    inflateFunc = ControllerFlowBinding::inflate
) {

    sealed class FlowResult {
        object Back : FlowResult()
        object Close : FlowResult()
    }

    override val isToolbarEnabled = false
    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()

        // With pops-last-view off, the child router does not pop its root login screen.
        val childRouter = getChildRouter(binding.childContent).setPopsLastView(false)

        // The check keeps a reattach from pushing a second login screen.
        if (!childRouter.hasRootController()) {
            childRouter.pushTo(LoginController(), this, false, true)
        }
    }

    override fun onResult(result: Any) {
        when (result) {
            is LoginController.LoginResult2.SignUp -> {
                val controller: Controller = RegisterFlowController()
                // The register flow reports to whoever this flow reports to.
                router.startFlow(controller, targetController)
            }
            is LoginController.LoginResult2.Back -> {
                // If no listener is set, the safe call yields null and the flow removes itself.
                listener?.onResult(FlowResult.Back)
                    ?: run {
                        router.popController(this)
                    }
            }
            is LoginController.LoginResult2.Close -> {
                listener?.onResult(FlowResult.Close)
                    ?: run {
                        router.popController(this)
                    }
            }
            else -> {
                // Any result outside LoginResult2 throws IllegalStateException.
                error("Unmanaged result: $result")
            }
        }
    }
}
