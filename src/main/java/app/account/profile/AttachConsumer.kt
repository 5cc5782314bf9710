package app.account.profile

import io.reactivex.rxjava3.functions.Consumer

class AttachConsumer(private val owner: OnAttachAction) : Consumer<Unit> {
  override fun accept(t: Unit) {
    val callbacks = owner.controller.presenter.callbacks
    val activity = owner.controller.activity!!
    callbacks.startActivity(activity)
  }
}
