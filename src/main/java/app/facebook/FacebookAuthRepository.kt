/*
 * Runs Facebook sign-in and reports its outcome through RxJava subjects. login asks LoginManager
 * for the stored login status and passes the result to handleLoginResult. That method either emits
 * a valid token string to the caller's ReplaySubject, or logs out and starts a login asking for
 * the email permission. The result of that login reaches TokenGeneratedCallback only after the
 * host activity forwards its activity result to onActivityResult. All errors go to the one
 * errorSubject exposed as errors.
 */
package app.facebook

import android.app.Activity
import android.content.Intent
import com.obletix.ciapp.common.AppException
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.LoginStatusCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject

/**
 * [FacebookAuthApi] implementation
 */
class FacebookAuthRepository : FacebookAuthApi {
    // subject to publish errors
    private val errorSubject = PublishSubject.create<Throwable>()

    /**
     * Returns the same subject instance each time, so one subscription sees errors from both the
     * status check and the interactive login.
     */
    override val errors: PublishSubject<Throwable>
        get() = errorSubject

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this call, the interactive login result never reaches TokenGeneratedCallback, so
        // neither a token nor an error is emitted.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun login(context: Activity, onCompleted: ReplaySubject<String>) {
        loginManager
            .retrieveLoginStatus(
                context,
                object : LoginStatusCallback {
                    override fun onFailure() {
                        // A failed status check is handled like a missing token: null fails
                        // isValidToken, so an interactive login starts.
                        context.handleLoginResult(this@FacebookAuthRepository, null, onCompleted)
                    }

                    override fun onError(error: Exception?) {
                        // A null exception, or one without a message, yields GenericError; nothing
                        // is emitted to onCompleted in this case.
                        val message = error?.message
                        val errorModel = if (message != null) {
                            AppException.FacebookError.GenericErrorWithMessage(message)
                        } else {
                            AppException.FacebookError.GenericError
                        }

                        this@FacebookAuthRepository.errorSubject.onNext(errorModel)
                    }

                    override fun onCompleted(accessToken: AccessToken?) {
                        // A returned token can still be rejected, for example when it is expired
                        // or lacks the email permission, and that also leads to a new login.
                        context.handleLoginResult(this@FacebookAuthRepository, accessToken, onCompleted)
                    }
                }
            )
    }
    /**
     * Validates facebook token.
     */
    fun isValidToken(tokenToValidate: AccessToken?) = (tokenToValidate != null &&
                    tokenToValidate.isExpired.not() &&
                    tokenToValidate.permissions.contains("email"))

    /**
     * Implementation of [FacebookCallback] callback interface to facebook API call from [login].
     */
    inner class TokenGeneratedCallback(private val tokenSubject: ReplaySubject<String>) :
        FacebookCallback<LoginResult> {
        override fun onError(error: FacebookException?) {
            (error?.message?.let { errorMessage ->
                if (errorMessage.contains("")) {
                    AppException.FacebookError.AccountNotVerified
                } else {
                    AppException.FacebookError.GenericError
                }
            } ?: run {
                AppException.FacebookError.GenericError
            }).also {
                errorSubject.onNext(it)
            }
        }

        override fun onCancel() = Unit

        override fun onSuccess(result: LoginResult?) {
            val accessToken = result?.accessToken
            // isValidToken rejects a null token, so the non-null assertion below cannot throw.
            if (isValidToken(accessToken)) {
                tokenSubject.onNext(accessToken!!.token)
            } else {
                // Logs out before reporting InvalidAccessToken, so the rejected token does not
                // stay the current one.
                loginManager.logOut()
                AppException.FacebookError.InvalidAccessToken.also { errorModel ->
                    errorSubject.onNext(errorModel)
                }
            }
        }
    }

    // callback manager for login
    private val callbackManager = CallbackManager.Factory.create()
    // facebook login manager
    private var loginManager = LoginManager.getInstance()

    companion object {
        /**
         * Emits the token when it is valid, otherwise starts a new login asking for the email permission.
         */
        fun Activity.handleLoginResult(
            repository: FacebookAuthRepository,
            token: AccessToken?,
            tokenSubject: ReplaySubject<String>
        ) {
            // with(repository) lets the extension reach the private loginManager and
            // callbackManager and construct the inner TokenGeneratedCallback.
            with(repository) {
                if (isValidToken(token)) {
                    tokenSubject.onNext(token!!.token)
                } else {
                    loginManager.logOut()

                    loginManager.logInWithReadPermissions(
                        this@handleLoginResult,
                        listOf("email")
                    )

                    loginManager.registerCallback(
                        callbackManager,
                        TokenGeneratedCallback(tokenSubject)
                    )
                }
            }
        }
    }
}
