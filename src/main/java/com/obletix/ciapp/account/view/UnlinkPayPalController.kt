/*
 * Drives a screen with a logo, description, email and unlink button, all fed by the view-model
 * streams of the lazily injected binding. On attach it wires each stream to the layout, sends
 * button taps to the presenter, shows dialogs, progress and errors, and pops itself when
 * navigation emits; only then does it attach the presenter. Dialog answers come back through
 * onResult and go to the presenter.
 */
package com.obletix.ciapp.account.view

import android.view.View
import app.account.presenter.contracts.UserAuthenticatedBinding
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.common.views.DialogController
import app.ui.base.BindingController
import app.ui.base.ResultListener
import app.ui.text.setOrGoneIfNull
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.showErrorDialog
import com.obletix.ciapp.common.subscribeWithScope
import app.ui.binding.AccountControllerUnlinkPaypalBinding
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.BackpressureStrategy

internal class UnlinkPayPalController :
    BindingController<AccountControllerUnlinkPaypalBinding>(inflateFunc = AccountControllerUnlinkPaypalBinding::inflate), ResultListener {

    /**
     * Named view, so it shadows the onAttach parameter; inside onAttach it must be reached as
     * this.view.
     */
    private val view by lazyInject<UserAuthenticatedBinding>()

    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()
        this.view.viewModels.items.subscribeWithScope(helper) {
            binding.logo.loadImageFrom(it.logo)
            binding.description.setOrGoneIfNull(it.description)
            binding.email.setOrGoneIfNull(it.email)
            binding.unlinkButton.setOrGoneIfNull(it.unlinkButton)
        }

        // With DROP, taps that arrive while the subscriber is still busy are discarded rather than
        // buffered, so repeated taps do not queue extra unlink calls.
        binding.unlinkButton.clicks().toFlowable(BackpressureStrategy.DROP)
            .subscribeWithScope(helper) { this.view.presenter.onUnlinkClicked() }

        this.view.viewModels.dialogs.subscribeWithScope(helper) { showDialog(it) }
        this.view.viewModels.progress
            .subscribeWithScope(helper) { binding.root.updateProgressState(binding.unlinkButton, it) }
        this.view.viewModels.userState.subscribeWithScope(helper) { showErrorDialog(it) }

        // The emitted value is ignored; any emission closes this screen.
        this.view.viewModels.navigation.subscribeWithScope(helper) {
            router.popCurrentController()
        }

        // The presenter is attached only after every stream above already has a subscriber.
        this.view.presenter.attach()
    }

    override fun onResult(result: Any) {
        // Results of any other type are ignored.
        if (result is DialogController.Result) {
            view.presenter.onDialogResult(result)
        }
    }
}
