/*
 * Shows the welcome screen and connects it to the presenter on each attach. The details fill the
 * title and button text, and the progress states update the root view around the button. A button
 * click calls dismiss. When finished emits, a flag is saved and a MainController tagged "main" is
 * pushed. All subscriptions are tied to the helper scope, and presenter output is observed on the
 * main thread.
 */
package com.obletix.ciapp.welcome.view

import android.view.View
import app.ui.base.BindingController
import app.ui.text.setText
import app.storage.PreferenceStorage
import autodispose2.ScopeProvider
import com.obletix.ciapp.common.subscribeWithScope
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import app.welcome.contract.WelcomeComponent
import autodispose2.autoDispose
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.MainController
import com.obletix.ciapp.databinding.WelcomeControllerWelcomeBinding
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class WelcomeController :
    BindingController<WelcomeControllerWelcomeBinding>(
        inflateFunc = WelcomeControllerWelcomeBinding::inflate
    ) {

    /**
     * NONE adds no locking, so the first access should stay on one thread.
     */
    val presenter: WelcomeComponent by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<WelcomeComponent>()
    }

    private val analytics: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    override fun onAttach(view: View) {

        updateBottomNav()

        presenter.output.details.subscribeWhileAttached(helper) { welcomeDetails ->
            binding.title.setText(welcomeDetails.titleText)
            binding.getStartedButton.setText(welcomeDetails.subtitleText)
        }

        presenter.output.finished.subscribeWhileAttached(helper) {
            // Written each time finished emits, before the navigation below.
            analytics.put("Welcome.Screen.Displayed.Bool", true)
            val transaction = RouterTransaction
                .with(MainController())
            // The tag lets the router look this controller up by name later.
            transaction.tag("main")
            router.pushController(transaction)
        }

        presenter.output.progress.subscribeWhileAttached(helper) { state ->
            binding.root.updateProgressState(binding.getStartedButton, state)
        }

        // One dismiss per click; repeated clicks start repeated requests in the presenter.
        binding.getStartedButton.clicks().autoDispose(helper).subscribe {
            presenter.view.dismiss()
        }

        // Called after every subscription is in place, so anything it triggers reaches them.
        presenter.view.refresh()
    }

    /**
     * Both flags are false, so this screen shows neither bottom navigation nor a toolbar.
     */
    override val isBottomNavEnabled = false

    override val isToolbarEnabled: Boolean = false
}

/** The presenter's streams come from background threads; the views take them on the main thread. */
private fun <T : Any> Flowable<T>.subscribeWhileAttached(scope: ScopeProvider, onNext: (T) -> Unit) =
    observeOn(AndroidSchedulers.mainThread()).subscribeWithScope(scope, onNext)
