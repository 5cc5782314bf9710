/*
 * Runs the retailer-linking flow inside a child router and decides which screen comes next from
 * each result its child screens report. On first attach it roots the child router with the
 * registration flow. A Back result from registration or login pushes the link screen, carrying the
 * retailer id over from this controller's own arguments. A PayPal request pushes the PayPal
 * screen. Finishing results are reported to the parent listener before this controller pops
 * itself, and any other result throws.
 */
package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Router
import com.obletix.ciapp.account.view.LinkPayPalController
import com.obletix.ciapp.account.view.LoginFlowController
import com.obletix.ciapp.account.view.RegisterFlowController
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.pushTo
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import app.ui.binding.ControllerFlowBinding

class LinkRetailerFlowController(
    arguments: Bundle
) : BindingListenerController<ControllerFlowBinding>(arguments, ControllerFlowBinding::inflate) {

    /**
     * The getter asks for the child router on each access, always for the childContent container.
     */
    val flowRouter: Router
        get() = getChildRouter(binding.childContent)

    override val isBottomNavEnabled get() = false

    override val isToolbarEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()
        // With popsLastView off, back on the child router does not pop its last remaining screen.
        flowRouter.setPopsLastView(false)
        // The root is pushed only once, so attaching again does not stack a second registration
        // flow.
        if (!flowRouter.hasRootController()) {
            flowRouter.pushTo(
                controller = RegisterFlowController(),
                listener = this,
                replace = false,
                fade = true
            )
        }
    }

    override fun onResult(result: Any) {
        when (result) {
            is RegisterFlowController.FlowResult.Close, is LoginFlowController.FlowResult.Close, is LinkRetailerController.Outcome.Completed, is LinkPayPalController.Action.Continue -> {
                // All four results end the flow the same way: the parent hears Finished and this
                // controller leaves its router.
                listener?.onResult(Outcome.Finished)
                router.popController(this)
            }
            is LinkPayPalController.Action.Dismiss -> {
                // Only a PayPal dismiss reports PayPalLinked; Continue is handled with the
                // finishing results above.
                listener?.onResult(Outcome.PayPalLinked)
                router.popController(this)
            }
            is RegisterFlowController.FlowResult.Back, is LoginFlowController.FlowResult.Back -> {
                flowRouter.pushTo(
                    controller = LinkRetailerController(Bundle().apply {
                        // The id is moved from this flow's key to the screen's key; !! throws if
                        // the flow was created without an id.
                        putString(KEY_RETAILER_ID, args.getString(RETAILER_ID)!!)
                    }),
                    listener = this,
                    replace = flowRouter.hasRootController(),
                    fade = true
                )
            }
            is LinkRetailerController.Outcome.PayPalRequested -> {
                flowRouter.pushController(LinkPayPalController(DataReporterPayPalContext.CARD_LINK), this)
            }
            else -> error("Unmanaged result: $result")
        }
    }

    sealed class Outcome {
        object Finished : Outcome()
        object PayPalLinked : Outcome()
    }

    /**
     * Retailer id "abc" is stored under RETAILER_ID and read back when a Back result builds the
     * link screen.
     */
    constructor(retailerId: String) : this(Bundle().apply {
        putString(RETAILER_ID, retailerId)
    })

}

private const val RETAILER_ID: String = "LinkRetailerFlowController_retailerId"
