package com.obletix.ciapp.common

import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter

/** Hands what is left of [deepLink] to the handler's presenter, when that presenter takes links. */
fun DeepLinkHandler<*>.handleDeepLink(deepLink: DeepLinkModel) {
    val presenter = data as? DeepLinkablePresenter
    if (presenter != null) presenter.handleDeepLink(deepLink)
    else QLog.logWarning("Controller") { "Deep link not handled: deepLink=$deepLink" }
}
