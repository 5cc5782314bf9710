package com.obletix.ciapp.account.view

import android.view.View
import app.account.presenter.contracts.UserAuthenticatedBinding
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.common.views.DialogController
import app.ui.base.BindingController
import app.ui.base.ResultListener
import com.obletix.ciapp.core.setTextOrGone
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.showError
import com.obletix.ciapp.core.subscribe
import com.obletix.ciapp.databinding.AccountControllerUnlinkPaypalBinding
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.BackpressureStrategy

internal class UnlinkPayPalController :
    BindingController<AccountControllerUnlinkPaypalBinding>(AccountControllerUnlinkPaypalBinding::inflate), ResultListener {

    private val view by lazyInject<UserAuthenticatedBinding>()

    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()
        this.view.viewModels.uiModel().subscribe(helper) {
            binding.logo.loadImageFrom(it.logo)
            binding.description.setTextOrGone(it.description)
            binding.email.setTextOrGone(it.email)
            binding.unlinkButton.setTextOrGone(it.unlinkButton)
        }

        // Repeated taps that arrive before the subscriber requests more are dropped instead of
        // queued, so a burst of clicks cannot stack up unlink calls.
        binding.unlinkButton.clicks().toFlowable(BackpressureStrategy.DROP)
            .subscribe(helper) { this.view.presenter.onUnlinkClicked() }

        this.view.viewModels.dialog().subscribe(helper) { showDialog(it) }
        this.view.viewModels.progressState()
            .subscribe(helper) { binding.root.updateProgressState(binding.unlinkButton, it) }
        this.view.viewModels.error().subscribe(helper) { showError(it) }

        this.view.viewModels.unlinkSuccess().subscribe(helper) {
            // A successful unlink closes this screen.
            router.popCurrentController()
        }

        // Attached only after every stream above is subscribed, so anything the presenter emits on
        // attach already has a subscriber.
        this.view.presenter.attach()
    }

    /**
     * Only dialog results go to the presenter. Any other result type is ignored.
     */
    override fun onResult(result: Any) {
        if (result is DialogController.Result) {
            view.presenter.onDialogResult(result)
        }
    }
}
