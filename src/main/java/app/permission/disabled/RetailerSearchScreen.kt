/*
 * Calls the retailer search view makes when its close or secondary button is tapped.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface RetailerSearchScreen : BaseViewContract {
    fun onCloseButtonTapped()
    fun onSecondaryButtonTapped()
}
