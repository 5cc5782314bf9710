package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

interface PayoutView : BaseViewContract {
    fun clear()
    fun showList()
    fun showSummary()
    fun showOptions()
    fun showEmpty()
    /**
     * filter may be null; visible says whether the filter is shown.
     */
    fun setFilter(filter: String?, visible: Boolean)
}
