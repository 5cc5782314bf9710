/*
 * Supplier lambda returning the message for a failed HmacSHA1 Mac.getInstance call.
 */
package com.obletix.ciapp.common.extensions

val GET_INSTANCE_FAILED_MESSAGE:  () -> String = { "Mac.getInstance(\"HmacSHA1\") failed" }
