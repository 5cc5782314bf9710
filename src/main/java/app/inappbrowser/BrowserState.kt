/*
 * Page loading phases: idle, loading with a progress value, or loaded at a URL.
 */
package app.inappbrowser

sealed class BrowserState {
    object Idle : BrowserState()
    data class Loading(val progress: Int) : BrowserState()
    data class Loaded(val url: String) : BrowserState()
}
