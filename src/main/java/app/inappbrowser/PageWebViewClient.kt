/*
 * Turns page lifecycle callbacks into BrowserState events: a page start emits Idle and a page
 * finish emits Loaded with that URL. Because pageEvents is a PublishSubject, a subscriber gets
 * only events emitted after it subscribes.
 */
package app.inappbrowser

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.rxjava3.subjects.PublishSubject

open class PageWebViewClient : WebViewClient() {

    val pageEvents = PublishSubject.create<BrowserState>()

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        pageEvents.onNext(BrowserState.Loaded(url))
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        pageEvents.onNext(BrowserState.Idle)
    }
}
