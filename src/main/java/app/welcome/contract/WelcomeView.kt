package app.welcome.contract

import app.client.core.common.view.BaseViewContract

interface WelcomeView : BaseViewContract {
    fun dismiss()
}
