/*
 * Keeps the user identifier on observer.embrace in step with a stream of optional accounts. A user
 * with a non-null id sets that id, while an absent user or a null id clears it.
 */
package app.analytics.events

import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.reporting.observers.EmbraceDataObserver
import io.reactivex.rxjava3.functions.Consumer

class UserIdentifierSubscriber(
    private val observer: EmbraceDataObserver
) : Consumer<Optional<UserAccountModel?>> {

    override fun accept(t: Optional<UserAccountModel?>) {
        val user = t.value
        val id = user?.id
        if (id != null) {
            observer.embrace.setUserIdentifier(id)
        } else {
            observer.embrace.clearUserIdentifier()
        }
    }
}
