package app.permission.disabled

import app.presentation.DeepLinkState

/**
 * Deep-link state bound to RetailersView that also exposes the view and its event streams.
 */
interface RetailersContract : DeepLinkState<RetailersView> {
    fun getRetailersView(): RetailersView
    fun getEvents(): RetailersScreenEvents
}
