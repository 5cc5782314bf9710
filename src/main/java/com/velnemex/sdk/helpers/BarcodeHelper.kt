/*
 * Expands an eight-character UPC-E code into twelve-character UPC-A. The seventh character picks
 * where the zeros are inserted, and the first and last characters carry over unchanged. A wrong
 * length, a first character other than 0 or 1, or a non-digit seventh character throws
 * IllegalStateException.
 */
package com.velnemex.sdk.helpers

object BarcodeHelper {
    const val UPCE_LENGTH = 8
    fun expandUPCEToUPCA(upce: String): String {
        if (upce.length != UPCE_LENGTH) {
            throw IllegalStateException("The UPC-E $upce is invalid. It must be $UPCE_LENGTH characters")
        }
        if (upce[0] != '0' && upce[0] != '1') {
            throw IllegalStateException("The UPC-E $upce is invalid. It must starts by 0 or 1")
        }
        val upca: String = when (upce[6]) {
            '0', '1', '2' -> {
                // For example, 01234505 becomes 012000003455.
                upce.substring(0..2) + upce[6] + "0000" + upce.substring(3..5) + upce[7]
            }
            '3' -> {
                upce.substring(0..3) + "00000" + upce.substring(4..5) + upce[7]
            }
            '4' -> {
                upce.substring(0..4) + "00000" + upce[5] + upce[7]
            }
            '5', '6', '7', '8', '9' -> {
                upce.substring(0..5) + "0000" + upce[6] + upce[7]
            }
            else -> {
                throw IllegalStateException("The UPC-E $upce is invalid. 6th character must be a number")
            }
        }
        return upca
    }
}
