package app.permission.disabled

import app.ui.text.contract.BaseViewContract

interface RetailerSearchScreen : BaseViewContract {
    fun onCloseButtonTapped()

    fun onActionTapped()
}
