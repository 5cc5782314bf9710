package app.facebook

import android.app.Activity
import android.content.Intent
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject

/**
 * Facebook authentication API.
 */
interface FacebookAuthApi {
    /**
     * Emits errors from Facebook authentication.
     */
    val errors: PublishSubject<Throwable>

    /**
     * Forwards an activity result to the Facebook login flow.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Initiates user login to facebook.
     *
     * in case of successful sign in, the facebook access token is emitted to [onCompleted]
     */
    fun login(context: Activity, onCompleted: ReplaySubject<String>)
}
