package com.obletix.ciapp.common.apple

import android.os.Bundle
import android.view.View
import app.auth.apple.AppleSignInWebViewClient
import app.auth.apple.BrowserContract
import app.auth.apple.Failure
import app.auth.apple.Success
import autodispose2.autoDispose
import com.obletix.ciapp.common.browser.InAppBrowserController
import com.obletix.ciapp.common.browser.InAppBrowserModel
import com.obletix.ciapp.common.extensions.lazyInject
import org.koin.core.parameter.parametersOf

/**
 * The in-app browser for Apple sign-in. The redirect page's result goes to the controller that
 * opened it, as a [Success] with the account or a [Failure], and the browser closes.
 */
class AppleInAppBrowserController(extras: Bundle) : InAppBrowserController(extras) {

    override val presenter: BrowserContract by lazyInject {
        parametersOf(args.getParcelable<InAppBrowserModel>("InAppBrowserController_parcel")!!)
    }

    override val externalBrowserEnabled = false

    override val webViewClient = AppleSignInWebViewClient(
        args.getParcelable<AppleAuthenticationModel>("AppleInAppBrowserController_auth_parcel")!!
    )

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The browser closes first, so the opener is attached again when the result reaches it.
        webViewClient.results.autoDispose(scopeProvider).subscribe({ user ->
            finish(Success(user))
        }, { error ->
            finish(Failure(error))
        })
    }

    private fun finish(result: Any) {
        val listener = listener
        router.popController(this)
        listener?.onResult(result)
    }
}
