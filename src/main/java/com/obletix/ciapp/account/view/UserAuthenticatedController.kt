/*
 * Shows a header and a done button, both bound from the injected RegisterBundle's ui model. A tap
 * goes to registerView, and the listener hears DoneAction only when the doneClicks stream emits,
 * not directly from the tap.
 */
package com.obletix.ciapp.account.view

import android.view.View
import app.account.presenter.contracts.RegisterBundle
import app.ui.base.BindingListenerController
import app.ui.binding.AccountControllerUserAuthenticatedBinding
import app.ui.text.setOrGoneIfNull
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.subscribeWithScope
import com.jakewharton.rxbinding4.view.clicks

internal class UserAuthenticatedController :
    BindingListenerController<AccountControllerUserAuthenticatedBinding>(inflateFunc = AccountControllerUserAuthenticatedBinding::inflate) {

    /**
     * DoneAction is the only result this screen reports to its listener.
     */
    sealed class UserAuthenticatedAction {
        object DoneAction : UserAuthenticatedAction()
    }

    private val view by lazyInject<RegisterBundle>()

    override val isToolbarEnabled = false
    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()

        this.view.registerViewModels.uiModel().subscribeWithScope(helper) {
            binding.titleHeaderView.bind(it.header)
            // The button text is the model's message, and the button is hidden when that message
            // is null.
            binding.doneButton.setOrGoneIfNull(it.message)
        }

        binding.doneButton.clicks().subscribeWithScope(helper) { this.view.registerView.onDoneClicked() }

        this.view.registerViewModels.doneClicks().subscribeWithScope(helper) {
            listener?.onResult(UserAuthenticatedAction.DoneAction)
        }

        this.view.registerView.attach()
    }

    override fun handleBack(): Boolean {
        // let { true } discards whatever onBack returns, so the back press is always consumed
        // here.
        return this.view.registerView.onBack().let { true }
    }
}
