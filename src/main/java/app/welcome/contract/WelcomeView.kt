/*
 * Welcome screen view contract: the base contract plus dismiss and refresh.
 */
package app.welcome.contract

import app.ui.contracts.BaseViewContract

interface WelcomeView : BaseViewContract {
    fun dismiss()
    fun refresh()
}
