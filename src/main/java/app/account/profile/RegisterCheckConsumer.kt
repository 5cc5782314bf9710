/*
 * Rx consumer that forwards a register tap to the settings view only when the terms, privacy and
 * CCPA boxes are ticked.
 */
package app.account.profile

import com.obletix.ciapp.account.view.RegisterController
import io.reactivex.rxjava3.functions.Consumer

class RegisterCheckConsumer(private val controller: RegisterController) : Consumer<Any> {
  override fun accept(t: Any) {
    controller.binding

    // If any box is unchecked, the event is ignored, with no feedback from this class.
    if (controller.expansionContentBinding.termsCheckbox.isChecked &&
        controller.expansionContentBinding.privacyCheckbox.isChecked &&
        controller.expansionContentBinding.ccpaCheckbox.isChecked
    ) {
      controller.presenter.settingsView.onRegisterAccountTapped()
    }
  }
}
