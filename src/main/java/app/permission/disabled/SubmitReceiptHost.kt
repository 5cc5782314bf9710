/*
 * Presenter contract pairing the submit-receipt screen's tap calls with its output event streams.
 */
package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface SubmitReceiptHost : BasePresenterContract {
    val screen: SubmitReceiptScreen
    val actions: SubmitReceiptStreams
}
