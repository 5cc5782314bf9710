package app.account.profile

import app.ui.text.ViewUtils
import com.obletix.ciapp.account.view.RegisterController
import io.reactivex.rxjava3.functions.Consumer

class RegisterNavigationConsumer(private val controller: RegisterController) : Consumer<Unit> {

  override fun accept(t: Unit) {
    ViewUtils.requireBinding(controller)
    controller.presenter.callbacks.showLogoutDialog()
  }
}
