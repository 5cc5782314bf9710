/*
 * Implements Encryptor with AES in CBC mode, using a key fetched from keyStoreProvider on every
 * call and a new cipher per operation. encrypt puts the IV in front of the ciphertext, and decrypt
 * splits it off again to rebuild the same cipher state.
 */
package app.crypto

import android.util.Base64
import com.obletix.ciapp.common.security.AndroidKeyStoreProvider
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Base64 output never contains this character, so a single split cleanly separates the IV from the
 * ciphertext.
 */
private const val IV_DATA_SEPARATOR = "]"

class AndroidEncryptor : Encryptor {
    private val keyStoreProvider: AndroidKeyStoreProvider = AndroidKeyStoreProvider()

    override fun encrypt(textToEncrypt: String): String {
        val key = keyStoreProvider.getSecretKey()
        val aesHolder = AesCipherHolder()

        // No IV is passed here, so the cipher creates its own; cipher.iv reads it back so that
        // decrypt can reuse it.
        aesHolder.cipher.init(Cipher.ENCRYPT_MODE, key)

        // Output format: base64(iv) + separator + base64(ciphertext)
        val iVStr = Base64.encodeToString(aesHolder.cipher.iv, Base64.DEFAULT)
        val ivAndEncodedJsonStr = iVStr + IV_DATA_SEPARATOR
        return ivAndEncodedJsonStr +
                Base64.encodeToString(aesHolder.cipher.doFinal(textToEncrypt.toByteArray()), Base64.DEFAULT)
    }

    override fun decrypt(encryptedString: String): String {
        val key = keyStoreProvider.getSecretKey()
        val aesHolder = AesCipherHolder()
        val split = encryptedString.split(IV_DATA_SEPARATOR.toRegex())

        // Anything but exactly one separator, such as plain unencrypted text, is rejected before
        // the cipher is touched.
        if (split.size != 2) {
            throw IllegalArgumentException(
                    "Passed data is incorrect. There was no IV specified with it.")
        }

        val iv = split[0]
        val encryptedJson = split[1]

        aesHolder.cipher.init(
                Cipher.DECRYPT_MODE, key, IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)))
        return String(aesHolder.cipher.doFinal(Base64.decode(encryptedJson, Base64.DEFAULT)))
    }
}
