package app.account.profile

import y.b.j0.d.g

class AuthStateSubscriber<T>(
        val onAttachCallback: OnAttachCallback
): g<Unit> {

    override fun accept(t: Unit) {
        onAttachCallback.outer.getAuthenticationComponent().authenticationUserInfoPresenter().updateUserName()
    }
}
