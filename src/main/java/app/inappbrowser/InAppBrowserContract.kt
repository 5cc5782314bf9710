package app.inappbrowser

import app.ui.text.contract.BasePresenterContract

interface InAppBrowserContract : BasePresenterContract {
    fun getView(): InAppBrowserView
    fun getOutputs(): InAppBrowserOutputs
}
