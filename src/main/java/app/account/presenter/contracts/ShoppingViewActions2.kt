package app.account.presenter.contracts

import android.app.Activity

/**
 * Not a view contract. The permission screen's taps, its back press and its attach.
 */
interface ShoppingViewActions2 {
    fun showDetails()
    fun startDetails(activity: Activity)
    fun hide()
    fun startActivity(activity: Activity)
}
