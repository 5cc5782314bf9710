/*
 * Each Unit it receives as an RxJava Consumer makes the authentication user-info presenter update
 * the user name.
 */
package app.account.profile

import io.reactivex.rxjava3.functions.Consumer

class AuthStateSubscriber<T>(
        val onAttachCallback: OnAttachCallback
): Consumer<Unit> {

    override fun accept(t: Unit) {
        onAttachCallback.outer.getAuthenticationComponent().authenticationUserInfoPresenter().updateUserName()
    }
}
