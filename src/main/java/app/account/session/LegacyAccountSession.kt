package app.account.session

import com.obletix.ciapp.migration.legacy.model.LegacyModels.LFRetailerIQAccessTokenModel
import com.obletix.ciapp.migration.legacy.model.LegacyModels.LFUserAccountModel
import y.b.j0.b.a

/**
 * Has the same members as AccountSession, with legacy models added; legacyUserAccount and
 * legacyAccessToken may be null.
 */
interface LegacyAccountSession {
    val legacyUserAccount: LFUserAccountModel?
    val refreshObservable: a
    val logoutObservable: a
    val isLoggedIn: Boolean
    val accessToken: String?
    val userObservable: a
    val legacyAccessToken: LFRetailerIQAccessTokenModel?
}
