package app.ui.contracts

/**
 * Marker of the view-side contracts a controller implements for its presenter.
 */
interface BaseViewContract
