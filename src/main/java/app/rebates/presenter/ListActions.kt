package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Commands for the list view. None of them take any arguments.
 */
interface ListActions : BaseViewContract {
    fun openDetails()
    fun refresh()
    fun clearSelection()
}
