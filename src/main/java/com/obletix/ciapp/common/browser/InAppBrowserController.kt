/*
 * Hosts a WebView screen that loads a URL from the presenter, setting that URL's cookie first when
 * the model carries one. In onAttach, page events from the WebView client and progress events from
 * the chrome client both feed handlePageStateChange, which drives the progress bar and the
 * navigation buttons. Button taps go to presenter.view, and presenter.outputs streams answer by
 * navigating, reloading, showing dialogs, opening an external app or popping this controller.
 * Every subscription is bound to scopeProvider, and presenter.refresh() runs only after all of
 * them are in place.
 */
package com.obletix.ciapp.common.browser

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import autodispose2.autoDispose
import app.ui.base.BindingListenerController
import app.ui.base.ResultListener
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.text.setButtonEnabled
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.views.DialogController
import app.ui.binding.CommonControllerInAppBrowserBinding
import app.inappbrowser.BrowserState
import app.inappbrowser.InAppBrowserContract
import app.inappbrowser.PageWebViewClient
import app.inappbrowser.ProgressWebChromeClient
import app.ui.components.ToolbarUIModel
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.BackpressureStrategy
import org.koin.core.parameter.parametersOf

/**
 * The suppression covers javaScriptEnabled being set to true in onAttach.
 */
@SuppressLint("SetJavaScriptEnabled")
open class InAppBrowserController constructor(extras: Bundle) : BindingListenerController<CommonControllerInAppBrowserBinding>(extras, {
        inflater, container, attachToParent ->
    CommonControllerInAppBrowserBinding.inflate(inflater,container,attachToParent)
}
) , ResultListener{
    // Resolved lazily with the parcelled model as the injection parameter, so the extras must
    // contain that parcel by the time the presenter is first read.
    open val presenter: InAppBrowserContract by lazyInject { parametersOf(inAppBrowser) }

    override val isToolbarEnabled = true
    override val isBottomNavEnabled get() = false

    // Subclasses can override this to disable the external-browser button; it is read only once,
    // in onAttach.
    open val externalBrowserEnabled: Boolean = true
    // Open so subclasses can supply their own client; its pageEvents stream drives
    // handlePageStateChange.
    open val webViewClient = PageWebViewClient()

    private val inAppBrowser: InAppBrowserModel by lazy {
        // The !! throws if the extras lack a parcel under this key.
        args.getParcelable<InAppBrowserModel>("InAppBrowserController_parcel")!!
    }

    override fun onAttach(view: View) {

        updateBottomNav()

        // LATEST keeps only the newest state when the UI lags, so intermediate states are dropped
        // rather than queued.
        webViewClient.pageEvents.toFlowable(BackpressureStrategy.LATEST)
            .subscribeWithScope(scopeProvider, onNext = ::handlePageStateChange)

        binding.webView.webViewClient = webViewClient

        // A new chrome client is created on each attach, and its progress stream feeds the same
        // handler as the page events.
        ProgressWebChromeClient().let { progressClient ->

            progressClient.progressRelay.toFlowable(BackpressureStrategy.LATEST)
                .subscribeWithScope(scopeProvider, onNext = ::handlePageStateChange)

            binding.webView.webChromeClient = progressClient
        }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // Shown before any data arrives; only a false emission from loadingUpdates hides it.
        binding.cookieLoadingProgressBar.visibility = View.VISIBLE


        binding.externalBrowserButton.setButtonEnabled(externalBrowserEnabled)

        // Each model emission sets cookie acceptance (third-party included) and then loads the
        // model's URL.
        presenter.outputs.uiModelUpdates.subscribeWithScope(scopeProvider) {

            val cookieManager = CookieManager.getInstance()
            cookieManager.acceptCookie()
            cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

            // Set before loadUrl so the first request for this URL already carries the cookie (the
            // Apple sign-in page has none).
            it.cookieString?.let { cookie -> cookieManager.setCookie(it.url, cookie) }

            binding.webView.loadUrl(it.url)
        }

        presenter.outputs.loadingUpdates.subscribeWithScope(scopeProvider) {
            binding.cookieLoadingProgressBar.visibility = if (it) View.VISIBLE else View.GONE

        }

        presenter.outputs.titleUpdates.subscribeWithScope(scopeProvider) { title ->

            toolbar.bind(ToolbarUIModel(title))
        }

        binding.previousButton.clicks().autoDispose(scopeProvider).subscribe {

            presenter.view.onPreviousTapped()
        }

        binding.nextButton.clicks().autoDispose(scopeProvider).subscribe {

            presenter.view.onNextTapped()
        }

        binding.reloadButton.clicks().autoDispose(scopeProvider).subscribe {

                presenter.view.onReloadTapped()
        }


        binding.externalBrowserButton.clicks().autoDispose(scopeProvider).subscribe {

                // Passes the WebView's current URL, which is null if nothing has loaded yet.
                presenter.view.onExternalBrowserTapped(binding.webView.url)
        }


        presenter.outputs.backClicks.subscribeWithScope(scopeProvider) {

            // If the WebView has no history in that direction, the signal is ignored.
            if (binding.webView.canGoBack()) binding.webView.goBack()

        }

        presenter.outputs.forwardClicks.subscribeWithScope(scopeProvider) {

            if (binding.webView.canGoForward()) binding.webView.goForward()
        }

        presenter.outputs.reloadClicks.subscribeWithScope(scopeProvider) { binding.webView.reload() }

        presenter.outputs.dialogUpdates.subscribeWithScope(scopeProvider) {

            showDialog(it)
        }

        presenter.outputs.externalBrowserClicks.subscribeWithScope(scopeProvider) {

            // Reads the URL at emission time instead of using the value sent with the tap.
            val uri = Uri.parse(binding.webView.url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        presenter.outputs.dismissClicks.subscribeWithScope(scopeProvider) {
            // This is the only place where the controller removes itself, so closing depends on
            // the presenter emitting here.
            router.popController(this)
        }

        presenter.refresh()
    }

    override fun handleBack(): Boolean {

        // Back is always consumed, and the presenter decides whether to close through
        // dismissClicks.
        presenter.view.onCloseTapped()

        return true
    }

    override fun onResult(result: Any) {
        // Only dialog results are forwarded, and any other result type is ignored.
        when (result) {

            is DialogController.Result -> {

                presenter.view.onDialogResult(result)
            }
        }
    }

    // Navigation buttons stay disabled until the page has finished loading
    private fun handlePageStateChange(pageState: BrowserState) {
        when (pageState) {
            is BrowserState.Idle -> {

                binding.progressBar.visibility = View.VISIBLE
                binding.previousButton.setButtonEnabled(false)
                binding.nextButton.setButtonEnabled(false)
                binding.reloadButton.setButtonEnabled(false)

            }
            is BrowserState.Loading -> {

                // The bar shows the progress value carried by the Loading state.
                binding.progressBar.progress = pageState.progress
                binding.progressBar.visibility = View.VISIBLE
                binding.previousButton.setButtonEnabled(false)
                binding.nextButton.setButtonEnabled(false)
                binding.reloadButton.setButtonEnabled(false)
            }
            is BrowserState.Loaded -> {

                binding.progressBar.visibility = View.GONE
                // Once loaded, previous and next follow the WebView's real history, so on a first
                // page with no history both stay disabled.
                binding.previousButton.setButtonEnabled(binding.webView.canGoBack())
                binding.nextButton.setButtonEnabled(binding.webView.canGoForward())
                binding.reloadButton.setButtonEnabled(true)
            }
        }
    }
}
