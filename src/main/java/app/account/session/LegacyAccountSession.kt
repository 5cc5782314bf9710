package app.account.session

import com.obletix.ciapp.migration.legacy.model.LFRetailerIQAccessTokenModel
import com.obletix.ciapp.migration.legacy.model.LFUserAccountModel
import io.reactivex.rxjava3.core.Completable

/**
 * The legacy app's stored session, as LegacyMigrationRepository reads and removes it;
 * getUserAccount and getRiQAccessToken may return null.
 */
interface LegacyAccountSession {
    fun getUserAccount(): LFUserAccountModel?
    fun getRefreshObservable(): Completable
    fun removeData(): Completable
    fun isLoggedIn(): Boolean
    fun getInstallationId(): String?
    fun getUserObservable(): Completable
    fun getRiQAccessToken(): LFRetailerIQAccessTokenModel?
}
