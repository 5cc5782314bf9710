package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Each callback carries the value the view received: a URL, mail-to target, phone number or step.
 */
interface SystemLocationDisabledActions : BaseViewContract {
    fun cancelTapped()
    fun clearSearchTextTapped()
    fun onWebsiteClicked(url: String)
    fun onStepSelected(type: String, stepIndex: Int)
    fun onEmailClicked(mailTo: String)
    fun onPhoneClicked(phone: String)
}
