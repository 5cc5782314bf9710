package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Offer details commands. None of them take any arguments.
 */
interface ListActions : BaseViewContract {
    fun onCloseTap()
    fun onInfoTap()
    fun onActivateTap()
}
