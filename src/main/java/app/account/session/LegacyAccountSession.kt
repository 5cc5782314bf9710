package app.account.session

import com.obletix.ciapp.migration.legacy.model.LFRetailerIQAccessTokenModel
import com.obletix.ciapp.migration.legacy.model.LFUserAccountModel
import io.reactivex.rxjava3.core.Completable

/**
 * Has the same members as AccountSession, with legacy models added; legacyUserAccount and
 * legacyAccessToken may be null.
 */
interface LegacyAccountSession {
    val legacyUserAccount: LFUserAccountModel?
    val refreshObservable: Completable
    val logoutObservable: Completable
    val isLoggedIn: Boolean
    val accessToken: String?
    val userObservable: Completable
    val legacyAccessToken: LFRetailerIQAccessTokenModel?
}
