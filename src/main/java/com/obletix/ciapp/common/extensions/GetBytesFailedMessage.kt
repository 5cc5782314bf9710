/*
 * Supplier lambda returning the message for a failed UTF-8 String.getBytes call.
 */
package com.obletix.ciapp.common.extensions

val GET_BYTES_FAILED_MESSAGE:  () -> String = { "String.getBytes(\"UTF-8\") failed" }
