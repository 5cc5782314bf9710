package app.permission.disabled

import app.ui.text.contract.BasePresenterContract

interface RetailerSearchHost : BasePresenterContract {
    val searchScreen: RetailerSearchScreen
    val searchActions: RetailerSearchActions
}
