package app.account.presenter.contracts

import app.resource.state.Optional
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.model.UserAccountModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Chooses which screens to open from the profile entry point.
 */
object ProfileNavigationMapper : Function<Optional<UserAccountModel?>, Observable<out ProfileScreen>> {

    override fun apply(t: Optional<UserAccountModel?>): Observable<out ProfileScreen> {

        // If we have paymentAccount we should send user to account screen (where you can unlink)
        // else to LINK_PAYPAL screen where you can link paypal account
        val user = t.value
        // A null user also has no payment method, so it gets both screens, emitted in that order.
        return if (user?.paymentMethod != null) Observable.just(ProfileScreen.ACCOUNT) else
            Observable.just(ProfileScreen.ACCOUNT, ProfileScreen.LINK_PAYPAL)
    }
}
