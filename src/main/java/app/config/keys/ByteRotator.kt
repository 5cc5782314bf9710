/*
 * Rotates a byte array and returns the result as a new array.
 */
package app.config.keys

import java.util.Collections

object ByteRotator {
    /**
     * Each byte at index i moves to (i + offset) mod size. For example, [1,2,3,4] with offset 1
     * gives [4,1,2,3], and a negative offset rotates left. Empty input stays empty.
     */
    @JvmStatic
    fun rotate(input: ByteArray, offset: Int): ByteArray =
        listOf(*input.toTypedArray())
            .apply { Collections.rotate(this, offset) }
            .toByteArray()
}
