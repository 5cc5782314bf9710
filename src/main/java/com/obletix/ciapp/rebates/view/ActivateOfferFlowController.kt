/*
 * Runs a registration flow in a child router, then either starts activation of one offer or
 * reports cancellation. The offer id is stored in the args Bundle and read back from there when
 * needed. onViewBound pushes RegisterFlowController once, and its result arrives in onResult,
 * which getResultValue also uses.
 */
package com.obletix.ciapp.rebates.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.obletix.ciapp.account.view.LoginFlowController
import com.obletix.ciapp.account.view.RegisterFlowController
import app.ui.base.BindingListenerController
import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.applySchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.obletix.ciapp.common.pushTo
import app.ui.binding.ControllerFlowBinding
import app.rebates.data.RebatesService
import app.offers.search.ui.ActivateOfferMapper
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

internal class ActivateOfferFlowController(args: Bundle) :
    BindingListenerController<ControllerFlowBinding>(args, ControllerFlowBinding::inflate) {

    constructor(offerId: String) : this(bundleOf(OFFER_ID to offerId))

    private val eventTracker by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ActivateOfferEvents>() }
    private val interactor by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<RebatesService>() }

    /**
     * Asks a new RegisterFlowController for its result. Null means the flow gave none; otherwise
     * the result goes through onResult, and Success is returned whatever that result was.
     */
    override fun getResultValue(activity: Activity): Any? {
        val result = RegisterFlowController()
            .getResultValue(activity) ?: return null

        onResult(result)

        return ActivateOfferFlowResult.Success
    }

    override fun onResult(result: Any) {
        when (result) {
            is LoginFlowController.FlowResult.Back,
            is RegisterFlowController.FlowResult.Back -> {
                // Success is sent right after subscribing, without waiting for activation to
                // finish. Each emission of the activation then reads the offer once on the main
                // thread and passes it to ActivateOfferMapper with the event tracker.
                interactor.activateOffer(args.getString(OFFER_ID)!!)
                    .applySchedulers()
                    .doOnNext {
                        val offer = interactor.getOffer(args.getString(OFFER_ID)!!)
                            .take(1)
                            .observeOn(AndroidSchedulers.mainThread())

                        offer.doOnNext(ActivateOfferMapper(eventTracker)).subscribe()
                    }
                    .subscribe()

                listener?.onResult(ActivateOfferFlowResult.Success) ?: router?.popController(this)
            }
            is LoginFlowController.FlowResult.Close,
            is RegisterFlowController.FlowResult.Close -> {
                listener?.onResult(ActivateOfferFlowResult.Cancelled) ?: router?.popController(this)
            }

            else -> {
                // Any result other than these four types throws IllegalStateException.
                error("Unmanaged result: $result")
            }
        }
    }

    override val isBottomNavEnabled: Boolean
        get() = false

    override val isToolbarEnabled: Boolean
        get() = false

    override fun onViewBound(view: View) {
        updateBottomNav()

        // Keeps the child router from popping its last controller. The root check stops a second
        // registration flow from being pushed when the view is bound again.
        childRouter.setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.pushTo(RegisterFlowController(), this, false, true)
        }
    }

    private val childRouter
        get() = getChildRouter(binding.childContent)

    private companion object {
        const val OFFER_ID = "ActivateOfferFlowController_offerId"
    }

    sealed class ActivateOfferFlowResult {
        object Success : ActivateOfferFlowResult()
        object Cancelled : ActivateOfferFlowResult()
    }
}
