/*
 * Callbacks the view calls when close or the primary button is tapped.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface ReceiptNoOffersActions : BaseViewContract {
    fun onCloseTapped()
    fun onPrimaryButtonTapped()
}
