/*
 * Turns an emitted optional user account into a register-completed flow event, which it posts
 * through the register presenter.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.presenter.RegisterPresenter
import app.resource.state.Optional
import app.dashboard.events.FlowEvent
import io.reactivex.rxjava3.functions.Consumer

internal class RegisterSuccessConsumer constructor(private val owner: RegisterPresenter) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(it: Any) {
        // The item must be a filled Optional<UserAccountModel>; an empty one throws
        // NullPointerException at !! and no event is posted.
        owner.postEvent(FlowEvent.RegisterCompleted((it as Optional<UserAccountModel>).value!!))
    }
}
