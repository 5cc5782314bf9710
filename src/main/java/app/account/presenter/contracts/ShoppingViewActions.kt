package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * Marker contract that adds nothing to BaseViewContract.
 */
interface ShoppingViewActions : BaseViewContract
