package app.ui.contracts

/**
 * A presenter that a deep link can be handed to; T is the view contract it drives.
 */
interface DeepLinkState<T> : BasePresenterContract
