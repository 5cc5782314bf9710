package app.account.profile

import app.ui.text.ViewUtils
import com.obletix.ciapp.account.view.RegisterController
import io.reactivex.rxjava3.functions.Consumer

class RegisterCheckConsumer(private val controller: RegisterController) : Consumer<Any> {
  override fun accept(t: Any) {
    ViewUtils.requireBinding(controller)

    if (controller.expansionContentBinding.termsCheckbox.isChecked &&
        controller.expansionContentBinding.privacyCheckbox.isChecked &&
        controller.expansionContentBinding.ccpaCheckbox.isChecked
    ) {
      controller.presenter.callbacks.showLogoutDialog()
    }
  }
}
