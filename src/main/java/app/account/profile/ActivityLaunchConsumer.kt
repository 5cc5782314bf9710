/*
 * Bridges an RxJava stream to Facebook sign-in, acting once for every value it receives.
 */
package app.account.profile

import com.obletix.ciapp.account.view.LoginController
import io.reactivex.rxjava3.functions.Consumer

class ActivityLaunchConsumer(val owner: LoginController) : Consumer<Unit> {
    override fun accept(ignored: Unit) {
        // The activity is forced non-null, so a detached controller throws instead of starting
        // sign-in.
        owner.presenter.homeView.facebookSignInTapped(owner.activity!!)
    }
}
