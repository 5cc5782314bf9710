/*
 * Tap callbacks the submit-receipt view invokes for its secondary, primary and close buttons.
 */
package app.permission.disabled

import app.ui.contracts.BaseViewContract

interface SubmitReceiptScreen : BaseViewContract {
    fun onSecondaryButtonTapped()

    fun onPrimaryButtonTapped()

    fun onCloseButtonTapped()
}
