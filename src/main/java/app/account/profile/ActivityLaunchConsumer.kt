package app.account.profile

import io.reactivex.rxjava3.functions.Consumer

class ActivityLaunchConsumer<T>(val owner: OnAttachCallback) : Consumer<Unit> {
    override fun accept(ignored: Unit) {
        owner.host.presenter().view().startActivity(owner.host.activity()!!)
    }
}
