package app.inappbrowser

import app.ui.contracts.BasePresenterContract

interface InAppBrowserContract : BasePresenterContract {
    fun getView(): InAppBrowserView
    fun getOutputs(): InAppBrowserOutputs
}
