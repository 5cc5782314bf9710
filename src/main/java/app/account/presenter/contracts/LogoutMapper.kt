/*
 * Maps any item to the profile presenter's logout completable, after posting a VerifyRetry flow
 * event.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.presenter.ProfilePresenter
import app.dashboard.events.FlowEvent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class LogoutMapper constructor(private val owner: ProfilePresenter) : Function<Any, Completable> {
    @Throws(Exception::class)
    override fun apply(t: Any): Completable {
        // The event is posted as soon as the mapper runs, before anyone subscribes to the returned
        // logout.
        owner.postEvent(FlowEvent.VerifyRetry)
        return owner.interactor.logout()
    }
}
