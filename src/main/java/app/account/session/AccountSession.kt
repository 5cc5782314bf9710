/*
 * Exposes the user account, access token and login flag, plus Completables for refresh, logout and
 * user loading.
 */
package app.account.session

import com.obletix.ciapp.account.model.UserAccountModel
import io.reactivex.rxjava3.core.Completable

interface AccountSession {
    val userAccount: UserAccountModel?
    val refreshObservable: Completable
    val logoutObservable: Completable
    val isLoggedIn: Boolean
    val accessToken: String?
    val userObservable: Completable
}
