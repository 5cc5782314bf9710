/*
 * Bundles the link screen's view callbacks and event streams under one presenter contract.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface LinkRetailerContract : BasePresenterContract {
    val linkView: LinkRetailerView
    val linkEvents: LinkRetailerEvents
}
