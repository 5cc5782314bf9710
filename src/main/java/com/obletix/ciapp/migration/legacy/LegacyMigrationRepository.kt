/*
 * Reads what the legacy app left on the device (installation id, RiQ access token, encrypted user
 * account) and deletes that data. The storage managers and the ValueStore are created lazily on
 * first use, and the secure store wraps the same document store that removeData cleans up. The
 * user account goes from the secure key store through Keyczar decryption to ValueStore
 * deserialization. The access token is deserialized straight from the appsettings preferences. The
 * read methods depend on stores that removeData and getRefreshObservable delete, so reading has to
 * come first.
 */
package com.obletix.ciapp.migration.legacy

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.account.session.LegacyAccountSession
import app.account.session.SecureStorageManager
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.migration.legacy.model.LFRetailerIQAccessTokenModel
import com.obletix.ciapp.migration.legacy.model.LFUserAccountModel
import com.obletix.mobile.manager.storage.LMDocStorageManager as DocStorageManager
import data.store.ValueStore
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.RandomAccessFile
import kotlin.io.FileWalkDirection
import org.keyczar.Crypter
import org.keyczar.exceptions.KeyczarException
import org.koin.core.context.KoinContextHandler

/**
 * Reads the data left behind by the legacy app and removes it.
 */
class LegacyMigrationRepository(private val context: Context) : LegacyAccountSession {

    private val docStorageManager by lazy { DocStorageManager(context) }

    /**
     * Built on the shared document store, so both managers touch the same underlying storage.
     */
    private val secureStorageManager by lazy { SecureStorageManager(context, docStorageManager) }

    private val appSettings by lazy { context.getSharedPreferences("appsettings", Context.MODE_PRIVATE) }

