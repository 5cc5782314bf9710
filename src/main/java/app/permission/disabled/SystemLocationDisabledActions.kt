package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Retailer search commands. Retailers are addressed by String id.
 */
interface SystemLocationDisabledActions : BaseViewContract {
    fun cancelTapped()
    fun clearSearchTextTapped()
    fun submitReceiptTapped(retailerId: String)
    fun submissionCompleted(chainAlias: String, offerCount: Int)
    fun searchTextChanged(text: String)
    fun linkCardTapped(retailerId: String)
}
