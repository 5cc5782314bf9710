/*
 * Supplies the in-app browser's cookie string by returning the account repository's
 * getUsernameStream result, with the repository injected lazily.
 */
package com.obletix.ciapp.common.browser

import app.account.repository.AccountRepository2
import app.inappbrowser.CookieStringProvider
import com.obletix.ciapp.common.extensions.lazyInject

class InAppBrowserInteractor: CookieStringProvider {

    private val dataSource: AccountRepository2 by lazyInject()

    override fun getCookieString() = dataSource.getUsernameStream()
}
