package com.obletix.ciapp.account.view

import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.databinding.CommonControllerFlowBinding
import app.ui.base.BindingListenerController
import app.conductor.transition.ScrimTransition
import com.obletix.ciapp.ui.setRootController
import f.e.a.m.b

/**
 * Hosts LoginController in a child router and turns its results into FlowResult or navigation.
 */
class LoginFlowController : BindingListenerController<CommonControllerFlowBinding>(
    CommonControllerFlowBinding::inflate
) {

    sealed class FlowResult {
        object Back : FlowResult()
        object Close : FlowResult()
    }

    override fun isToolbarEnabled(): Boolean = false
    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        updateBottomNav()

        // With popsLastView false, the child router does not pop its last controller on back.
        val childRouter = getChildRouter(binding.childContent).setPopsLastView(false)

        if (!childRouter.h()) {
            childRouter.setRootController(LoginController(), this, false, true)
        }
    }

    override fun onResult(result: Any) {
        when (result) {
            is LoginController.LoginResult2.SignUp -> {
                val controller: Controller = RegisterFlowController()
                controller.a(g())
                router.c(
                    RouterTransaction.with(controller)
                        .b(b())
                        .a(ScrimTransition())
                )
            }
            is LoginController.LoginResult2.Back -> {
                // If there is no listener, the flow removes itself from the router instead.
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
                // Any result type not listed above throws IllegalStateException.
                error("Unmanaged result: $result")
            }
        }
    }
}
