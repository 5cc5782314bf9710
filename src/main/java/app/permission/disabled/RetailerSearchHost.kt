package app.permission.disabled

import app.ui.contracts.BasePresenterContract

interface RetailerSearchHost : BasePresenterContract {
    val searchScreen: RetailerSearchScreen
    val searchActions: RetailerSearchActions
}
