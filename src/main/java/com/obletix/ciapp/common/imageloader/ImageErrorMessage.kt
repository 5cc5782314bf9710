/*
 * Builds an error message only when invoked, appending the logger's imageUrl to a fixed image-load
 * prefix.
 */
package com.obletix.ciapp.common.imageloader

import app.imageloader.ImageErrorLogger

class ImageErrorMessage(private val errorLogger: ImageErrorLogger) : Function0<String> {
    override operator fun invoke(): String {
        return buildString {
            append("An error occurred while loading image: url=")
            append(errorLogger.imageUrl)
        }
    }
}
