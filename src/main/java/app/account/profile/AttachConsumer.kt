/*
 * Rx consumer that, on each event, hands the owner's activity to the settings view's Facebook
 * login handler.
 */
package app.account.profile

import com.obletix.ciapp.account.view.RegisterController
import io.reactivex.rxjava3.functions.Consumer

class AttachConsumer(private val owner: RegisterController) : Consumer<Unit> {
  override fun accept(t: Unit) {
    val callbacks = owner.presenter.settingsView
    // The !! throws if no activity is attached when the event arrives.
    val activity = owner.activity!!
    callbacks.onLoginWithFacebookTapped(activity)
  }
}
