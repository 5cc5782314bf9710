/*
 * Shows a bottom sheet with only a subtitle and a primary button, and relays close and
 * primary-button taps. Close taps travel through a PublishSubject and primary taps through a
 * Relay. Each is exposed as a Flowable that drops items the downstream has not requested.
 */
package app.permission.disabled

import app.dashboard.events.AppNavigator
import app.rx.bridge.Relay
import app.ui.atoms.BottomSheetUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Acts as its own actions and state, so both of those properties return this.
 */
class ReceiptNoOffersPresenter :
    ReceiptNoOffersView,
    ReceiptNoOffersActions,
    ReceiptNoOffersState,
    BasePresenter() {

    override val content: Flowable<BottomSheetUIModel>
    override val closeTaps: Flowable<Unit>
    override val primaryButtonTaps: Flowable<Unit>
    override val actions = this
    override val state = this
    override val navigator: AppNavigator = AppNavigator.NoScreen

    /**
     * Both sources must be declared before init, because Kotlin initializes in source order and
     * toFlowable needs them non-null.
     */
    private val closeSubject = PublishSubject.create<Unit>()
    private val primaryButtonSubject = Relay<Unit>()

    init {
        // A single model, emitted once per subscriber before completing.
        content = Flowable.just(
            BottomSheetUIModel(
                subtitle = StringSource.Res(R.string.submitReceiptScreen_noActivatedOffersSubtitle_text),
                primaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_noActivatedOffersPrimaryButton_text)
            )
        )
        closeTaps = closeSubject.toFlowable(BackpressureStrategy.DROP)
        primaryButtonTaps = primaryButtonSubject.toFlowable(BackpressureStrategy.DROP)
    }

    override fun onCloseTapped() {
        closeSubject.onNext(Unit)
    }

    /**
     * Each tap is pushed into the Relay with accept, once per call.
     */
    override fun onPrimaryButtonTapped() {
        primaryButtonSubject.accept(Unit)
    }
}
