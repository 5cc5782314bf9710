package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Link screen actions: the card number text, the link card, close and website taps, and back.
 */
interface LinkRetailerView : BaseViewContract {
    fun proxyIdentifierChanged(proxyIdentifier: String)

    fun closeButtonTapped()

    fun linkCardButtonTapped()

    fun websiteTapped()

    fun backPressed()
}