    /**
     * The ValueStore is fetched from Koin on first access with no locking, so construction does
     * not need Koin to be ready.
     */
    private val riqService: ValueStore by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ValueStore>() }

    /**
     * Deletes the legacy installation id file.
     */
    override fun getRefreshObservable(): Completable = Completable.defer {
        // The delete result is ignored, so an already missing file is not treated as an error.
        File(context.filesDir, "INSTALLATION").delete()
        Completable.complete()
    }

    override fun removeData(): Completable = Completable.defer {
        // Each step is attempted on its own, a failure is only logged
        try {
            secureStorageManager.keyStore.removeLocalData("LMConfigManager_StorageKey", "sdatastorage")
            secureStorageManager.keyStore.removeLocalGroup("sdatastorage")
            val docStore = docStorageManager
            // The ssmkstore group is removed only when both its .meta and .key entries exist.
            if (docStore.existsLocalData(".meta", "ssmkstore") && docStore.existsLocalData(".key", "ssmkstore")) {
                docStore.removeLocalGroup("ssmkstore")
            }
            deleteDirectory(context.dataDir, "app_ssmkstore")
        } catch (ex: Throwable) {
            QLog.logError("Migration", ex) { "Removing of secure settings failed" }
        }

        // This step must run before the preferences are deleted, because clearImageCache reads its
        // directory counter from appsettings.
        try {
            clearImageCache()
        } catch (ex: Throwable) {
            QLog.logError("Migration", ex) { "Removing of image cache failed" }
        }

        try {
            with(context) {
                deleteSharedPreferences("appsettings")
                deleteSharedPreferences("appconfig")
            }
        } catch (ex: Throwable) {
            QLog.logError("Migration", ex) { "Removing of shared preferences failed" }
        }


        try {
            context.deleteDatabase("appdata.db")
        } catch (ex: Throwable) {
            QLog.logError("Migration", ex) { "Removing database failed" }
        }
        Completable.complete()
    }

    /**
     * Presence of the installation file is the only signal, so this returns false once
     * getRefreshObservable has run.
     */
    override fun isLoggedIn() = File(context.filesDir, "INSTALLATION").exists()

    override fun getInstallationId(): String? = try {
        val installationFile = File(context.filesDir, "INSTALLATION")
        if (!installationFile.exists()) {
            QLog.logWarning("Migration") { "Existing installation ID not found" }
            null
        } else {
            QLog.logDebug("Migration") { "Existing installation ID found" }
            RandomAccessFile(installationFile, "r").use { file ->
                val bytes = ByteArray(file.length().toInt())
                file.readFully(bytes)
                // Decoded as UTF-8, which is what Kotlin's String(ByteArray) uses.
                String(bytes)
            }
        }
    } catch (ex: Throwable) {
        // Any failure, including an I/O error while reading, is reported as no installation id.
        QLog.logError("Migration", ex) { "Error reading installation ID" }
        null
    }

    override fun getUserObservable(): Completable = Completable.defer {
        secureStorageManager.keyStore.removeLocalData("LMAccountManagerSecureStorageKeyAccountInfo", "sdatastorage")
        Completable.complete()
    }

    override fun getRiQAccessToken(): LFRetailerIQAccessTokenModel? {
        val jsonAccessToken = appSettings.getString("LMRetailerIQAffiliateOfferManager.setting.SessionToken", null)
        return if (jsonAccessToken == null) {
            QLog.logWarning("Migration") { "Existing RiQ access token not found" }
            // An explicit return, so the caller sees null when the token was never stored.
            return null
        } else {
            QLog.logDebug("Migration") { "Existing RiQ access token found" }
            // Malformed or empty JSON that deserializes to null is treated the same as a missing
            // token.
            riqService.read(jsonAccessToken, LFRetailerIQAccessTokenModel::class.java).let {
                if (it == null) {
                    QLog.logWarning("Migration") { "Deserialized RiQ access token is null" }
                    return null
                }
                return it
            }
        }
    }

    override fun getUserAccount(): LFUserAccountModel? {
        val decryptedSecureStorageManager = secureStorageManager
        // A null or empty stored value skips decryption entirely and ends up in the not-found
        // branch below.
        val encryptedJsonUserAccount = decryptedSecureStorageManager.keyStore.loadLocalString("LMAccountManagerSecureStorageKeyAccountInfo", "sdatastorage")
        // An unusable key is rethrown, a failed decryption yields null
        val jsonUserAccount = encryptedJsonUserAccount.takeIf { !TextUtils.isEmpty(it) }
            ?.let { encrypted ->
                val crypter = try {
                    Crypter(decryptedSecureStorageManager.cryptedKey)
                } catch (ex: KeyczarException) {
                    throw IllegalArgumentException("Invalid key specified!", ex)
                }
                try {
                    crypter.decrypt(encrypted)
                } catch (ex: KeyczarException) {
                    Log.e("Migration", "decryptString error during Crypter.decrypt", ex)
                    null
                }
            }

        return if (jsonUserAccount == null) {
            QLog.logWarning("Migration") { "Existing user account not found" }
            return null
        } else {
            QLog.logDebug("Migration") { "Existing RiQ user account found" }
            // Deserialized the same way as the access token, with a null result mapped to a
            // missing account.
            riqService.read(jsonUserAccount, LFUserAccountModel::class.java).let {
                if (it == null) {
                    QLog.logWarning("Migration") { "Deserialized user account is null" }
                    return null
                }
                return it
            }
        }
    }

    private fun deleteDirectory(directory: File, name: String) {
        val folder = File(directory, name)
        if (folder.exists()) {
            // The bottom-up walk deletes files before their parent folders, so each folder is
            // empty by the time it is deleted. An entry that no longer exists counts as removed.
            folder.walk(FileWalkDirection.BOTTOM_UP).fold(true) { result, file ->
                (file.delete() || !file.exists()) && result
            }
        }
    }

    private fun clearImageCache() {
        val cacheDir = context.cacheDir
        deleteDirectory(cacheDir, "ImageCacheManagerShortTermCache")
        // The stored counter is the highest cache index, so the loop runs one past it. For
        // example, a counter of 2 deletes _0, _1 and _2. A missing counter defaults to 0, which
        // still deletes _0.
        val numberOfCacheDirectory = appSettings.getInt("ImageCacheManagerDynamicGroupCounter", 0) + 1
        (0 until numberOfCacheDirectory).forEach { i ->
            deleteDirectory(cacheDir, "ImageCacheManagerDynamicTermCache_" + i)
        }
    }
}
