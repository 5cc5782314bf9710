/*
 * Lazily formats a log line naming an unhandled segment's path, or null.
 */
package com.obletix.ciapp

import app.deeplink.model.Section

class UnhandledSegmentMessage(private val segment: Section?) : () -> Any {
    override fun invoke() = "Unhandled deep link segment: segment=${segment?.path}"
}
