/*
 * Presenter contract exposing the browser's view inputs and its output streams.
 */
package app.inappbrowser

import app.ui.contracts.BasePresenterContract

interface InAppBrowserContract : BasePresenterContract {
    val view: InAppBrowserView
    val outputs: InAppBrowserOutputs
}
