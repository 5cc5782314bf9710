package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the unlink screen's actions with the streams it consumes.
 */
interface UserAuthenticatedBinding : BasePresenterContract {
    val presenter: UserAuthenticatedView
    val viewModels: UserAuthenticatedStreams
}
