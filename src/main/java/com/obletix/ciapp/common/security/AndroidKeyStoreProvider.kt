/*
 * Looks up the alias first and generates a key only when no secret key entry is there. The key
 * stays inside the key store, and only a handle to it is returned.
 */
package com.obletix.ciapp.common.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

private const val KEY_STORE = "AndroidKeyStore"
/**
 * Renaming this alias leads to a new key, and data encrypted with the old one can no longer be
 * read.
 */
private const val KEY_ALIAS = "CouponsAppStorageKey"

/**
 * The app's AES key for stored secrets, made once in the Android key store and read from it after.
 */
class AndroidKeyStoreProvider {

    fun getSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).run {
            // Callers must use AES in CBC mode with PKCS7 padding to match this key.
            init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            generateKey()
        }
    }
}
