// Stand-in for the location SDK's encryption engine interface.
package sdk.core.internal.crypto.engine

interface PilgrimEncryptionEngine {
    class EncryptedData(val iv: ByteArray, val ciphertext: ByteArray)

    fun decrypt(keyAlias: String, encryptedData: EncryptedData): String?
}
