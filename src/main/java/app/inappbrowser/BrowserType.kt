/*
 * Chooses whether a page opens inside the app or in an external browser.
 */
package app.inappbrowser

sealed class BrowserType {
    object Internal : BrowserType()

    object External : BrowserType()
}
