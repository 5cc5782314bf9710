/*
 * Exposes one object's command and stream sides for the view to bind.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface ReceiptNoOffersView : BasePresenterContract {
    val actions: ReceiptNoOffersActions
    val state: ReceiptNoOffersState
}
