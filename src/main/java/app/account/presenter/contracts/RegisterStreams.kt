package app.account.presenter.contracts

import app.account.profile.VerifyCodeUIModel
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * The verify-code screen's model, progress, errors, the way back with the phone number, and the
 * verified signal.
 */
interface RegisterStreams {
    val verifyCodeModel: Flowable<VerifyCodeUIModel>
    val progressState: Flowable<ProgressState>
    val errorDialog: Flowable<ErrorDialogUIModel>
    val navigateBack: Flowable<String>
    val completed: Flowable<Unit>
}
