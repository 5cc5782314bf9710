package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * What the signed-in screen tells its presenter: it attached, done was tapped, back was pressed.
 */
interface ScreenView : BaseViewContract {
    fun attach()
    fun onDoneClicked()
    fun onBack()
}
