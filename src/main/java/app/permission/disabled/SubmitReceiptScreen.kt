package app.permission.disabled

import app.ui.text.contract.BaseViewContract

interface SubmitReceiptScreen : BaseViewContract {
    fun onSecondaryButtonTapped()

    fun onPrimaryButtonTapped()

    fun onCloseButtonTapped()
}
