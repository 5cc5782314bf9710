package com.obletix.ciapp.account.view

import android.app.Activity
import android.view.View
import app.account.repository.AccountRepository2
import app.ui.base.BindingListenerController
import app.ui.binding.ControllerFlowBinding
import com.obletix.ciapp.common.pushTo
import org.koin.core.context.KoinContextHandler

/**
 * Hosts the sign-up steps in a child router: RegisterController, then PermissionController (left
 * out when it has nothing to ask), then UserAuthenticatedController. Back tells the listener the
 * user is signed in, Close that the flow was left without an account.
 */
class RegisterFlowController : BindingListenerController<ControllerFlowBinding>(inflateFunc = ControllerFlowBinding::inflate) {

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
        // A restored child stack keeps its steps.
        if (!childRouter.hasRootController()) {
            childRouter.pushTo(RegisterController(), this, false, true)
        }
    }

    /** A signed-in user has nothing to register: the flow ends at once as done. */
    override fun getResultValue(activity: Activity): Any? = FlowResult.Back.takeIf {
        KoinContextHandler.get().get<AccountRepository2>().getUserAccountStream().take(1).blockingFirst().value != null
    }

    override fun onResult(result: Any) {
        when (result) {
            is RegisterController.Action.Registered -> {
                val permission = PermissionController()
                if (permission.getResultValue(activity!!) == null) {
                    childRouter.pushTo(permission, this, replace = true, fade = true)
                } else {
                    childRouter.pushTo(UserAuthenticatedController(), this, replace = true, fade = true)
                }
            }
            is RegisterController.Action.Back -> childRouter.pushTo(LoginFlowController(), this, replace = true, fade = true)
            is PermissionController.PermissionState ->
                childRouter.pushTo(UserAuthenticatedController(), this, replace = true, fade = true)
            is UserAuthenticatedController.UserAuthenticatedAction.DoneAction,
            is LoginFlowController.FlowResult.Back -> finish(FlowResult.Back)
            is RegisterController.Action.Close,
            is LoginFlowController.FlowResult.Close -> finish(FlowResult.Close)
            else -> error("Unmanaged result: $result")
        }
    }

    /** With no listener the flow takes itself off its router. */
    private fun finish(result: FlowResult) {
        listener?.onResult(result) ?: router.popController(this)
    }
}
