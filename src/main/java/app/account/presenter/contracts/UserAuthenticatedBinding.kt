package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the presenter's streams with the view that consumes them.
 */
interface UserAuthenticatedBinding : BasePresenterContract{
    val presenter : UserAuthenticatedStreams
    val view : UserAuthenticatedView
}
