package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Details view commands. Title, body and status are each passed as plain strings.
 */
interface DetailsActions : BaseViewContract {
    fun close()
    fun retry()
    fun showTitle(title: String)
    fun showBody(body: String)
    fun showStatus(status: String)
}
