/*
 * Contract for turning text into encrypted text and back again.
 */
package app.crypto

interface Encryptor {
    fun encrypt(textToEncrypt: String): String
    fun decrypt(encryptedString: String): String
}
