package app.ui.contracts

/**
 * Marker of the view contracts held by a deep-linkable presenter.
 */
interface ViewOwner
