/*
 * Builds an error message only when invoked, appending the logger's position to a fixed
 * drawable-load prefix.
 */
package com.obletix.ciapp.common.imageloader

import app.imageloader.RetryErrorLogger

class DrawableErrorMessage(private val errorLogger: RetryErrorLogger) : Function0<String> {
    override operator fun invoke(): String {
        return buildString {
            append("An error occurred while loading drawable: resId=")
            append(errorLogger.position)
        }
    }
}
