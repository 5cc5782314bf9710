/*
 * Starts a FacebookTokenListener whenever the received user is present and signed in through
 * Facebook; other users and an empty value change nothing.
 */
package app.facebook

import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.facebook.FacebookDataObserver
import io.reactivex.rxjava3.functions.Consumer

/**
 * Listens for the signed-in user and attaches FacebookTokenListener for Facebook accounts.
 */
class FacebookLoginObserver(val facebookDataObserver: FacebookDataObserver) : Consumer<Optional<UserAccountModel>> {

    override fun accept(user: Optional<UserAccountModel>) {
        val model = user?.value

        if (model != null) {
            if (model.authenticationType == UserAccountModel.AuthenticationType.FACEBOOK) {
                // The listener keeps this observer so it can reach facebookDataObserver's
                // repository and clear this field on logout.
                facebookDataObserver.facebookTracker = FacebookTokenListener(this)
            }
        }
    }
}
