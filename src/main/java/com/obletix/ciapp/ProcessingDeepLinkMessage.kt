/*
 * Lazily builds the log message for a deep link being processed.
 */
package com.obletix.ciapp

import com.obletix.ciapp.common.deeplink.model.DeepLinkModel

class ProcessingDeepLinkMessage(private val deepLink: DeepLinkModel) : () -> Any {
    override fun invoke() = "Processing deep link: deepLink=$deepLink"
}
