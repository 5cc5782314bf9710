package app.account.session

import com.obletix.ciapp.account.model.UserAccountModel
import y.b.j0.b.a

/**
 * userAccount and accessToken are nullable, so callers must handle null.
 */
interface AccountSession {
    val userAccount: UserAccountModel?
    val refreshObservable: a
    val logoutObservable: a
    val isLoggedIn: Boolean
    val accessToken: String?
    val userObservable: a
}
