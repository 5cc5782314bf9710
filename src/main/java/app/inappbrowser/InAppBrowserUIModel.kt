/*
 * Address to load together with an optional cookie string for it.
 */
package app.inappbrowser

data class InAppBrowserUIModel constructor(
    val url: String,
    val cookieString: String?,
)
