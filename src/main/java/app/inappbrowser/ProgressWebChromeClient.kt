/*
 * Maps WebView progress callbacks to BrowserState: 0 gives Idle, 100 gives Loaded with the view's
 * current URL, and any other value gives Loading, so 42 becomes Loading(42). Only current
 * subscribers receive each event.
 */
package app.inappbrowser

import android.webkit.WebChromeClient
import android.webkit.WebView
import io.reactivex.rxjava3.subjects.PublishSubject

class ProgressWebChromeClient : WebChromeClient() {
    val progressRelay = PublishSubject.create<BrowserState>()
    override fun onProgressChanged(view: WebView, progress: Int) {
        super.onProgressChanged(view, progress)
        val state = when (progress) {
            0 -> BrowserState.Idle
            100 -> BrowserState.Loaded(view.url)
            else -> BrowserState.Loading(progress)
        }
        progressRelay.onNext(state)
    }
}
