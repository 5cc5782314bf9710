/*
 * Builds, only when invoked, a log message for a deep link dropped because no controller was
 * available.
 */
package com.obletix.ciapp

import com.obletix.ciapp.common.deeplink.model.DeepLinkModel

class AbortedDeepLinkMessage(private val deepLink: DeepLinkModel) : () -> Any {
    override fun invoke() = "Deep link processing aborted - controller is null: deepLink=$deepLink"
}
