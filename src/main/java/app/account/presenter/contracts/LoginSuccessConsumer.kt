/*
 * Turns an emitted optional user account into a login-completed flow event, which it posts through
 * the login presenter.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.presenter.LoginPresenter
import app.resource.state.Optional
import app.dashboard.events.FlowEvent
import io.reactivex.rxjava3.functions.Consumer

internal class LoginSuccessConsumer constructor(private val owner: LoginPresenter) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(it: Any) {
        // The item must be an Optional<UserAccountModel> holding a value; an empty one throws
        // NullPointerException at !! and no event is posted.
        owner.postEvent(FlowEvent.LoginCompleted((it as Optional<UserAccountModel>).value!!))
    }
}
