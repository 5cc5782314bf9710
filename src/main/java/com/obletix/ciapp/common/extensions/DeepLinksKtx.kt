/*
 * Turns an incoming Intent into a DeepLinkModel through a lazily injected parser, and hands a
 * model to a Conductor controller. The controller gets the link only if it implements
 * DeepLinkHandler; otherwise an error is logged and the link is dropped.
 */
package com.obletix.ciapp.common.extensions

import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkHandler
import app.deeplink.DeepLinkParser2
import com.bluelinelabs.conductor.Controller
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.logger.QLog

private val deepLinkParser: DeepLinkParser2 by lazyInject()

fun Intent.extractDeepLink(): DeepLinkModel? {
	val deepLink = with(this) {
		when {
			// The "uri" extra wins over the intent's data string; if neither gives text, null
			// returns without parsing.
			hasExtra("uri") -> getStringExtra("uri")

			else -> dataString
		}
	} ?: return null

	return deepLinkParser.parse(Uri.parse(deepLink))
}

fun Controller.processDeepLink(deepLink: DeepLinkModel) {
	if (this is DeepLinkHandler<*>)
		handle(deepLink)
	else
		QLog.logError("Controller") {
			"Controller doesn't handle deep links: controller=${this::class.simpleName}"
		}
}
