/*
 * Makes the Apple sign-in browser contract the in-app browser contract.
 */
package app.auth.apple

import app.inappbrowser.InAppBrowserContract

interface BrowserContract : InAppBrowserContract
