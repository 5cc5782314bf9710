/*
 * Drives the bottom sheet shown on receipt submission while not signed in, emitting one fixed
 * content model and turning button taps into event streams. The presenter implements its own
 * screen and stream interfaces, so screen and actions both return this same instance. Each tap
 * method pushes Unit into its own subject, and the matching Flowable carries it to subscribers.
 * DROP backpressure means taps arriving while a subscriber has no outstanding demand are discarded
 * rather than buffered.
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

class SubmitReceiptPresenter : BasePresenter(), SubmitReceiptHost, SubmitReceiptScreen, SubmitReceiptStreams {
    override val navigator: AppNavigator = AppNavigator.Default
    /**
     * Only subscribers present when the close button is tapped receive the event; earlier taps are
     * not replayed.
     */
    private val closeButtonSubject = PublishSubject.create<Unit>()
    private val primarySubject = Relay<Unit>()
    private val secondarySubject = Relay<Unit>()
    /**
     * Emits the one model to each subscriber and then completes; every text is a string resource
     * reference.
     */
    override val content: Flowable<BottomSheetUIModel> = Flowable.just(
        BottomSheetUIModel(
            subtitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInSubtitle_text),
            primaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInPrimaryButton_text),
            secondaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInSecondaryButton_text)
        )
    )
    override val closeButtonEvents: Flowable<Unit> = closeButtonSubject.toFlowable(BackpressureStrategy.DROP)
    override val primaryEvents: Flowable<Unit> = primarySubject.toFlowable(BackpressureStrategy.DROP)
    override val secondaryEvents: Flowable<Unit> = secondarySubject.toFlowable(BackpressureStrategy.DROP)
    override val screen: SubmitReceiptScreen = this
    override val actions: SubmitReceiptStreams = this

    override fun onSecondaryButtonTapped() {
        secondarySubject.accept(Unit)
    }

    override fun onPrimaryButtonTapped() {
        primarySubject.accept(Unit)
    }

    override fun onCloseButtonTapped() {
        closeButtonSubject.onNext(Unit)
    }
}
