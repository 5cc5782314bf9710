package com.ixtaren.internal.util

// Logging entry points; every call is a no-op.
object FsLog {

    /**
     * checkTag has an empty body, so it rejects no tag and never throws.
     */
    @JvmStatic
    fun logInfo(tag: String, message: String) {
    }

    @JvmStatic
    fun logWarning(tag: String, message: String) {
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
    }

    @JvmStatic
    fun checkTag(tag: String) {
    }
}
