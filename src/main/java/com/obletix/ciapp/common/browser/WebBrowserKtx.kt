/*
 * Opens web pages from a Conductor Router. Internal pages become an InAppBrowserModel pushed to
 * InAppBrowserController. External pages go to whatever activity handles an ACTION_VIEW intent.
 * Apple sign-in builds an authorization URL and pushes a dedicated browser controller. When an
 * external page cannot be opened, the failure is logged, posted as an error event and shown in a
 * dialog, so callers get neither a return value nor an exception.
 */
package com.obletix.ciapp.common.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.R
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.apple.AppleAuthenticationModel
import com.obletix.ciapp.common.apple.AppleInAppBrowserController
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.inappbrowser.BrowserConfig
import app.inappbrowser.BrowserType
import com.obletix.ciapp.common.pushController
import app.ui.base.ResultListener
import app.ui.text.resolveText
import app.dashboard.events.ActivateOfferEvents
import java.util.UUID
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * Resolved from Koin on the first failure report, not when the file is loaded.
 */
private val errorReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ActivateOfferEvents>()
}

fun Router.showWebBrowser(webPage: BrowserConfig, context: Context) {
    when (webPage.browserType) {
        BrowserType.Internal -> {
            val model = webPage.toInAppBrowser(context)
            // The model travels in the controller's args Bundle under this key;
            // showAppleAuthentication uses the same key.
            pushController(RouterTransaction.with(InAppBrowserController(Bundle().apply {
                putParcelable("InAppBrowserController_parcel", model)
            })).pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler()))
        }
        BrowserType.External -> {
            val uri = Uri.parse(webPage.buildUrl())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Checks that at least one activity resolves the intent before starting it, so a
            // device with no handler gets the error dialog instead of an ActivityNotFoundException
            // from startActivity.
            context.packageManager.queryIntentActivities(intent, 0).let {
                if (it.isNotEmpty()) {
                    // The Router's activity can be null; then nothing is started and the
                    // no-activity error path runs.
                    activity?.startActivity(intent) ?: run {
                        QLog.logWarning("Browser") { "Failed to open browser: Activity is null" }
                        errorReporter.post(ErrorEvent.BrowserError(AppException.BrowserError.ActivityNotPresent))
                        showBrowserErrorDialog(R.string.app_exception_browser_error_no_activity)
                    }
                } else {
                    QLog.logWarning("Browser") { "Failed to open browser: Intent handler not registered" }
                    errorReporter.post(ErrorEvent.BrowserError(AppException.BrowserError.IntentNotRegistered))
                    showBrowserErrorDialog(R.string.app_exception_browser_error_no_browser)
                }
            }
        }
    }
}

/**
 * The config's showsHeader is what becomes cookieRequired, so it decides whether the presenter
 * fetches the cookie.
 */
fun BrowserConfig.toInAppBrowser(context: Context) = InAppBrowserModel(
    title.resolveText(context),
    buildUrl(),
    showsHeader,
    screen
)

fun <T> Router.showAppleAuthentication(
    context: Context,
    controller: T
) where T : Controller, T : ResultListener {
    val config = KoinContextHandler.get().get<ConfigReader>()
    // A fresh random state value is generated on each call and is placed only in the authorization
    // URL.
    val state = UUID.randomUUID().toString()
    // The redirect URI comes from config and is used both as a query parameter and in
    // AppleAuthenticationModel.
    val redirectUri: String = config.read(ConfigKey.WebUrlsKey.AppleUrlKey)
    val authUrl = Uri
        .parse("https://appleid.apple.com/auth/authorize")
        .buildUpon()
        .appendQueryParameter("response_type", "code id_token")
        .appendQueryParameter("v", "1.5.3")
        .appendQueryParameter("client_id", "APPLE_SERVICE_CLIENT_ID")
        .appendQueryParameter("redirect_uri", redirectUri)
        .appendQueryParameter("scope", "email name")
        .appendQueryParameter("state", state)
        .appendQueryParameter("response_mode", "form_post")
        .build()
        .toString()
    val authenticationModel = AppleAuthenticationModel(
        authUrl,
        redirectUri
    )
    val out = BrowserConfig.Apple(authenticationModel).toInAppBrowser(context)
    // The generic browser model and the authentication model go into one Bundle under separate
    // keys.
    val bundle = Bundle().apply {
        putParcelable("InAppBrowserController_parcel", out)
        putParcelable("AppleInAppBrowserController_auth_parcel", authenticationModel)
    }
    pushController(
        AppleInAppBrowserController(bundle),
        controller
    )
}

private fun Router.showBrowserErrorDialog(@StringRes message: Int) {
        // FadeChangeHandler(false) leaves the screen beneath the dialog in place on push; the
        // message resource is used with no format arguments.
        pushController(
            RouterTransaction.with(DialogController(DialogUIModel(
                title = StringSource.Res(R.string.app_exception_browser_error_title),
                description = StringSource.Res(message, arrayOf())
            ))).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
        )
}
