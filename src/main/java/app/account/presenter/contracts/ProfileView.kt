package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

interface ProfileView : BaseViewContract {
    fun showSaveSuccess()
    fun showSaveError()
    /**
     * Shows or hides one field, picked by its string name.
     */
    fun showField(field: String, visible: Boolean)
}
