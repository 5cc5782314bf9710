package app.account.presenter.contracts

import android.app.Activity

/**
 * Not a view contract. startActivity accepts null, but startDetails does not.
 */
interface ShoppingViewActions2 {
    fun showDetails()
    fun startDetails(activity: Activity)
    fun hide()
    fun startActivity(activity: Activity?)
}
