/*
 * Decrypts data for the PilgrimEncryptionEngine contract with a configurable cipher
 * transformation, AES/GCM by default. Subclasses supply the key for an alias and build the
 * algorithm parameters from the stored IV. decrypt returns null instead of throwing when parameter
 * setup raises IllegalArgumentException or when the final decryption step fails. Other setup
 * exceptions propagate to the caller.
 */
package com.ixtaren.internal.security.encryption

import sdk.core.internal.crypto.engine.PilgrimEncryptionEngine
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

internal abstract class BasePilgrimEncryptionEngine : PilgrimEncryptionEngine {

    /**
     * A subclass that overrides this must return a matching spec type from createParameterSpec,
     * for example GCMParameterSpec for GCM.
     */
    protected open val transformation = "AES/GCM/NoPadding"

    /**
     * The decrypted bytes are decoded as UTF-8, so the encrypting side must encode plaintext the
     * same way.
     */
    private val charset: Charset = Charsets.UTF_8

    @Throws(
        UnrecoverableEntryException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        IOException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        InvalidAlgorithmParameterException::class
    )
    override fun decrypt(keyAlias: String, encryptedData: PilgrimEncryptionEngine.EncryptedData): String? {
        val cipher: Cipher
        try {
            cipher = Cipher.getInstance(transformation)
            val parameterSpec = createParameterSpec(encryptedData.iv)
            // The key is requested with generateIfNecessary set to false, so decryption never asks
            // for a new key.
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(keyAlias, false), parameterSpec)
        } catch (t: IllegalArgumentException) {
            return null
        }
        val decrypted: ByteArray? = try {
            cipher.doFinal(encryptedData.ciphertext)
        } catch (t: Exception) {
            null
        }
        return decrypted?.let { String(it, charset) }
    }

    abstract fun createParameterSpec(iv: ByteArray): AlgorithmParameterSpec

    abstract fun getSecretKey(alias: String, generateIfNecessary: Boolean): SecretKey
}
