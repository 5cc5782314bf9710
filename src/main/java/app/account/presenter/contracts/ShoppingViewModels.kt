/*
 * SettingsBundle exposes these as settingsViewModels, the streams that feed the register screen
 * described by SettingsView.
 */
package app.account.presenter.contracts

import app.account.profile.RegisterEntry
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * The register screen's content, form state, progress, errors and navigation signals.
 */
interface ShoppingViewModels {
    fun getContent(): Flowable<RegisterEntry>
    fun getCancelStream(): Flowable<Unit>
    fun getRegisterProgress(): Flowable<ProgressState>
    /**
     * Facebook sign-in progress, kept apart from the progress of the register request above.
     */
    fun getFacebookProgress(): Flowable<ProgressState>
    fun getError(): Flowable<ErrorDialogUIModel>
    fun getCanSubmit(): Flowable<Boolean>
    fun getBackStream(): Flowable<Unit>
    fun getRegistered(): Flowable<Unit>
    fun getOpenLink(): Flowable<BrowserConfig>
    fun getClose(): Flowable<Unit>
}
