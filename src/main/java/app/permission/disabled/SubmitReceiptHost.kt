package app.permission.disabled

import app.ui.text.contract.BasePresenterContract

interface SubmitReceiptHost : BasePresenterContract {
    val screen: SubmitReceiptScreen
    val actions: SubmitReceiptStreams
}
