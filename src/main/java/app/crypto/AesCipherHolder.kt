/*
 * Holds one AES cipher in CBC mode with PKCS7 padding, created per instance.
 */
package app.crypto

import javax.crypto.Cipher

class AesCipherHolder {
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
}
