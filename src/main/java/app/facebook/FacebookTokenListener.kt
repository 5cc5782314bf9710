package app.facebook

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.login.LoginManager

/**
 * Listens for Facebook login tokens and takes action when it has expired.
 */
class FacebookTokenListener(private val facebookLoginObserver: FacebookLoginObserver) : AccessTokenTracker() {
    override fun onCurrentAccessTokenChanged(oldToken: AccessToken?, newToken: AccessToken?) {
        // When new token is null/expired/changed, force logout
        if (newToken == null || newToken.isExpired || (oldToken != null && oldToken != newToken)) {
            LoginManager.getInstance().logOut()
            facebookLoginObserver.facebookDataObserver.lazyRepository.value.logout().subscribe()

            with(facebookLoginObserver.facebookDataObserver) {
                facebookTracker?.stopTracking()
                facebookTracker = null
            }
        }
    }
}
