// Stand-in for the location SDK's EncryptionEngine and its PilgrimEncryptionEngine interface:
// AES/GCM with keys kept in memory per alias (no Android key store on this host).
package com.ixtaren.internal.security.encryption

import android.content.Context
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

internal class EncryptionEngine(context: Context) : BasePilgrimEncryptionEngine() {
    private val keys = HashMap<String, SecretKey>()

    override fun createParameterSpec(iv: ByteArray): AlgorithmParameterSpec = GCMParameterSpec(128, iv)

    override fun getSecretKey(alias: String, generateIfNecessary: Boolean): SecretKey = synchronized(keys) {
        keys[alias] ?: KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }
}
