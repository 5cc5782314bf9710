/*
 * Presenter contract exposing the retailer search screen's input calls alongside its output
 * actions.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface RetailerSearchHost : BasePresenterContract {
    val inputs: RetailerSearchScreen
    val outputs: RetailerSearchActions
}
