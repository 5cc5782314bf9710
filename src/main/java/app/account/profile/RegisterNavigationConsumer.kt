/*
 * Rx consumer that forwards every event to the settings view's register handler without checking
 * any consent boxes.
 */
package app.account.profile

import com.obletix.ciapp.account.view.RegisterController
import io.reactivex.rxjava3.functions.Consumer

class RegisterNavigationConsumer(private val controller: RegisterController) : Consumer<Unit> {

  override fun accept(t: Unit) {
    controller.binding
    controller.presenter.settingsView.onRegisterAccountTapped()
  }
}
